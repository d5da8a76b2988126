/*
 * Persisted image record holding metadata, a related-record key, info and two change stamps. Its
 * binary bodies sit in four lazily loaded one-to-one entities: the original and three thumbnails.
 * Because those links cascade every operation, persisting or merging an Image through the write
 * DAO also writes whichever bodies are set. The body fields are left out of JSON, so REST
 * responses carry only metadata. It implements Changed so that JpaRepo can stamp created and
 * change before each write.
 */
package inc.yukawa.chain.base.core.domain.media;

import inc.yukawa.chain.base.core.domain.change.Change;
import inc.yukawa.chain.base.core.domain.change.Changed;
import inc.yukawa.chain.base.core.domain.entity.ChainKey;
import inc.yukawa.chain.base.core.domain.info.Info;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToOne;

import com.fasterxml.jackson.annotation.JsonIgnore;

@Entity
public class Image implements Changed {
	/**
	 * The persistence provider assigns this on insert, so it is null on a new record until create
	 * persists it; key() returns the same value.
	 */
	@Id
	@GeneratedValue
	private Integer imageId;
	private String mime;
	private String category;
	private Integer position;
	private ChainKey related;
	private Info info;
	private Change created;
	private Change change;
	/**
	 * Lazy and excluded from JSON, so serializing an Image does not pull the original bytes.
	 */
	@JsonIgnore
	@OneToOne(fetch = FetchType.LAZY, cascade = CascadeType.ALL)
	private ImageBody.Orig image;
	@JsonIgnore
	@OneToOne(fetch = FetchType.LAZY, cascade = CascadeType.ALL)
	private ImageBody.ThumbLarge thumbnailLarge;
	@JsonIgnore
	@OneToOne(fetch = FetchType.LAZY, cascade = CascadeType.ALL)
	private ImageBody.ThumbMedium thumbnailMedium;
	@JsonIgnore
	@OneToOne(fetch = FetchType.LAZY, cascade = CascadeType.ALL)
	private ImageBody.ThumbSmall thumbnailSmall;

	public Integer key() {
		return imageId;
	}

	public Integer getImageId() {
		return imageId;
	}

	public String getMime() {
		return mime;
	}

	public String getCategory() {
		return category;
	}

	public Integer getPosition() {
		return position;
	}

	public ChainKey getRelated() {
		return related;
	}

	public Info getInfo() {
		return info;
	}

	public Change getCreated() {
		return created;
	}

	@Override
	public void setCreated(Change created) {
		this.created = created;
	}

	public Change getChange() {
		return change;
	}

	@Override
	public void setChange(Change change) {
		this.change = change;
	}

	public ImageBody.Orig getImage() {
		return image;
	}

	public void setImage(ImageBody.Orig image) {
		this.image = image;
	}

	public ImageBody.ThumbLarge getThumbnailLarge() {
		return thumbnailLarge;
	}

	public void setThumbnailLarge(ImageBody.ThumbLarge thumbnailLarge) {
		this.thumbnailLarge = thumbnailLarge;
	}

	public ImageBody.ThumbMedium getThumbnailMedium() {
		return thumbnailMedium;
	}

	public void setThumbnailMedium(ImageBody.ThumbMedium thumbnailMedium) {
		this.thumbnailMedium = thumbnailMedium;
	}

	public ImageBody.ThumbSmall getThumbnailSmall() {
		return thumbnailSmall;
	}

	public void setThumbnailSmall(ImageBody.ThumbSmall thumbnailSmall) {
		this.thumbnailSmall = thumbnailSmall;
	}
}
