package imageformat;

/**
 * Names of the encoded image formats.
 */
public final class ImageFormats {
    /** JPEG, the format of generated buffers. */
    public static final String DEFAULT = "JPEG";

    private ImageFormats() {
    }
}
