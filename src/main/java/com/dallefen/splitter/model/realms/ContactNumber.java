package com.dallefen.splitter.model.realms;

import io.realm.RealmObject;

/** One phone number of a shared contact. */
public class ContactNumber extends RealmObject {

    private String number;

    public ContactNumber() {
    }

    public ContactNumber(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
