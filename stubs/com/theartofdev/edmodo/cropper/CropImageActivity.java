/* Stand-in for com.theartofdev.edmodo.cropper.CropImageActivity (Android-Image-Cropper, not served): a plain screen
 * that shows the image and an OK button. OK copies the image, uncropped, to a file in the cache dir and returns it
 * (RESULT_OK, extra CropImage.CROP_IMAGE_EXTRA_RESULT); a failed copy returns CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE.
 * It first lets the user pick an image (ACTION_GET_CONTENT). */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {
    private static final int PICK_IMAGE_REQUEST = 200;

    private Uri source;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        layout.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> returnImage());
        layout.addView(ok, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(layout);

        // The source comes only from saved state, and any source URI in the starting intent is
        // ignored, so a first launch always opens the picker. The library's activity instead crops
        // a URI that the builder passes in.
        source = savedInstanceState != null ? savedInstanceState.getParcelable(CropImage.CROP_IMAGE_EXTRA_SOURCE) : null;
        if (source != null)
            imageView.setImageURI(source);
        else if (savedInstanceState == null)
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE_REQUEST);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(CropImage.CROP_IMAGE_EXTRA_SOURCE, source);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE_REQUEST)
            return;
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            source = data.getData();
            imageView.setImageURI(source);
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void returnImage() {
        if (source == null)
            return;
        CropImage.ActivityResult result;
        int resultCode;
        File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = getContentResolver().openInputStream(source);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null)
                throw new IOException("cannot open " + source);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
            result = new CropImage.ActivityResult(source, Uri.fromFile(file), null);
            resultCode = RESULT_OK;
        } catch (IOException | SecurityException e) {
            result = new CropImage.ActivityResult(source, null, e);
            resultCode = CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE;
        }
        setResult(resultCode, new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, result));
        finish();
    }
}
