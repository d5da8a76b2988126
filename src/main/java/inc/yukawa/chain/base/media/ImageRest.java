/*
 * Serves REST endpoints under /image for uploading an image file with optional metadata and for
 * downloading one stored image body, alongside the generic repository endpoints that
 * RepoAspectRest supplies. An upload passes the multipart file to ImageService.saveImage. Both
 * download variants end in the POST handler, which asks ImageService.download for a body and its
 * last-change date. It answers 304 when the client's copy is current and 404 when nothing is
 * found; otherwise it returns the bytes with a content type detected from the data and a public
 * cache lifetime.
 */
package inc.yukawa.chain.base.media;

import inc.yukawa.chain.base.core.domain.entity.ChainKey;
import inc.yukawa.chain.base.core.domain.media.Image;
import inc.yukawa.chain.base.core.domain.media.ImageFilter;
import inc.yukawa.chain.base.core.domain.media.ImageSize;
import inc.yukawa.chain.base.rest.ctrl.RepoAspectRest;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.apache.tika.Tika;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.Resource;
import org.springframework.http.CacheControl;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.codec.multipart.FilePart;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ServerWebExchange;

import reactor.core.publisher.Mono;

@Api(value = "Image", tags = "Image")
@RestController
@RequestMapping(path = "/image", produces = {"application/json", "text/xml"})
@Validated
public class ImageRest extends RepoAspectRest<Integer, Image, ImageFilter> {
	// Cache lifetime for served bodies as an ISO-8601 duration; the default P30D becomes a max-age
	// of 2592000 seconds.
	@Value("${chain.media.thumbnail.cache.maxAge:P30D}")
	private Duration cacheMaxAge;

	private static final Logger LOG = LoggerFactory.getLogger(ImageRest.class);
	// Detects the content type from the stored bytes themselves, not from the record's mime field.
	private final Tika tika = new Tika();

	public ImageRest(ImageService aspect) {
		super(aspect);
	}

	@PostMapping(value = "/upload", consumes = "multipart/form-data")
	@ApiOperation(value = "upload", notes = "Upload a new image and associated metadata")
	public Mono<Image> upload(@RequestPart(value = "image", required = false) Image image,
	                          @RequestPart(value = "file") Mono<FilePart> file) {
		LOG.info("[{}] upload for: {}", this.getClass().getSimpleName(), image);
		// If the request has no image part, an empty Image is used, so the file is stored without
		// metadata.
		if(image == null) { // special case where there is no text part
			image = new Image();
		}
		// aspect is held as the base type, and the cast works because the constructor accepts only
		// an ImageService.
		return ((ImageService)aspect).saveImage(image, file);
	}

	@PostMapping(value = "/download", produces = "*/*")
	@ApiOperation(value = "download", response = Resource.class)
	public Mono<ResponseEntity<Resource>> download(@RequestBody ImageFilter filter, ServerWebExchange exchange) {
		LOG.info("[{}] download for: {}", this.getClass().getSimpleName(), filter);
		return ((ImageService)aspect).download(filter)
				.<ResponseEntity<Resource>>map(t -> {
					// checkNotModified compares the last-change instant with the request's
					// conditional headers; when it returns true, an empty 304 is sent.
					if(exchange.checkNotModified(t.getT2().toInstant())) {
						return ResponseEntity.status(304).build();
					}
					return ResponseEntity.ok()
							.contentType(MediaType.parseMediaType(tika.detect(t.getT1().getData())))
							.cacheControl(CacheControl.maxAge(cacheMaxAge.getSeconds(), TimeUnit.SECONDS).cachePublic())
							.body(new ByteArrayResource(t.getT1().getData()));
				})
				.switchIfEmpty(Mono.just(ResponseEntity.status(HttpStatus.NOT_FOUND).build()));
	}

	@GetMapping(value = "/download", produces = "*/*")
	@ApiOperation(value = "download", response = Resource.class)
	public Mono<ResponseEntity<Resource>> download(@RequestParam(value = "imageId", required = false) Integer imageId,
	                                               @RequestParam(value = "size", required = false) ImageSize fetchBody,
	                                               @RequestParam(value = "relatedModule", required = false) String relatedModule,
	                                               @RequestParam(value = "relatedEntity", required = false) String relatedEntity,
	                                               @RequestParam(value = "relatedId", required = false) String relatedId,
	                                               @RequestParam(value = "category", required = false) String category,
	                                               @RequestParam(value = "position", required = false) Integer position,
	                                               ServerWebExchange exchange) {
		// Query parameters are copied into an ImageFilter so both endpoints share one path; if
		// size is omitted, fetchBody stays null and the service falls back to DEFAULT.
		ImageFilter f = new ImageFilter();
		f.setImageId(imageId);
		f.setFetchBody(fetchBody);
		// A related key is built only when at least one of its three parts is given; any part left
		// out is passed as null.
		if(relatedModule != null || relatedEntity != null || relatedId != null) {
			f.setRelated(new ChainKey(relatedModule, relatedEntity, relatedId));
		}
		f.setCategory(category);
		f.setPosition(position);
		return download(f, exchange);
	}
}
