/*
 * Immutable event with the started audio's media id, a position and its duration. All three are
 * set once in the constructor and only read afterwards.
 */
package app.model;

/** Posted when an audio message starts playing, with its duration. */
public class AudioStartEvent {
    private final String mediaId;
    private final int position;
    private final int duration;

    public AudioStartEvent(String mediaId, int position, int duration) {
        this.mediaId = mediaId;
        this.position = position;
        this.duration = duration;
    }

    public String getMediaId() {
        return mediaId;
    }

    public int getPosition() {
        return position;
    }

    public int getDuration() {
        return duration;
    }
}
