/*
 * Swipe-dismiss behaviour that refuses every view, so a snackbar using it cannot be swiped away.
 */
package com.dallefen.splitter.views;

import android.view.View;

import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.android.material.snackbar.Snackbar;

class NoSwipeDismissBehavior extends SwipeDismissBehavior<Snackbar.SnackbarLayout> {
    @Override
    public boolean canSwipeDismissView(View view) {
        return false;
    }
}
