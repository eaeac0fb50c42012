package com.dallefen.splitter.model.realms;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/** A payment towards a loan, kept until it has been sent. */
public class PaymentRecord extends RealmObject {

    @PrimaryKey
    private String id;
    private String loanId;

    public PaymentRecord() {
    }

    public PaymentRecord(String id, String loanId) {
        this.id = id;
        this.loanId = loanId;
    }

    public String getId() {
        return id;
    }

    public String getLoanId() {
        return loanId;
    }
}
