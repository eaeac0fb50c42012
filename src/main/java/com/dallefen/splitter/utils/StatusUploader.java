/*
 * Publishes and deletes the signed-in user's status posts through Firebase. Text statuses are
 * written straight to the database node for type 3. Image and video files are first uploaded to
 * storage, and the record is then written with a download URL or a storage path. Each successful
 * database write also adds the status to the local repository and schedules a StatusJob for it.
 * downloadFile fetches a stored file into a local path while tracking the status ids in flight.
 */
package com.dallefen.splitter.utils;

import android.net.Uri;

import com.dallefen.splitter.job.StatusJob;
import com.dallefen.splitter.model.TextStatus;
import com.dallefen.splitter.model.realms.Status;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StatusUploader {

    /*to make sure there are no simultaneous downloads of the same status file*/
    private static List<String>pendingDownloads=new ArrayList<>();

    public interface ResultCallback {
        void onResult(boolean isSuccess);
    }

    public interface DeleteCallback {
        void onDeleted(boolean isSuccess, String statusId);
    }

    public interface PathCallback{
        void onPath(String path);
    }


    /**
     * Saves a status ( TextStatus) to firebase and then goes to local db
     */
    public static void saveStatus(TextStatus status, ResultCallback callback) {
        // The factory has already saved the record locally. If the write fails, it stays there but
        // is neither added to the user's statuses nor scheduled. The callback must not be null.
        Status dbObject = StatusFactory.createTextStatus(status);
        FirebaseRefs.getStatusRef(3).child(dbObject.getStatusId()).updateChildren(dbObject.toMap()).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                DataRepository.getInstance().addUserStatus(FirebaseHelper.getCurrentUid(), dbObject);
                StatusJob.schedule(dbObject.getUserId(), dbObject.getStatusId());
            }
            callback.onResult(task.isSuccessful());
        });
    }

    /*deletes a status from firebase and then locally*/
    public static void deleteStatus(String statusKey, int statusType, DeleteCallback callback) {
        FirebaseRefs.getStatusRef(statusType).child(statusKey).removeValue().addOnCompleteListener((Task<Void> task) -> {
            // The callback hears the outcome before the local copy is removed, and a null callback
            // is allowed.
            if (callback != null)
                callback.onDeleted(task.isSuccessful(), statusKey);
            if (task.isSuccessful())
                DataRepository.getInstance().removeStatus(FirebaseHelper.getCurrentUid(), statusKey);
        });
    }

    /*uploads media ( image and videos ) to firebase storage, then saves the status to the firebase db*/
    public static void uploadMedia(final String path, final int type, final boolean isVideo, final ResultCallback callback) {
        final String fileName = DurationFormatter.getFileName(path);
        // The media record is created and saved locally before the upload starts.
        final Status status;
        if (isVideo) {
            status = StatusFactory.createVideoStatus(path);
        } else {
            status = StatusFactory.createImageStatus(path);
        }
        // Storage always uses type 8888 with the file's name; the type parameter picks only the
        // database node.
        FirebaseHelper.getStorageRefForType(8888, fileName).putFile(Uri.fromFile(new File(path))) /*first saves the file to firebase */
                .addOnCompleteListener(uploadTask -> {
                    if (uploadTask.isSuccessful()) {
                        StorageReference fileRef = uploadTask.getResult().getStorage(); /*returns the storage position for the file */
                        if (!isVideo) {
                            /*returns an uri to be saved in the database, for images only*/
                            fileRef.getDownloadUrl().addOnCompleteListener(uriTask -> {
                                if (uriTask.isSuccessful()) {
                                    Uri downloadUri = uriTask.getResult().normalizeScheme();
                                    status.setContent(String.valueOf(downloadUri));
                                    /*saves the media status to firebase db (images)*/
                                    FirebaseRefs.getStatusRef(type).child(status.getStatusId()).updateChildren(status.toMap()).addOnCompleteListener(statusTask -> {
                                        if (statusTask.isSuccessful()) {
                                            DataRepository.getInstance().addUserStatus(FirebaseHelper.getCurrentUid(), status);
                                            StatusJob.schedule(status.getUserId(), status.getStatusId());
                                        }
                                        // The callback must not be null on the success paths; only
                                        // the upload-failure branch checks for null.
                                        callback.onResult(statusTask.isSuccessful());
                                    });
                                } else {
                                    callback.onResult(false);
                                }
                            });
                        } else {
                            /*for videos only, the storage reference value is saved as the content*/
                            // For videos, fileRef.getPath() is stored instead of a download URI, so
                            // readers must resolve it through storage.
                            status.setContent(fileRef.getPath());
                            FirebaseRefs.getStatusRef(type).child(status.getStatusId()).updateChildren(status.toMap()).addOnCompleteListener(statusTask -> {
                                if (statusTask.isSuccessful()) {
                                    DataRepository.getInstance().addUserStatus(FirebaseHelper.getCurrentUid(), status);
                                    StatusJob.schedule(status.getUserId(), status.getStatusId());
                                }
                                callback.onResult(statusTask.isSuccessful());
                            });
                        }

                    } else {
                        if (callback != null)
                            callback.onResult(false);
                    }
                });
    }

    public static void downloadFile(final String statusId, String downloadUrl, final File file, final PathCallback callback) {
        // A second request for a status that is already downloading returns at once, and its
        // callback is never called.
        if(pendingDownloads.contains(statusId))
            return;
        pendingDownloads.add(statusId);
        // downloadUrl is treated as a child path of the root storage reference, the same form
        // saved as content for videos.
        FirebaseRefs.storageRef.child(downloadUrl).getFile(file).addOnCompleteListener(downloadTask -> {
            if(pendingDownloads.contains(statusId))
                pendingDownloads.remove(statusId);
            // On success the local path is stored in the repository and passed on; on failure the
            // callback gets null.
            if(downloadTask.isSuccessful()){
                DataRepository.getInstance().setStatusLocalPath(statusId, file.getPath());
                if (callback != null)
                    callback.onPath(file.getPath());
            }
            else{
                if(callback!=null)
                    callback.onPath(null);
            }
        });
    }

}
