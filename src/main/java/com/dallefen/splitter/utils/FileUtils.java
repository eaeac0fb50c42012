package com.dallefen.splitter.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    public static void copyFile(File sourceFile, File destFile) throws IOException {

        FileInputStream in = new FileInputStream(sourceFile);

        try {

            // The output is opened after the input, so a missing source throws before the
            // destination is created or truncated. An existing destination is overwritten.
            FileOutputStream out = new FileOutputStream(destFile);

            try {

                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at the end of the stream, which ends the loop.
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
    /**
     * Null paths are ignored and failures are swallowed. The delete result is not checked, and a
     * non-empty directory stays.
     */
    public static void deleteFile(String path){

        if(path==null){
            return;
        }

        try{

            new File(path).delete();
        }
        catch (Exception ex){

        }

    }
    public static void copyFileFromPath(String sourceFilePath, File destFile) throws IOException {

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
     * path must not be null. The extension match ignores case: "clip.MP4" and "a.3gp" give true,
     * while ".mp4" (dot first) and "clip." (nothing after the dot) give false.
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
}
