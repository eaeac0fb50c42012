package com.google.firebase.storage;

import android.app.Application;
import android.net.Uri;

import com.google.firebase.StandIn;

import java.io.File;

/**
 * Stand-in for com.google.firebase.storage.FirebaseStorage (firebase-storage): objects are files in
 * a folder of the app (getFolder(): files/firebase-storage, one file per object path).
 */
public class FirebaseStorage {

    private static final FirebaseStorage instance = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return instance;
    }

    /** The folder holding the stored objects; an object "a/b.jpg" is the file a/b.jpg in it. */
    public static File getFolder() {
        return new File(StandIn.app().getFilesDir(), "firebase-storage");
    }

    String bucket() {
        Application app = StandIn.app();
        return (app == null ? "stand-in" : app.getPackageName()) + ".appspot.com";
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    /** Takes gs://bucket/path and the download URLs this stand-in gives (file: URIs into its folder). */
    public StorageReference getReferenceFromUrl(String fullUrl) {
        Uri uri = Uri.parse(fullUrl);
        if ("gs".equals(uri.getScheme()) && bucket().equals(uri.getAuthority()) && uri.getPath() != null)
            return getReference().child(uri.getPath());
        String folder = getFolder().getPath() + "/";
        if ("file".equals(uri.getScheme()) && uri.getPath() != null && uri.getPath().startsWith(folder))
            return getReference().child(uri.getPath().substring(folder.length()));
        throw new IllegalArgumentException("The storage Uri could not be parsed.");
    }
}
