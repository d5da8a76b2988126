/*
 * Embeddable three-part reference to another record by module, entity name and id. Image keeps one
 * as its related reference, and ImageFilter matches on one.
 */
package inc.yukawa.chain.base.core.domain.entity;

import javax.persistence.Embeddable;

@Embeddable
public class ChainKey {
	private String module;
	private String entity;
	private String id;

	public ChainKey() {
	}

	public ChainKey(String module, String entity, String id) {
		this.module = module;
		this.entity = entity;
		this.id = id;
	}

	public String getModule() {
		return module;
	}

	public String getEntity() {
		return entity;
	}

	public String getId() {
		return id;
	}
}
