package com.dallefen.splitter.activities;

import android.Manifest;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.dallefen.friends.R;
import com.dallefen.splitter.utils.FileUtils;
import com.dallefen.splitter.utils.PermissionUtils;

import app.media.picker.PickedMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Takes a photo or a video with the device camera app, or picks images and videos, and hands back a
 * local copy: result 101 an image path and 102 a video path in extra "path_result", 104 the picked
 * paths (PickedMedia), 103 an error. Extra "camera-view-show-pick-image" shows the pick button,
 * "isStatus" limits a video to 30 seconds.
 */
public class CameraActivity extends AppCompatActivity {

    private static final int REQUEST_PHOTO = 1;
    private static final int REQUEST_VIDEO = 2;
    private static final int REQUEST_PICK = 3;
    private static final int REQUEST_CAMERA_PERMISSION = 4;

    private int fileCount = 0;

    private void capture(Intent intent, int requestCode) {
        // without the permission it is asked for, and the button is tapped again once granted
        if (!PermissionUtils.hasCameraPermission(this)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            return;
        }
        startActivityForResult(intent, requestCode);
    }

    private String copyToFile(Uri uri, boolean video) throws Exception {
        File dir = new File(getFilesDir(), "statuses");
        dir.mkdirs();
        File file = new File(dir, (video ? "VID-" : "IMG-") + System.currentTimeMillis() + "-" + (fileCount++) + (video ? ".mp4" : ".jpg"));
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0) out.write(buf, 0, len);
        }
        return file.getPath();
    }

    private boolean isVideo(Uri uri) {
        String type = getContentResolver().getType(uri);
        return type != null ? type.startsWith("video/") : FileUtils.isVideoFile(String.valueOf(uri.getPath()));
    }

    private void finishWith(int resultCode, Intent data) {
        setResult(resultCode, data);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        Button photoButton = findViewById(R.id.btn_take_photo);
        Button videoButton = findViewById(R.id.btn_record_video);
        Button pickButton = findViewById(R.id.btn_pick_media);
        pickButton.setVisibility(getIntent().getBooleanExtra("camera-view-show-pick-image", false) ? View.VISIBLE : View.GONE);
        photoButton.setOnClickListener(v -> capture(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_PHOTO));
        videoButton.setOnClickListener(v -> {
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            if (getIntent().getBooleanExtra("isStatus", false))
                intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);
            capture(intent, REQUEST_VIDEO);
        });
        pickButton.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent, REQUEST_PICK);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // a cancelled capture or pick leaves this screen open
        if (resultCode != RESULT_OK || data == null) return;
        try {
            if (requestCode == REQUEST_PHOTO) {
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                File dir = new File(getFilesDir(), "statuses");
                dir.mkdirs();
                File file = new File(dir, "IMG-" + System.currentTimeMillis() + ".jpg");
                try (OutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                finishWith(101, new Intent().putExtra("path_result", file.getPath()));
            } else if (requestCode == REQUEST_VIDEO) {
                finishWith(102, new Intent().putExtra("path_result", copyToFile(data.getData(), true)));
            } else if (requestCode == REQUEST_PICK) {
                ArrayList<String> paths = new ArrayList<>();
                ClipData clip = data.getClipData();
                if (clip != null) {
                    for (int i = 0; i < clip.getItemCount(); i++)
                        paths.add(copyToFile(clip.getItemAt(i).getUri(), isVideo(clip.getItemAt(i).getUri())));
                } else {
                    paths.add(copyToFile(data.getData(), isVideo(data.getData())));
                }
                Intent result = new Intent();
                PickedMedia.putPaths(result, paths);
                finishWith(104, result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            finishWith(103, new Intent());
        }
    }
}
