package com.dallefen.splitter.utils;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

/** The database locations of statuses and call channels, and the storage root. */
public class FirebaseRefs {

    /* channels/<channelId>/<uid>: the users in a call */
    public static final DatabaseReference channelsRef = FirebaseDatabase.getInstance().getReference("channels");
    public static final StorageReference storageRef = FirebaseStorage.getInstance().getReference();

    /** statuses/images, statuses/videos or statuses/texts for type 1, 2 or 3 */
    public static DatabaseReference getStatusRef(int type) {
        String node = type == 1 ? "images" : type == 2 ? "videos" : "texts";
        return FirebaseDatabase.getInstance().getReference("statuses").child(node);
    }
}
