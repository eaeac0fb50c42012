package app.media.picker;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * The local paths of the media picked in CameraActivity, carried in its result Intent.
 */
public class PickedMedia {
    private static final String EXTRA_PATHS = "picked-media-paths";

    public static void putPaths(Intent data, ArrayList<String> paths) {
        data.putStringArrayListExtra(EXTRA_PATHS, paths);
    }

    public static List<String> getPaths(Intent data) {
        return data.getStringArrayListExtra(EXTRA_PATHS);
    }
}
