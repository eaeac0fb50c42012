package com.google.firebase.storage;

import android.net.Uri;

import com.google.firebase.StandIn;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for com.google.firebase.storage.UploadTask (firebase-storage): copies the file into the
 * stand-in's storage folder (FirebaseStorage.getFolder()) at the reference's path; the object
 * appears only once the whole file is copied.
 */
public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    private final StorageReference reference;
    private final Uri file;
    private File partial;

    UploadTask(StorageReference reference, Uri file) {
        this.reference = reference;
        this.file = file;
    }

    @Override
    InputStream openSource() throws Exception {
        if ("file".equals(file.getScheme())) {
            File source = new File(file.getPath());
            InputStream input = new FileInputStream(source);
            totalByteCount = source.length();
            return input;
        }
        InputStream input = StandIn.app().getContentResolver().openInputStream(file);
        if (input == null) throw new IOException("Cannot read " + file);
        return input;
    }

    @Override
    OutputStream openTarget() throws Exception {
        partial = File.createTempFile("upload", null, StandIn.app().getCacheDir());
        return new FileOutputStream(partial);
    }

    @Override
    void finish() throws IOException {
        File target = reference.localFile();
        File folder = target.getParentFile();
        if (folder != null && !folder.isDirectory() && !folder.mkdirs())
            throw new IOException("Cannot create " + folder);
        if (target.exists() && !target.delete() || !partial.renameTo(target))
            throw new IOException("Cannot store " + target);
    }

    @Override
    void discard() {
        if (partial != null && partial.exists() && !partial.delete()) partial.deleteOnExit();
    }

    @Override
    TaskSnapshot snapshot() {
        return new TaskSnapshot(bytesTransferred, totalByteCount, reference);
    }

    /** Stand-in for UploadTask.TaskSnapshot. */
    public static class TaskSnapshot {

        /**
         * The snapshot keeps only the byte counts and the reference. The library's snapshot also
         * offers getMetadata() and getUploadSessionUri().
         */
        private final long bytesTransferred;
        private final long totalByteCount;
        private final StorageReference storage;

        TaskSnapshot(long bytesTransferred, long totalByteCount, StorageReference storage) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
            this.storage = storage;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }

        public StorageReference getStorage() {
            return storage;
        }
    }
}
