/*
 * Decodes an uploaded image file and encodes four resized copies of it, returned in the order
 * default, large, medium, small. The multipart content is streamed into a pipe on its own
 * subscription while ImageIO reads the other end, and all of this runs on an elastic worker so the
 * blocking decode and resize stay off the request thread. The upload timeout limits both the
 * streaming and the whole conversion. Box sizes, output format and quality come from configuration
 * properties.
 */
package inc.yukawa.chain.base.media;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.time.Duration;

import javax.imageio.ImageIO;

import net.coobird.thumbnailator.Thumbnails;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.buffer.DataBufferUtils;
import org.springframework.http.codec.multipart.FilePart;
import org.springframework.stereotype.Service;

import reactor.core.publisher.Mono;
import reactor.core.scheduler.Schedulers;
import reactor.util.function.Tuple4;
import reactor.util.function.Tuples;

@Service
public class ThumbnailService {
	private static final Logger LOG = LoggerFactory.getLogger(ThumbnailService.class);

	/**
	 * Each width and height pair is a bounding box and the aspect ratio is kept, so a 4000x3000
	 * photo fitted into 1920x1080 comes out as 1440x1080.
	 */
	@Value("${chain.media.thumbnail.default.width:1920}")
	private int defaultWidth;
	@Value("${chain.media.thumbnail.default.height:1080}")
	private int defaultHeight;
	@Value("${chain.media.thumbnail.large.width:1280}")
	private int largeWidth;
	@Value("${chain.media.thumbnail.large.height:960}")
	private int largeHeight;
	@Value("${chain.media.thumbnail.medium.width:640}")
	private int mediumWidth;
	@Value("${chain.media.thumbnail.medium.height:480}")
	private int mediumHeight;
	@Value("${chain.media.thumbnail.small.width:320}")
	private int smallWidth;
	@Value("${chain.media.thumbnail.small.height:240}")
	private int smallHeight;
	/**
	 * The Spring expression default makes an unset property null, and a null quality leaves the
	 * encoder's own default in place.
	 */
	@Value("${chain.media.thumbnail.default.outputQuality:#{null}}")
	private Float outputQuality;
	@Value("${chain.media.thumbnail.default.outputFormat:jpg}")
	private String outputFormat;
	@Value("${chain.media.thumbnail.upload.timeout:PT30S}")
	private Duration uploadTimeout;

	public Mono<Tuple4<byte[], byte[], byte[], byte[]>> toThumbnails(FilePart filePart) {
		return Mono.fromCallable(() -> {
			LOG.trace("Generating thumbnail");
			BufferedImage img;
			try(final PipedInputStream input = pipe(filePart)) {
				img = ImageIO.read(input);
				// ImageIO.read returns null when no registered reader recognises the data, so that
				// case is reported here as bad input.
				if(img == null) {
					throw new IllegalArgumentException("Unsupported or corrupted image");
				}
			}
			// The order matters: ImageService stores T1 as the original body, T2 as large, T3 as
			// medium and T4 as small.
			byte[] def = doThumbnail(img, defaultWidth, defaultHeight, outputFormat, outputQuality);
			byte[] large = doThumbnail(img, largeWidth, largeHeight, outputFormat, outputQuality);
			byte[] medium = doThumbnail(img, mediumWidth, mediumHeight, outputFormat, outputQuality);
			byte[] small = doThumbnail(img, smallWidth, smallHeight, outputFormat, outputQuality);
			return Tuples.of(def, large, medium, small);
		}).timeout(uploadTimeout)
				.doOnNext(t -> LOG.debug("Generated thumbnails of bytes: [{}, {},{},{}]", t.getT1().length, t.getT2().length, t.getT3().length, t.getT4().length))
				.subscribeOn(Schedulers.elastic());
	}

	private PipedInputStream pipe(FilePart filePart) {
		try {
			// Buffers written into osPipe become readable from isPipe, and the writer runs on a
			// separate subscription so it can keep going while the reader consumes.
			final PipedOutputStream osPipe = new PipedOutputStream();
			final PipedInputStream isPipe = new PipedInputStream(osPipe);
			DataBufferUtils.write(filePart.content(), osPipe)
					.timeout(uploadTimeout)
					.doOnTerminate(() -> {
						try {
							LOG.trace("Closing PipedOutputStream");
							osPipe.close();     // can't do in-try-with-resources because it will be used async
						} catch (IOException e) {
							LOG.error("Exception while closing stream, continuing...: ", e);
						}
					})
					.subscribeOn(Schedulers.elastic())
					.subscribe(b -> {
						LOG.trace("read chunk of {} bytes", b.readableByteCount());
						// Each buffer is released after it has been written to the pipe, which
						// returns its memory to the pool.
						DataBufferUtils.releaseConsumer().accept(b);
					});
			return isPipe;
		} catch (IOException e) {
			LOG.error("IOException while chaining image: ", e);
			// If the pipe cannot be connected, the error is rethrown unchecked, which fails the
			// surrounding fromCallable.
			throw new IllegalStateException(e);
		}
	}

	private byte[] doThumbnail(BufferedImage img, int width, int height, String outputFormat, Float outputQuality) throws IOException {
		final ByteArrayOutputStream result = new ByteArrayOutputStream();
		// size bounds the output to the given box; the format and quality are applied only when
		// they are set.
		Thumbnails.Builder<BufferedImage> builder = Thumbnails.of(img).size(width, height);
		if(outputFormat != null) {
			builder.outputFormat(outputFormat);
		}
		if(outputQuality != null) {
			builder.outputQuality(outputQuality);
		}
		builder.toOutputStream(result);
		return result.toByteArray();
	}
}
