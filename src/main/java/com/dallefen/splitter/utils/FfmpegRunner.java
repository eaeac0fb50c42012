/*
 * Re-encodes a video to the mpeg4 codec with FFmpeg on a background executor and hands the return
 * code and output path to a ConversionListener.
 */
package com.dallefen.splitter.utils;

import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.arthenica.mobileffmpeg.util.AsyncSingleFFmpegExecuteTask;
import com.arthenica.mobileffmpeg.util.SingleExecuteCallback;

import app.media.ConversionListener;

public class FfmpegRunner {

    private ConversionListener callback;

    public void runCommand(@NonNull String inputPath, @NonNull String outputPath, @NonNull ConversionListener listener){
        this.callback = listener;

        // Paths are joined with single spaces, e.g. "-i /a/in.mp4 -c:v mpeg4 /b/out.mp4".
        String command = "-i " + inputPath +
                " -c:v mpeg4 " + outputPath;

        AsyncSingleFFmpegExecuteTask task = new AsyncSingleFFmpegExecuteTask(command, new SingleExecuteCallback() {
            @Override
            public void apply(int returnCode, String output) {
                callback.onConversionDone(returnCode, outputPath);
            }
        });
        // THREAD_POOL_EXECUTOR lets several conversions run at once instead of waiting on
        // AsyncTask's serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
