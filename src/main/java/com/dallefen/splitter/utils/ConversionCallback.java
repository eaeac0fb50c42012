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
        if(code != 0){
            //did not work: no output to store, the message's download failed
            Crashlytics.log(Log.DEBUG, "Video Conversion", "Failed");
            DataRepository.getInstance().setStatus(listener.messageId, 3);
            return;
        }
        // Uses outputPath, the same path the runner was given.
        String encoded = Base64Utils.encodeVideoThumbnail(listener.outputPath);
        DataRepository.getInstance().setMessageThumb(listener.messageId, listener.message.getChatId(), encoded);
        DataRepository.getInstance().setStatusAndPath(listener.messageId, 2, listener.outputPath);

    }
}
