/*
 * Handles the end of one media download started by MediaTransferManager.downloadFile. It first
 * posts a completion event and clears the message's task and progress entries, then, for a
 * successful download of a still-pending message, records the local path with status 2, building a
 * Base64 video thumbnail for types that need conversion. If the thumbnail throws, FfmpegRunner
 * converts the file into outputPath and ConversionCallback finishes the record later. The other
 * outcomes delete the downloaded file.
 */
package com.dallefen.splitter.utils;

import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

import com.crashlytics.android.Crashlytics;
import com.dallefen.splitter.model.types.MessageTypes;
import com.dallefen.splitter.model.realms.ChatMessage;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.StorageException;

import java.io.File;

final class DownloadCompleteListener implements OnCompleteListener<FileDownloadTask.TaskSnapshot> {

    final String messageId;
    final ChatMessage message;
    final int type;
    final File file;
    final MediaTransferManager.ResultCallback callback;
    String outputPath;

    DownloadCompleteListener(String messageId, ChatMessage message, int type, File file, MediaTransferManager.ResultCallback callback){
        this.messageId = messageId;
        this.message = message;
        this.type = type;
        this.file = file;
        this.callback = callback;

        // Computed once per listener from the current time, so the conversion target is named
        // before the download ends.
        this.outputPath = MediaTransferManager.buildVideoPath();
    }

    @Override
    public void onComplete(@NonNull Task<FileDownloadTask.TaskSnapshot> task) {
       MediaTransferManager.postCompletion(messageId);
       MediaTransferManager.removeTasks(messageId);
       MediaTransferManager.removeProgress(messageId);

        // A success for a message that is no longer pending falls to the else branch: getException
        // is null there, so true is reported and the file is deleted.
        if (task.isSuccessful() && message.isPending()) {
            if(MessageTypes.requiresConversion(type)) {
                Log.e("manufacture", Build.MANUFACTURER);
                try{
                    String encoded = Base64Utils.encodeVideoThumbnail(file.getPath());
                    DataRepository.getInstance().setMessageThumb(messageId, message.getChatId(), encoded);
                    DataRepository.getInstance().setStatusAndPath(messageId, 2, file.getPath());
                }catch(Exception e){
                    e.printStackTrace();
                    Crashlytics.log(Log.DEBUG, "Video Conversion", Build.MANUFACTURER.toLowerCase() + "  Using FFmpeg  " + e.getMessage());
                    // The callback gets this listener so it can read messageId, message and
                    // outputPath when the conversion ends.
                    new FfmpegRunner().runCommand(file.getPath(), outputPath, new ConversionCallback(this));
                }
            }
            else{
                DataRepository.getInstance().setStatusAndPath(messageId, 2, file.getPath());
            }

            // Reported as success as soon as the FFmpeg fallback is started; the conversion's own
            // outcome only reaches the repository through ConversionCallback.
            MediaTransferManager.dispatchResult(true, callback);

        } else {
            StorageException exception = (StorageException) task.getException();

            // Only a storage error other than a cancel sets status 3 and reports false; a cancel,
            // or no exception at all, reports true.
            if(exception != null && exception.getErrorCode() != StorageException.ERROR_CANCELED){
                DataRepository.getInstance().setStatus(messageId, 3);
                MediaTransferManager.dispatchResult(false, callback);
            }else{
                MediaTransferManager.dispatchResult(true, callback);
            }
            FileUtils.deleteFile(file.getPath());

        }
    }


}
