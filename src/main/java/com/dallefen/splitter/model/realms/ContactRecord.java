package com.dallefen.splitter.model.realms;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/** A contact sync still to be sent: type 2 is synced by phone number, any other by id. */
public class ContactRecord extends RealmObject {

    @PrimaryKey
    private String id;
    private int type;
    private String phone;

    public ContactRecord() {
    }

    public ContactRecord(String id, int type, String phone) {
        this.id = id;
        this.type = type;
        this.phone = phone;
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getPhone() {
        return phone;
    }
}
