package com.dallefen.splitter.utils;

import com.dallefen.splitter.model.types.MessageTypes;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * The app's folders (media/Images, Videos, Audio, Voice, Files and ProfilePhotos under its files
 * folder) and temporary files; folders are made when asked for. Types are message types.
 */
public class FileUtils2 {

    private static File folder(String name) {
        File folder = new File(new File(MyApp.getAppContext().getFilesDir(), "media"), name);
        folder.mkdirs();
        return folder;
    }

    private static String folderName(int type) {
        switch (type) {
            case MessageTypes.SENT_IMAGE:
            case MessageTypes.RECEIVED_IMAGE:
                return "Images";
            case MessageTypes.SENT_VIDEO:
            case MessageTypes.RECEIVED_VIDEO:
                return "Videos";
            case MessageTypes.SENT_AUDIO:
            case MessageTypes.RECEIVED_AUDIO:
                return "Audio";
            case MessageTypes.SENT_VOICE_MESSAGE:
            case MessageTypes.RECEIVED_VOICE_MESSAGE:
                return "Voice";
            default:
                return "Files";
        }
    }

    private static String prefix(int type) {
        switch (folderName(type)) {
            case "Images":
                return "IMG-";
            case "Videos":
                return "VID-";
            case "Audio":
                return "AUD-";
            case "Voice":
                return "VOICE-";
            default:
                return "FILE-";
        }
    }

    private static String extension(int type) {
        switch (folderName(type)) {
            case "Images":
                return ".jpg";
            case "Videos":
                return ".mp4";
            case "Audio":
                return ".mp3";
            case "Voice":
                return ".m4a";
            default:
                return "";
        }
    }

    private static File tempFile(String suffix) {
        try {
            return File.createTempFile("tmp", suffix, MyApp.getAppContext().getCacheDir());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** a new empty file in the cache folder for media of the type */
    public static File getTempFile(int type) {
        return tempFile(extension(type));
    }

    /** a new empty image file in the cache folder */
    public static File createTempFile() {
        return tempFile(".jpg");
    }

    public static File getMediaFile(int type, String name) {
        return new File(folder(folderName(type)), name);
    }

    /** a file with a new name for media of the type, e.g. Images/IMG-20240131-&lt;id&gt;.jpg */
    public static File getMediaFile(int type) {
        String date = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        return getMediaFile(type, prefix(type) + date + "-" + UUID.randomUUID() + extension(type));
    }

    public static String getVideoDir() {
        return folder("Videos").getPath();
    }

    /** a file with a new name for a downloaded profile photo */
    public static File createFile() {
        return new File(folder("ProfilePhotos"), UUID.randomUUID() + ".jpg");
    }
}
