package app.model;

/** Posted when the playing audio message is stopped. */
public class AudioStopEvent {
    private final String mediaId;
    private final int position;

    public AudioStopEvent(String mediaId, int position) {
        this.mediaId = mediaId;
        this.position = position;
    }

    public String getMediaId() {
        return mediaId;
    }

    public int getPosition() {
        return position;
    }
}
