package com.google.firebase.storage;

/** Stand-in for com.google.firebase.storage.OnProgressListener (firebase-storage). */
public interface OnProgressListener<ProgressT> {

    void onProgress(ProgressT snapshot);
}
