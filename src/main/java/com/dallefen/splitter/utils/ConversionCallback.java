package com.dallefen.splitter.utils;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import app.media.ConversionListener;

/**
 * Receives the ffmpeg result and stores the converted file as the message's media.
 */
class ConversionCallback implements ConversionListener {

    final DownloadCompleteListener listener;
    ConversionCallback(DownloadCompleteListener listener){
        this.listener = listener;
    }

    @Override
    public void onConversionDone(int code, String path) {
        if(code == 1){
            //did not work
            Crashlytics.log(Log.DEBUG, "Video Conversion", "Failed");
        }
        // This runs for every return code, including 1, and always uses outputPath rather than the
        // path passed in.
        String encoded = Base64Utils.encodeVideoThumbnail(listener.outputPath);
        DataRepository.getInstance().setMediaPath(listener.messageId, listener.message.getChatId(), encoded);
        DataRepository.getInstance().setStatusAndPath(listener.messageId, 2, listener.outputPath);

    }
}
