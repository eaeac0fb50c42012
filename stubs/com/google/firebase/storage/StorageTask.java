package com.google.firebase.storage;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.StandIn;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Stand-in for com.google.firebase.storage.StorageTask (firebase-storage): a Task (play-services
 * Tasks, delegated to a TaskCompletionSource) that copies bytes in chunks on the main thread, reports
 * progress after each chunk, and can be cancelled between chunks (failing with ERROR_CANCELED).
 */
public abstract class StorageTask<ResultT> extends Task<ResultT> {

    private static final int CHUNK_SIZE = 64 * 1024;

    private final TaskCompletionSource<ResultT> source = new TaskCompletionSource<>();
    private final List<OnProgressListener<? super ResultT>> progressListeners = new ArrayList<>();
    private InputStream input;
    private OutputStream output;
    private boolean canceled;
    long bytesTransferred;
    long totalByteCount = -1;

    StorageTask() {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (isComplete()) return;
                try {
                    if (input == null) {
                        input = openSource();
                        output = openTarget();
                    }
                    byte[] buffer = new byte[CHUNK_SIZE];
                    int read = input.read(buffer);
                    if (read >= 0) {
                        output.write(buffer, 0, read);
                        bytesTransferred += read;
                        for (OnProgressListener<? super ResultT> listener : new ArrayList<>(progressListeners))
                            listener.onProgress(snapshot());
                        StandIn.post(this);
                        return;
                    }
                    close();
                    finish();
                    source.trySetResult(snapshot());
                } catch (Exception e) {
                    close();
                    discard();
                    source.trySetException(e instanceof StorageException ? e
                            : new StorageException(StorageException.ERROR_UNKNOWN, "An unknown error occurred, please check the HTTP result code and inner exception for server response.", e));
                }
            }
        });
    }

    abstract InputStream openSource() throws Exception;

    abstract OutputStream openTarget() throws Exception;

    abstract ResultT snapshot();

    /** Called once every byte is copied. */
    void finish() throws IOException {
    }

    /** Called when the copy fails or is cancelled. */
    void discard() {
    }

    private void close() {
        try {
            if (input != null) input.close();
            if (output != null) output.close();
        } catch (IOException ignored) {
            // nothing more to do with a closed copy
        }
    }

    public boolean cancel() {
        if (isComplete()) return false;
        canceled = true;
        close();
        discard();
        source.trySetException(new StorageException(StorageException.ERROR_CANCELED, "The operation was cancelled.", null));
        return true;
    }

    /**
     * Only this plain overload exists, and listeners are always called on the main thread; the
     * library also has Executor and Activity overloads, plus pause() and resume().
     */
    public StorageTask<ResultT> addOnProgressListener(OnProgressListener<? super ResultT> listener) {
        progressListeners.add(listener);
        return this;
    }

    /**
     * Only the listener methods and the getters are overridden. Continuation methods such as
     * continueWith keep Task's defaults, which throw UnsupportedOperationException, whereas the
     * library's StorageTask supports them.
     */
    @Override
    public StorageTask<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener) {
        source.getTask().addOnCompleteListener(listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener) {
        source.getTask().addOnSuccessListener(listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnSuccessListener(Executor executor, OnSuccessListener<? super ResultT> listener) {
        source.getTask().addOnSuccessListener(executor, listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnSuccessListener(Activity activity, OnSuccessListener<? super ResultT> listener) {
        source.getTask().addOnSuccessListener(activity, listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnFailureListener(OnFailureListener listener) {
        source.getTask().addOnFailureListener(listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnFailureListener(Executor executor, OnFailureListener listener) {
        source.getTask().addOnFailureListener(executor, listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnFailureListener(Activity activity, OnFailureListener listener) {
        source.getTask().addOnFailureListener(activity, listener);
        return this;
    }

    @Override
    public boolean isComplete() {
        return source.getTask().isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return source.getTask().isSuccessful();
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public ResultT getResult() {
        return source.getTask().getResult();
    }

    @Override
    public <X extends Throwable> ResultT getResult(Class<X> exceptionType) throws X {
        return source.getTask().getResult(exceptionType);
    }

    @Override
    public Exception getException() {
        return source.getTask().getException();
    }
}
