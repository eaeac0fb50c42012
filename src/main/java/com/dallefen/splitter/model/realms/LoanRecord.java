/*
 * A Realm row with a loan's id, group id and amount; the values are set only by the full
 * constructor, as there are no setters.
 */
package com.dallefen.splitter.model.realms;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/** A loan within a group, kept until it has been sent. */
public class LoanRecord extends RealmObject {

    /**
     * The primary key, so there is one row per loan id.
     */
    @PrimaryKey
    private String id;
    private String groupId;
    private double amount;

    public LoanRecord() {
    }

    public LoanRecord(String id, String groupId, double amount) {
        this.id = id;
        this.groupId = groupId;
        this.amount = amount;
    }

    public String getId() {
        return id;
    }

    public String getGroupId() {
        return groupId;
    }

    public double getAmount() {
        return amount;
    }
}
