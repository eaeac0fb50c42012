/*
 * Coordinates Firebase Storage uploads and downloads and Realtime Database writes for chat
 * messages. startTransfer picks the path by message type: outgoing messages without a file to send
 * are synced directly, other outgoing media is uploaded and then synced, and everything else is
 * downloaded. Running tasks and the latest progress live in three static maps keyed by message id;
 * progress is also posted on EventBus, and each upload or download completion posts a Label event,
 * clears its entries and reports to the optional ResultCallback. The cancel methods stop the task,
 * clear its state and set status 4.
 */
package com.dallefen.splitter.utils;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.dallefen.splitter.job.NetworkJobService;
import com.dallefen.splitter.model.TransferProgress;
import com.dallefen.splitter.model.types.MessageTypes;
import com.dallefen.splitter.model.realms.ChatMessage;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageException;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import app.model.Label;
import app.model.ProgressEvent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MediaTransferManager {

    /**
     * An entry is added when a transfer starts and removed when it completes or is cancelled.
     */
    public static HashMap<String, FileDownloadTask> downloadTasks = new HashMap<>();
    public static HashMap<String, UploadTask> uploadTasks = new HashMap<>();
    /**
     * Holds only the newest percentage per message, replaced on every progress callback.
     */
    public static HashMap<String, TransferProgress> progressMap = new HashMap<>();

    /**
     * Cancels every download, then every upload, each through its ById method so status and job
     * cleanup run too.
     */
    public static void cancelAll(){
        // iterate over copies, cancelling removes the entries from the maps
        for(String downloadId : new ArrayList<>(downloadTasks.keySet())){
            cancelDownloadById(downloadId);
        }

        for(String uploadId : new ArrayList<>(uploadTasks.keySet())){
            cancelUploadById(uploadId);
        }
    }

    /**
     * The partial file is deleted only when a task was running, but progress removal, status 4 and
     * job cancellation happen in every case, so this also works for a message with no live task.
     */
    public static void cancelDownload(ChatMessage message){
        String id = message.getMessageId();
        if(downloadTasks.containsKey(id)){
            FileDownloadTask task = downloadTasks.get(id);
            task.cancel();
            downloadTasks.remove(id);
            FileUtils.deleteFile(message.getLocalPath());
        }
        removeProgress(id);
        DataRepository.getInstance().setStatus(id, 4);
        if(DurationFormatter.isJobServiceEnabled()) NetworkJobService.cancelJob(id);
    }

    public static void downloadFile(ChatMessage message, Context context, ResultCallback callback){

        final int type = message.getType();
        String path = message.getContent();
        final String messageId = message.getMessageId();
        final String chatId = message.getChatId();

        // A null or empty remote path ends the call here without ever invoking the callback.
        if(path == null || path.equals("")) return;

        File localFile = null;

        // Received audio and video take their local name from the remote path. Other types get a
        // file from FileUtils.getMediaFile(type).
        if(type == MessageTypes.RECEIVED_AUDIO){
            localFile = FileUtils.getMediaFile(type, DurationFormatter.getFileName(path));
        }else if(type == MessageTypes.RECEIVED_VIDEO){
            localFile = FileUtils.getMediaFile(type, DurationFormatter.getVideoFileName(path));
        }else{
            localFile =FileUtils.getMediaFile(type);
        }

        StorageReference reference = UserRefs.storage.child(path);

        // The message content is set to the remote path before the download starts.
        updateContent(path, message);

        FileDownloadTask downloadTask = reference.getFile(localFile);
        // The task is stored before listeners are attached, so a cancel issued mid-transfer can
        // find it.
        putDownloadTask(messageId, downloadTask);

        downloadTask.addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onProgress(FileDownloadTask.TaskSnapshot taskSnapshot) {
                // Double arithmetic, then truncation: 3,500 of 10,000 bytes gives 35.0, stored as
                // 35.
                double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                int progressInt = (int) progress;
                putProgress(messageId, chatId, progressInt);
                postProgress(messageId, progressInt);
            }
        });

        downloadTask.addOnCompleteListener(new DownloadCompleteListener(messageId, message, type, localFile, callback));
    }

    /**
     * Writes the message map under its own id as one child update, leaving the chat's other
     * messages untouched. On success a group message sets state 1 on each local copy returned by
     * getGroupMessages for that id, while a direct message sets status 1; the callback gets the
     * task's success either way.
     */
    public static void syncMessage(ChatMessage message, ResultCallback callback){
        final String messageId = message.getMessageId();
        Map<String, Object> map = message.toMap();
        Map<String, Object> data = new HashMap<>();
        data.put(message.getMessageId(), map);

        UserRefs.getMessageRef(message.getOwnerId(), message.isGroup(), message.getChatId())
                .updateChildren(data).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if(task.isSuccessful()) {
                    if (message.isGroup()) {
                        List<ChatMessage> messages = DataRepository.getInstance().getGroupMessages(message.getMessageId());
                        for (ChatMessage groupMessage : messages) {
                            DataRepository.getInstance().updateMessageState(groupMessage.getMessageId(),
                                    groupMessage.getChatId(), 1);
                        }
                    } else {
                        DataRepository.getInstance().setMessageStatus(
                                messageId,
                                1);
                    }
                }
                notifyResult(task.isSuccessful(), callback);
            }
        });
    }


    /**
     * Package-private wrappers like this one let DownloadCompleteListener reach the private event
     * and map helpers.
     */
    static void postCompletion(String messageId) {
        postJobEvent(messageId);
    }

    private static void putDownloadTask(String messageId, FileDownloadTask downloadTask) {
        downloadTasks.put(messageId, downloadTask);
    }

    private static void putUploadTask(String messageId, UploadTask uploadTask){
        uploadTasks.put(messageId, uploadTask);
    }

    static void dispatchResult(boolean result, ResultCallback callback) {
        notifyResult(result, callback);
    }

    /**
     * The file name comes from the current date and the millisecond field, placed under
     * FileUtils.getVideoDir().
     */
    public static String buildVideoPath(){
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddSSSS", Locale.US);
        return FileUtils.getVideoDir() + "/VID-" + formatter.format(currentTime) + ".mp4";

    }

    /**
     * Works like cancelDownload but deletes no local file.
     */
    public static void cancelUpload(ChatMessage message) {
        String id = message.getMessageId();
        if(uploadTasks.containsKey(id)){
            UploadTask task = uploadTasks.get(id);
            task.cancel();
            uploadTasks.remove(id);
        }
        removeProgress(id);
        DataRepository.getInstance().setStatus(id, 4);
        if(DurationFormatter.isJobServiceEnabled())  NetworkJobService.cancelJob(id);

    }

    public interface ResultCallback{
        void onResult(boolean result);
    }

    /**
     * Outgoing text, contact and location, and compressed messages, skip the upload and are only synced.
     * Other outgoing media is uploaded first, and everything else is downloaded.
     */
    public static void startTransfer(ChatMessage message, Context context, ResultCallback callback) {

        int type = message.getType();

        if(MessageTypes.isOutgoingMedia(type)){

            if (type == MessageTypes.SENT_TEXT || type == MessageTypes.SENT_CONTACT || type == MessageTypes.SENT_LOCATION || message.isCompressed()) {
                syncMessage(message, callback);
            }else{
                uploadMedia(message, callback);
            }
        }else{
            downloadFile(message, context, callback);
        }
    }

    /**
     * Uploads the local file to a storage reference chosen by message type and file name. If the
     * message is still valid and pending afterwards, the storage path becomes its content and the
     * message is written to the database; the result is reported only after that write, with
     * upload status 2 on success and 3 on failure.
     */
    @SuppressWarnings("ConstantConditions")
    private static void uploadMedia(ChatMessage message, ResultCallback callback) {

        final String localPath = message.getLocalPath();
        final String messageId = message.getMessageId();

        String mediaName = DurationFormatter.getFileName(localPath);
        final String chatId = message.getChatId();

        StorageReference mediaRef = FirebaseHelper.getStorageRefForType(message.getType(), mediaName);
        Uri localUri = Uri.fromFile(new File(localPath));

        UploadTask uploadTask = mediaRef.putFile(localUri);
        putUploadTask(messageId, uploadTask);

        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot)  {
                try {
                    // Long integer math: 250 of 1,000 bytes gives 25; any exception here only
                    // skips this update.
                    int progress = (int) ((100 * taskSnapshot.getBytesTransferred()) /
                            taskSnapshot.getTotalByteCount());
                    putProgress(messageId, chatId, progress);
                    postProgress(messageId, progress);
                }catch (Exception e){

                }

            }
        });

        uploadTask.addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
                // Cleanup comes before the outcome check, so map entries and progress never
                // outlive the task, whatever follows.
                postCompletion(messageId);
                removeProgress(messageId);
                removeTasks(messageId);
                boolean success = false;
                if (task.isSuccessful() && message.isValid() && message.isPending()) {
                    updateContent(task.getResult().getStorage().getPath(), message);

                    Map<String, Object> map = message.toMap();

                    Map<String, Object> data = new HashMap<>();
                    data.put(messageId, map);

                    UserRefs.getMessageRef(message.getOwnerId(), message.isGroup(), message.getChatId())
                            .updateChildren(data).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            DataRepository.getInstance().setUploadStatus(messageId, task.isSuccessful() ?
                                    2 : 3);

                            notifyResult(task.isSuccessful(), callback);
                        }
                    });
                } else {
                    // As with downloads, a storage error other than a cancel sets status 3 and
                    // reports false; a cancel, or an invalid or no-longer-pending message with no
                    // exception, reports true.
                    StorageException exception = (StorageException) task.getException();

                    if(exception != null && exception.getErrorCode() != StorageException.ERROR_CANCELED){
                        DataRepository.getInstance().setStatus(messageId, 3);
                    }else{
                        success = true;
                    }
                    notifyResult(success, callback);

                }
            }
        });
    }

    static void removeTasks(String messageId) {
        removeTasksByKey(messageId);
    }

    private static void putProgress(String messageId, String chatId, int progress) {
        TransferProgress transferProgress = new TransferProgress(progress, chatId, messageId);
        progressMap.put(messageId, transferProgress);
    }

    /**
     * The in-memory object and the repository are both updated; if the object throws
     * IllegalStateException, the repository is still written.
     */
    private static void updateContent(String path, ChatMessage message) {
        try{
            message.setContent(path);
            DataRepository.getInstance().setMessageContent(message.getMessageId(), path);
        }catch (IllegalStateException e){
            e.printStackTrace();
            DataRepository.getInstance().setMessageContent(message.getMessageId(), path);
        }
    }

    private static void postProgress(String messageId, int progress) {
        org.greenrobot.eventbus.EventBus.getDefault().post(new ProgressEvent(messageId, progress));
    }

    /**
     * A null callback is allowed and simply skipped.
     */
    private static void notifyResult(boolean result, ResultCallback callback) {
        if(callback != null) callback.onResult(result);
    }

    /**
     * Looks the message up by id to find its local path; otherwise it behaves like cancelDownload.
     */
    public static void cancelDownloadById(String id) {
        ChatMessage message = DataRepository.getInstance().getMessage(id);
        if(downloadTasks.containsKey(id)){
            FileDownloadTask task = downloadTasks.get(id);
            task.cancel();
            downloadTasks.remove(id);
            FileUtils.deleteFile(message.getLocalPath());
        }
        removeProgress(id);
        DataRepository.getInstance().setStatus(id, 4);
        if(DurationFormatter.isJobServiceEnabled()) NetworkJobService.cancelJob(id);
    }

    public static void cancelUploadById(String id) {
        if(uploadTasks.containsKey(id)){
            UploadTask task = uploadTasks.get(id);
            task.cancel();
            uploadTasks.remove(id);
        }
        removeProgress(id);
        DataRepository.getInstance().setStatus(id, 4);
        if(DurationFormatter.isJobServiceEnabled()) NetworkJobService.cancelJob(id);
    }

    private static void postJobEvent(String messageId) {
        org.greenrobot.eventbus.EventBus.getDefault().post(new Label(messageId));
    }

    static void removeProgress(String messageId) {
        if(progressMap.containsKey(messageId)) progressMap.remove(messageId);
    }

    private static void removeTasksByKey(String messageId) {
        if(uploadTasks.containsKey(messageId)) uploadTasks.remove(messageId);
        if(downloadTasks.containsKey(messageId)) downloadTasks.remove(messageId);
    }

}
