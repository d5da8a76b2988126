/*
 * Criteria for finding images, with the inherited pager capping the result count. The fields
 * mirror Image, except that imageIds matches several ids at once, and info, created and change
 * take filter types rather than embedded values. The read DAO's where helpers add no condition for
 * a null value or an empty list, so each field left unset there widens the match.
 */
package inc.yukawa.chain.base.core.domain.media;

import inc.yukawa.chain.base.core.domain.change.ChangeFilter;
import inc.yukawa.chain.base.core.domain.entity.ChainKey;
import inc.yukawa.chain.base.core.domain.info.InfoFilter;
import inc.yukawa.chain.base.core.filter.Filter;

import java.util.List;

public class ImageFilter extends Filter {
	private Integer imageId;
	private List<Integer> imageIds;
	private String mime;
	private String category;
	private Integer position;
	private ChainKey related;
	private InfoFilter info;
	private ChangeFilter created;
	private ChangeFilter change;
	/**
	 * Names the body size wanted; the test downloads request these same size names.
	 */
	private ImageSize fetchBody;

	public Integer getImageId() {
		return imageId;
	}

	public void setImageId(Integer imageId) {
		this.imageId = imageId;
	}

	public List<Integer> getImageIds() {
		return imageIds;
	}

	public String getMime() {
		return mime;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public Integer getPosition() {
		return position;
	}

	public void setPosition(Integer position) {
		this.position = position;
	}

	public ChainKey getRelated() {
		return related;
	}

	public void setRelated(ChainKey related) {
		this.related = related;
	}

	public InfoFilter getInfo() {
		return info;
	}

	public ChangeFilter getCreated() {
		return created;
	}

	public ChangeFilter getChange() {
		return change;
	}

	public ImageSize getFetchBody() {
		return fetchBody;
	}

	public void setFetchBody(ImageSize fetchBody) {
		this.fetchBody = fetchBody;
	}
}
