/*
 * Size choices for an image body; the test expects each one to download at its own resolution.
 */
package inc.yukawa.chain.base.core.domain.media;

public enum ImageSize {
	DEFAULT, LARGE, MEDIUM, SMALL
}
