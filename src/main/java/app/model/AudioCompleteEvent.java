/*
 * Immutable event that carries the finished audio's media id, its position and its stream type.
 * All three are fixed at construction and read back through the getters.
 */
package app.model;

/** Posted when an audio message finished playing. */
public class AudioCompleteEvent {
    private final String mediaId;
    private final int position;
    private final int streamType;

    public AudioCompleteEvent(String mediaId, int position, int streamType) {
        this.mediaId = mediaId;
        this.position = position;
        this.streamType = streamType;
    }

    public String getMediaId() {
        return mediaId;
    }

    public int getPosition() {
        return position;
    }

    public int getStreamType() {
        return streamType;
    }
}
