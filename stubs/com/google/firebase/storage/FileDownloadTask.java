package com.google.firebase.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for com.google.firebase.storage.FileDownloadTask (firebase-storage): copies the object
 * out of the stand-in's storage folder into the given file; a missing object fails with
 * ERROR_OBJECT_NOT_FOUND.
 */
public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {

    private final StorageReference reference;
    private final File destination;

    FileDownloadTask(StorageReference reference, File destination) {
        this.reference = reference;
        this.destination = destination;
    }

    @Override
    InputStream openSource() throws Exception {
        // The object is read from a local file, not downloaded from the storage service.
        File source = reference.localFile();
        if (!source.isFile())
            throw new StorageException(StorageException.ERROR_OBJECT_NOT_FOUND, "Object does not exist at location.", null);
        totalByteCount = source.length();
        return new FileInputStream(source);
    }

    @Override
    OutputStream openTarget() throws Exception {
        File folder = destination.getParentFile();
        if (folder != null && !folder.isDirectory()) folder.mkdirs();
        return new FileOutputStream(destination);
    }

    @Override
    TaskSnapshot snapshot() {
        return new TaskSnapshot(bytesTransferred, totalByteCount);
    }

    /** Stand-in for FileDownloadTask.TaskSnapshot. */
    public static class TaskSnapshot {

        private final long bytesTransferred;
        private final long totalByteCount;

        /**
         * Only byte counts are kept; the real snapshot also gives its task, storage reference and
         * error.
         */
        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }
}
