package com.dallefen.splitter.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/** Base64 text of files and images, images decoded from files, and compressed image files. */
public class Base64Utils {

    /* the longer side of a thumbnail, in pixels */
    private static final int THUMB_SIZE = 100;

    public static byte[] decode(String base64) {
        return Base64.decode(base64, Base64.DEFAULT);
    }

    private static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    private static byte[] jpeg(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    private static Bitmap scaled(Bitmap bitmap) {
        float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    private static byte[] read(String path) {
        try {
            return Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot read " + path, e);
        }
    }

    private static void write(byte[] bytes, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + file, e);
        }
    }

    /** the image at a file path, or the first frame of the video there */
    public static Bitmap decodeBitmap(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        return bitmap != null ? bitmap : ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
    }

    /** the image at srcPath as a JPEG of the quality (0-100) in dest */
    public static void compressImage(String srcPath, File dest, int quality) {
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
        write(bitmap != null ? jpeg(bitmap, quality) : read(srcPath), dest);
    }

    /** the Base64 of the image: the whole file, or (full false) a small JPEG preview of it */
    public static String encodeImage(String path, boolean full) {
        if (full) return encodeFile(path);
        return encodeThumbnail(read(path));
    }

    /**
     * The Base64 of a small JPEG of the video's first frame, "" when it has none. Throws when the
     * file cannot be read as a video.
     */
    public static String encodeVideoThumbnail(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            Bitmap frame = retriever.getFrameAtTime();
            return frame != null ? encode(jpeg(scaled(frame), 70)) : "";
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // already released
            }
        }
    }

    public static String encodeFile(String path) {
        return encode(read(path));
    }

    /** the Base64 of a small JPEG of the image; bytes that are no image are encoded as they are */
    public static String encodeThumbnail(byte[] image) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
        return encode(bitmap != null ? jpeg(scaled(bitmap), 70) : image);
    }
}
