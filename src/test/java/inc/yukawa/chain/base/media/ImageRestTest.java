/*
 * End-to-end tests of the image endpoints on a random port. They upload generated PNGs as
 * multipart requests, then check the stored record, the refusal of bad input, downloads at each
 * size, filtered downloads, ambiguity errors and conditional requests. JUnit makes a new instance
 * for each test method, so each test gets its own UUID. That UUID serves as related id, category
 * or description suffix, so other tests' records stay out of its filters.
 */
package inc.yukawa.chain.base.media;

import inc.yukawa.chain.base.core.domain.media.Image;
import inc.yukawa.chain.base.core.domain.media.ImageFilter;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.CacheControl;
import org.springframework.http.MediaType;
import org.springframework.http.client.MultipartBodyBuilder;
import org.springframework.test.web.reactive.server.WebTestClient;
import org.springframework.web.reactive.function.BodyInserters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ImageRestTest {
	private final String run = UUID.randomUUID().toString();

	@Autowired
	private WebTestClient client;
	@Autowired
	private ImageService service;

	/**
	 * Sends the bytes as a file part named upload.png, adding the metadata map as a JSON image
	 * part only when one is given.
	 */
	private WebTestClient.ResponseSpec upload(byte[] file, Map<String, Object> image) {
		final MultipartBodyBuilder body = new MultipartBodyBuilder();
		body.part("file", new ByteArrayResource(file)).filename("upload.png");
		if(image != null) {
			body.part("image", image, MediaType.APPLICATION_JSON);
		}
		return client.post().uri("/image/upload").body(BodyInserters.fromMultipartData(body.build())).exchange();
	}

	private static byte[] png(BufferedImage image) throws IOException {
		final ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	/**
	 * A blank 2000 by 1500 RGB image, whose 4:3 ratio carries into every size the download test
	 * checks.
	 */
	private Image upload(Map<String, Object> image) throws IOException {
		return upload(png(new BufferedImage(2000, 1500, BufferedImage.TYPE_INT_RGB)), image).expectStatus().isOk().expectBody(Image.class).returnResult().getResponseBody();
	}

	/**
	 * Both the related id and the description contain the run UUID, so later lookups by related
	 * key or description pattern find this upload.
	 */
	private Map<String, Object> record() {
		return Map.of("category", "avatar", "related", Map.of("module", "user", "entity", "profile", "id", run),
				"info", Map.of("name", "portrait", "desc", "portrait of " + run));
	}

	@Test
	void uploadAnswersStoredRecordAndRefusesNonImages() throws IOException {
		final Image image = upload(record());
		assertNotNull(image.getImageId());
		assertEquals("avatar", image.getCategory());
		assertEquals(run, image.getRelated().getId());
		assertNotNull(image.getCreated().getDate());
		upload("no image".getBytes(), null).expectStatus().is5xxServerError()
				.expectBody().jsonPath("$.message").isEqualTo("Unsupported or corrupted image");
		// Random grey pixels compress poorly into a large PNG. Cutting it in half keeps the header
		// but truncates the data, which must also be refused.
		final BufferedImage noise = new BufferedImage(2000, 2000, BufferedImage.TYPE_BYTE_GRAY);
		new Random().nextBytes(((DataBufferByte)noise.getRaster().getDataBuffer()).getData());
		final byte[] noisePng = png(noise);
		upload(Arrays.copyOf(noisePng, noisePng.length / 2), Map.of("category", run)).expectStatus().is5xxServerError();
		// Counting by the truncated upload's category shows that the failed upload left no record.
		final ImageFilter filter = new ImageFilter();
		filter.setCategory(run);
		assertEquals(0, service.find(filter).count().block());
	}

	@Test
	void downloadAnswersEachSizeAsJpeg() throws IOException {
		final Integer id = upload(record()).getImageId();
		// Expected width and height per size, each 4:3 like the source. The 2000 by 1500 upload
		// comes back at 1440 by 1080 for DEFAULT, and each of LARGE, MEDIUM and SMALL halves the
		// one before, from 1280 by 960.
		final Map<String, int[]> sizes = Map.of("DEFAULT", new int[]{1440, 1080}, "LARGE", new int[]{1280, 960},
				"MEDIUM", new int[]{640, 480}, "SMALL", new int[]{320, 240});
		for(Map.Entry<String, int[]> size : sizes.entrySet()) {
			// Each size must arrive as JPEG with a public cache lifetime of thirty days.
			final byte[] jpeg = client.get().uri("/image/download?imageId={id}&size={size}", id, size.getKey()).exchange()
					.expectStatus().isOk()
					.expectHeader().contentType("image/jpeg")
					.expectHeader().cacheControl(CacheControl.maxAge(Duration.ofDays(30)).cachePublic())
					.expectBody(byte[].class).returnResult().getResponseBody();
			final BufferedImage img = ImageIO.read(new ByteArrayInputStream(jpeg));
			assertEquals(size.getValue()[0], img.getWidth());
			assertEquals(size.getValue()[1], img.getHeight());
		}
		client.get().uri("/image/download?relatedModule=user&relatedEntity=profile&relatedId={id}", run).exchange()
				.expectStatus().isOk();
	}

	@Test
	void downloadByFilterMatchesInfoAndDateRanges() throws IOException {
		upload(record());
		// One instant an hour ago serves as the lower bound for created and as the upper bound for
		// change.
		final String hourAgo = Instant.now().minusSeconds(3600).toString();
		final Map<String, Object> info = Map.of("desc", "%" + run);
		client.post().uri("/image/download").bodyValue(Map.of("info", info, "created", Map.of("date", Map.of("from", hourAgo))))
				.exchange().expectStatus().isOk();
		// The fresh upload changed after that instant, and no other record shares its description,
		// so the answer is not found.
		client.post().uri("/image/download").bodyValue(Map.of("info", info, "change", Map.of("date", Map.of("to", hourAgo))))
				.exchange().expectStatus().isNotFound();
	}

	@Test
	void downloadRefusesAmbiguousFilter() throws IOException {
		// Two uploads, the second without metadata; requesting both ids at once must be refused.
		final List<Integer> ids = List.of(upload(record()).getImageId(), upload(null).getImageId());
		client.post().uri("/image/download").bodyValue(Map.of("imageIds", ids)).exchange()
				.expectStatus().is5xxServerError()
				.expectBody().jsonPath("$.message").isEqualTo("ambiguous filter, more than one image record matches");
	}

	@Test
	void downloadAnswersNotModifiedSinceChange() throws IOException {
		final Integer id = upload(record()).getImageId();
		// The first download's Last-Modified is echoed back as If-Modified-Since; with no change
		// in between, the answer must be 304.
		final String lastModified = client.get().uri("/image/download?imageId={id}", id).exchange()
				.expectStatus().isOk().returnResult(byte[].class).getResponseHeaders().getFirst("Last-Modified");
		client.get().uri("/image/download?imageId={id}", id).header("If-Modified-Since", lastModified).exchange()
				.expectStatus().isNotModified();
	}
}
