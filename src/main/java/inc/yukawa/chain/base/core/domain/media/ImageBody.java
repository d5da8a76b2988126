/*
 * Mapped superclass for a stored image's bytes, keyed by an integer id. Each nested subclass is
 * its own entity, so the original and each thumbnail are stored and loaded independently of one
 * another. The protected no-argument constructors let JPA instantiate them.
 */
package inc.yukawa.chain.base.core.domain.media;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

@MappedSuperclass
public abstract class ImageBody {
	/**
	 * Not generated, so every body must be given its id through the constructor.
	 */
	@Id
	private Integer imageId;
	private byte[] data;

	protected ImageBody() {
	}

	protected ImageBody(Integer imageId, byte[] data) {
		this.imageId = imageId;
		this.data = data;
	}

	public byte[] getData() {
		return data;
	}

	@Entity
	public static class Orig extends ImageBody {
		protected Orig() {
		}

		public Orig(Integer imageId, byte[] data) {
			super(imageId, data);
		}
	}

	@Entity
	public static class ThumbLarge extends ImageBody {
		protected ThumbLarge() {
		}

		public ThumbLarge(Integer imageId, byte[] data) {
			super(imageId, data);
		}
	}

	@Entity
	public static class ThumbMedium extends ImageBody {
		protected ThumbMedium() {
		}

		public ThumbMedium(Integer imageId, byte[] data) {
			super(imageId, data);
		}
	}

	@Entity
	public static class ThumbSmall extends ImageBody {
		protected ThumbSmall() {
		}

		public ThumbSmall(Integer imageId, byte[] data) {
			super(imageId, data);
		}
	}
}
