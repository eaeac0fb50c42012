package com.dallefen.splitter.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Whether the screen handles back itself.
     */
    public boolean shouldHandleBack() {
        return false;
    }
}
