package com.dallefen.splitter.model.realms;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/** The signed-in user's uid and id token, stored once on this device. */
public class UserEntry extends RealmObject {

    @PrimaryKey
    private String uid;
    private String token;

    public UserEntry() {
    }

    public UserEntry(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    public String getUid() {
        return uid;
    }
}
