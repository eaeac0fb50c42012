/*
 * Immutable event with the media id, a position, the current playback position and a waveform, all
 * set once in the constructor.
 */
package app.model;

/** Posted while an audio message plays: the playback position and the current waveform. */
public class AudioProgressEvent {
    private final String mediaId;
    private final int position;
    private final int currentPosition;
    private final byte[] waveform;

    public AudioProgressEvent(String mediaId, int position, int currentPosition, byte[] waveform) {
        this.mediaId = mediaId;
        this.position = position;
        this.currentPosition = currentPosition;
        // The array is stored as passed, without a copy, so later changes to it by the poster show
        // through this field.
        this.waveform = waveform;
    }

    public String getMediaId() {
        return mediaId;
    }

    public int getPosition() {
        return position;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }
}
