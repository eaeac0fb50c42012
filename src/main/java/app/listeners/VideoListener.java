package app.listeners;

/**
 * Implemented by the host of a VideoFragment, which tells it when the player controls hide and show.
 */
public interface VideoListener {
    void onControlsHidden();

    void onControlsShown();
}
