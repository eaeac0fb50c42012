package app.core.ui.listeners;

/**
 * The main screen's name for a status-list host; StatusFragment casts its host to
 * app.listeners.StatusListener.
 */
public interface StatusListener extends app.listeners.StatusListener {
}
