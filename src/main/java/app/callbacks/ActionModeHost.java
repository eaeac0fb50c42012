package app.callbacks;

import android.view.ActionMode;

/**
 * Host of a fragment that selects rows; it starts the action mode with the fragment's callback
 * before this call returns.
 */
public interface ActionModeHost {
    void onActionModeRequested(ActionMode.Callback callback);
}
