/* Stand-in for com.theartofdev.edmodo.cropper.CropImageView (Android-Image-Cropper, not served): only its nested result
 * type is used by the app; the crop screen is the stand-in CropImageActivity. */
package com.theartofdev.edmodo.cropper;

import android.net.Uri;

public class CropImageView {
    private CropImageView() {
    }

    /* the outcome of a crop: the image picked, the file written, or the error met */
    public static class CropResult {
        private final Uri originalUri;
        private final Uri uri;
        private final Exception error;

        CropResult(Uri originalUri, Uri uri, Exception error) {
            this.originalUri = originalUri;
            this.uri = uri;
            this.error = error;
        }

        public Uri getOriginalUri() {
            return originalUri;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
