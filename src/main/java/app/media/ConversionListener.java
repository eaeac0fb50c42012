package app.media;

/**
 * Told when an ffmpeg conversion ends, with its return code and the output path.
 */
public interface ConversionListener {
    void onConversionDone(int returnCode, String path);
}
