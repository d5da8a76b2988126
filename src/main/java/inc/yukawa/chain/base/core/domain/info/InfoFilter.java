/*
 * Criteria mirroring Info field by field. The test expects a desc made of a percent sign plus a
 * suffix to match an upload.
 */
package inc.yukawa.chain.base.core.domain.info;

public class InfoFilter {
	private String id;
	private String name;
	private String shortName;
	private String desc;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getShortName() {
		return shortName;
	}

	public String getDesc() {
		return desc;
	}
}
