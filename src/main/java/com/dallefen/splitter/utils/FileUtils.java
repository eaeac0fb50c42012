/*
 * Copies files byte for byte, deletes and checks paths while tolerating null, and tests names for
 * video extensions. It also builds the app's media and temporary files. Each message type maps
 * first to a folder name through folderName, and prefix and extension both switch on that name.
 * Editing folderName therefore changes the folder, the name prefix and the extension together.
 * Folders come from MyApp's context, so these helpers work only after MyApp.onCreate has set its
 * instance. Files are named here but not created, except by tempFile.
 */
package com.dallefen.splitter.utils;

import com.dallefen.splitter.model.types.MessageTypes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * File copies and checks, the app's folders (media/Images, Videos, Audio, Voice, Files and ProfilePhotos under its
 * files folder) and temporary files; folders are made when asked for. Types are message types.
 */
public class FileUtils {

    public static void copyFile(File sourceFile, File destFile) throws IOException {

        // The source opens first, so a missing source throws before the destination is touched. If
        // opening the destination fails, the outer finally still closes the input.
        FileInputStream in = new FileInputStream(sourceFile);

        try {

            // The destination is opened without append, so an existing file is truncated and
            // overwritten.
            FileOutputStream out = new FileOutputStream(destFile);

            try {

                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // Copies 1 KiB at a time until read returns -1 at end of stream.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
            finally {
                out.close();
            }

        }
        finally {
            in.close();
        }
    }
    public static void deleteFile(String path){

        if(path==null){
            return;
        }

        try{

            // The boolean result of delete and any exception are both discarded, so callers cannot
            // tell whether the file was removed.
            new File(path).delete();
        }
        catch (Exception ex){

        }

    }
    public static void copyFileFromPath(String sourceFilePath, File destFile) throws IOException {

        // Behaves exactly like copyFile, except the source is given as a path string.
        File sourceFile = new File(sourceFilePath);

        FileInputStream in = new FileInputStream(sourceFile);

        try {

            FileOutputStream out = new FileOutputStream(destFile);

            try {

                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
            finally {
                out.close();
            }

        }
        finally {
            in.close();
        }
    }

    public static boolean fileExists(String path){
        if(path == null){
            return false;
        }
        return new File(path).exists();
    }

    /**
     * The path must not be null. The extension after the last dot is compared without regard to
     * case. For example, in "clip.MP4" the dot is at 4, ext is "MP4", and the result is true.
     * ".mp4" gives false because last is 0, and "clip." gives false because the dot is the final
     * character.
     */
    public static boolean isVideoFile(String path)
    {
        int last = path.lastIndexOf('.');
        if (last > 0 && last < path.length() - 1)
        {
            String ext = path.substring(last + 1);
            if(ext.equalsIgnoreCase("MP4") || ext.equalsIgnoreCase("3GP"))
                return true;
        }
        return false;
    }

    private static File folder(String name) {
        File folder = new File(new File(MyApp.getAppContext().getFilesDir(), "media"), name);
        // The mkdirs result is ignored, so the File is returned even if the folder could not be
        // made. A folder that already exists is fine.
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
            // Any type not listed, sent or received, falls into Files.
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
                // Because it goes through folderName, sent and received media of one kind share a
                // prefix.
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
                // Generic files get no extension.
                return "";
        }
    }

    private static File tempFile(String suffix) {
        try {
            // The name is "tmp" plus generated digits and the suffix. The file is created empty on
            // disk, and an IOException becomes an unchecked IllegalStateException so callers need
            // not catch it.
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
        // The name is used as given, and only the folder is created.
        return new File(folder(folderName(type)), name);
    }

    /** a file with a new name for media of the type, e.g. Images/IMG-20240131-&lt;id&gt;.jpg */
    public static File getMediaFile(int type) {
        // Locale.US keeps the date digits ASCII on any device, and the random UUID keeps names
        // unique within a day.
        String date = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        return getMediaFile(type, prefix(type) + date + "-" + UUID.randomUUID() + extension(type));
    }

    public static String getVideoDir() {
        // Calling this also creates the Videos folder if it is missing.
        return folder("Videos").getPath();
    }

    /** a file with a new name for a downloaded profile photo */
    public static File createFile() {
        return new File(folder("ProfilePhotos"), UUID.randomUUID() + ".jpg");
    }
}
