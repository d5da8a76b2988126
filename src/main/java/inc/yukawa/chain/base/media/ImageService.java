/*
 * Stores uploaded images together with their resized variants, and fetches one stored body for
 * download. saveImage runs the file through ThumbnailService, creates the Image record, attaches
 * the four bodies under the new id, puts the record and reloads it. download limits the filter to
 * at most one match and returns the body for the requested size, paired with a last-modified date.
 */
package inc.yukawa.chain.base.media;

import inc.yukawa.chain.base.core.domain.media.Image;
import inc.yukawa.chain.base.core.domain.media.ImageBody;
import inc.yukawa.chain.base.core.domain.media.ImageFilter;
import inc.yukawa.chain.base.core.domain.media.ImageSize;
import inc.yukawa.chain.base.core.filter.Pager;
import inc.yukawa.chain.base.hibernate.repo.JpaRepo;
import inc.yukawa.chain.base.service.InterceptedRepoAspect;

import java.util.Date;

import org.springframework.http.codec.multipart.FilePart;
import org.springframework.stereotype.Service;
import org.springframework.validation.annotation.Validated;

import reactor.core.publisher.Mono;
import reactor.util.function.Tuple2;
import reactor.util.function.Tuples;

@Service
@Validated
public class ImageService extends InterceptedRepoAspect<Integer, Image, ImageFilter> {
	private final ThumbnailService thumbnailService;

	public ImageService(JpaRepo<Integer, Image, ImageFilter> repo, ThumbnailService thumbnailService) {
		super(repo);
		this.thumbnailService = thumbnailService;
	}

	public Mono<Image> saveImage(Image image, Mono<FilePart> file) {
		// zipWhen subscribes to create only after toThumbnails has emitted, so a file that cannot
		// be decoded fails before any record is written.
		return file.flatMap(thumbnailService::toThumbnails)
				.zipWhen(t -> create(image), (t, img) -> {
					// The bodies are keyed by the id that create assigns, which is why they are
					// attached afterwards and saved by the following put.
					img.setImage(new ImageBody.Orig(img.getImageId(), t.getT1()));
					img.setThumbnailLarge(new ImageBody.ThumbLarge(img.getImageId(), t.getT2()));
					img.setThumbnailMedium(new ImageBody.ThumbMedium(img.getImageId(), t.getT3()));
					img.setThumbnailSmall(new ImageBody.ThumbSmall(img.getImageId(), t.getT4()));
					return image;
				}).flatMap(this::put)
				.flatMap(img -> {
					return load(img.key());
				});
	}

	public Mono<Tuple2<? extends ImageBody, Date>> download(ImageFilter filter) {
		// Fetching two rows lets singleOrEmpty notice a second match and signal
		// IndexOutOfBoundsException, which the next step turns into an IllegalArgumentException.
		filter.setPager(new Pager(2)); // two rows are enough to detect an ambiguous filter
		if(filter.getFetchBody() == null) {
			filter.setFetchBody(ImageSize.DEFAULT);
		}
		return find(filter).singleOrEmpty()
				.onErrorMap(IndexOutOfBoundsException.class, e -> new IllegalArgumentException("ambiguous filter, more than one image record matches"))
				.<Tuple2<? extends ImageBody, Date>>map(image -> {
					// Records without a change date get the current time, so they are treated as
					// just modified when conditional requests are checked.
					final Date lastModified = image.getChange() != null && image.getChange().getDate() != null? image.getChange().getDate() : new Date();
					switch (filter.getFetchBody()) {
						case LARGE:
							return Tuples.<ImageBody,Date>of(image.getThumbnailLarge(), lastModified);
						case MEDIUM:
							return Tuples.<ImageBody,Date>of(image.getThumbnailMedium(), lastModified);
						case SMALL:
							return Tuples.<ImageBody,Date>of(image.getThumbnailSmall(), lastModified);
						default:
							return Tuples.<ImageBody,Date>of(image.getImage(), lastModified);
					}
				})
				.filter(t -> t.getT1().getData() != null);
	}
}
