/* Stand-in for com.droidninja.imageeditengine.ImageEditor (DroidNinja image edit engine, not served): opens the
 * stand-in ImageEditActivity for an image; the caller gets RESULT_OK with request code 52 and the image's path in
 * EXTRA_EDITED_PATH. */
package com.droidninja.imageeditengine;

import android.app.Activity;
import android.content.Intent;

public class ImageEditor {
    public static final int RC_IMAGE_EDITOR = 52;
    public static final String EXTRA_IMAGE_PATH = "EXTRA_IMAGE_PATH";
    public static final String EXTRA_EDITED_PATH = "EXTRA_EDITED_PATH";

    private ImageEditor() {
    }

    public static class Builder {
        private final Activity activity;
        private final String imagePath;

        public Builder(Activity activity, String imagePath) {
            this.activity = activity;
            this.imagePath = imagePath;
        }

        /* the plain editor has no stickers to offer */
        public Builder setStickerAssets(String folderName) {
            return this;
        }

        public void open() {
            if (imagePath == null || imagePath.isEmpty())
                throw new IllegalArgumentException("Image path is required");
            Intent intent = new Intent(activity, ImageEditActivity.class);
            intent.putExtra(EXTRA_IMAGE_PATH, imagePath);
            activity.startActivityForResult(intent, RC_IMAGE_EDITOR);
        }
    }
}
