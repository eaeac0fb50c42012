/*
 * Draws an activity's whole window into an ARGB bitmap and writes it as a PNG file, returning that
 * file.
 */
package com.dallefen.splitter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** Writes what an activity shows to target/screens/NAME.png (tests run with native graphics). */
public final class Screens {
    private Screens() {}

    public static File save(Activity activity, String name) throws Exception {
        // Runs pending main-looper work first, so posted layout and updates appear in the picture.
        shadowOf(getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // Each side is at least 1 pixel because createBitmap refuses a zero width or height, which
        // a window that was never laid out would have.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
