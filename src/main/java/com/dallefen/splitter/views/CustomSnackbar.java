/*
 * Wraps a Material Snackbar that stays up until dismissed, has a caller-chosen background colour
 * and cannot be swiped away. The message starts empty; callers write it through getMessageView,
 * then call show and later dismiss.
 */
package com.dallefen.splitter.views;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.dallefen.friends.R;
import com.google.android.material.snackbar.Snackbar;

public class CustomSnackbar {

    private Snackbar snackbar;
    private View anchorView;
    private Snackbar.SnackbarLayout snackbarLayout;
    private TextView messageView;

    public CustomSnackbar(View anchorView, int color) {
        this.anchorView = anchorView;
        // LENGTH_INDEFINITE means the snackbar never hides on a timer; dismiss is what hides it.
        snackbar = Snackbar.make(this.anchorView, "", Snackbar.LENGTH_INDEFINITE);
        snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();

        // Runs on a global layout pass; only CoordinatorLayout params carry a swipe behaviour, so
        // under any other parent nothing changes.
        anchorView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        ViewGroup.LayoutParams lp = snackbarLayout.getLayoutParams();

                        if (lp instanceof CoordinatorLayout.LayoutParams) {
                            CoordinatorLayout.LayoutParams clp = (CoordinatorLayout.LayoutParams)lp;

                            // Replacing the default behaviour with one that refuses swipes keeps
                            // the snackbar visible until dismiss is called.
                            clp.setBehavior(new NoSwipeDismissBehavior());

                            snackbarLayout.setLayoutParams(clp);
                        }

                        snackbarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });

        snackbarLayout.setBackgroundColor(color);
        messageView = snackbar.getView().findViewById(R.id.snackbar_text);
    }

    public void show(){
        snackbar.show();
    }

    public TextView getMessageView() {
        return messageView;
    }

    public boolean isShown(){
        return snackbar.isShown();
    }

    public void dismiss(){
        snackbar.dismiss();
    }
}
