package app.listeners;

/**
 * Host of the status list.
 */
public interface StatusListener {
    void onAddStatusRequested();

    void onStatusFragmentVisible();
}
