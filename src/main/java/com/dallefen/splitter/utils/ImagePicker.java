package com.dallefen.splitter.utils;

import android.app.Activity;
import android.app.Fragment;

import com.theartofdev.edmodo.cropper.CropImage;

/**
 * Opens the image picker and cropper; the cropped image comes back to the fragment's
 * onActivityResult under CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
 */
public class ImagePicker {

    private static ImagePicker instance;

    public static ImagePicker getInstance() {
        if (instance == null)
            instance = new ImagePicker();
        return instance;
    }

    public void start(Activity activity, Fragment fragment) {
        CropImage.activity().start(activity, fragment);
    }
}
