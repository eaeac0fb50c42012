package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.StandIn;

import java.io.File;

/**
 * Stand-in for com.google.firebase.storage.StorageReference (firebase-storage): a path in the
 * stand-in's storage folder. The download URL of an object is the file: URI of its stored copy, which
 * FirebaseStorage.getReferenceFromUrl() takes back.
 */
public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    /**
     * An empty or slash-only name returns a reference to the same path here, whereas the library's
     * child() rejects an empty name with IllegalArgumentException.
     */
    public StorageReference child(String pathString) {
        StringBuilder joined = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (segment.isEmpty()) continue;
            if (joined.length() > 0) joined.append('/');
            joined.append(segment);
        }
        return new StorageReference(joined.toString());
    }

    public String getPath() {
        return "/" + path;
    }

    public UploadTask putFile(Uri uri) {
        return new UploadTask(this, uri);
    }

    public FileDownloadTask getFile(File destinationFile) {
        return new FileDownloadTask(this, destinationFile);
    }

    public Task<Uri> getDownloadUrl() {
        final TaskCompletionSource<Uri> source = new TaskCompletionSource<>();
        final File file = localFile();
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (file.isFile()) source.setResult(Uri.fromFile(file));
                else source.setException(new StorageException(StorageException.ERROR_OBJECT_NOT_FOUND, "Object does not exist at location.", null));
            }
        });
        return source.getTask();
    }

    File localFile() {
        return new File(FirebaseStorage.getFolder(), path);
    }

    @Override
    public String toString() {
        return "gs://" + FirebaseStorage.getInstance().bucket() + "/" + path;
    }
}
