package app.core.ui.listeners;

import app.callbacks.ActionModeHost;

/**
 * The main screen's name for an action-mode host; fragments cast their host to ActionModeHost.
 */
public interface ActionModeCallbacks extends ActionModeHost {
}
