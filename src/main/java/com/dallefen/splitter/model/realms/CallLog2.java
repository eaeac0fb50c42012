/*
 * A Realm record for one entry in the local call history. The constructor fills every field except
 * duration, which is set later through setDuration.
 */
package com.dallefen.splitter.model.realms;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A call in the local call log, keyed by the call (channel) id. type: 1 made, 2 received and
 * answered, 4 incoming (rung), any other missed.
 */
public class CallLog2 extends RealmObject {

    /**
     * The call id is unique per entry; two logs cannot share it.
     */
    @PrimaryKey
    private String callId;
    private User user;
    private int type;
    private long timestamp;
    private String phone;
    /**
     * Boxed so a record can be stored without the flag; isVideo treats null as false.
     */
    private Boolean video;
    /* seconds */
    private int duration;

    public CallLog2() {
    }

    public CallLog2(String callId, User user, int type, long timestamp, String phone, Boolean isVideo) {
        this.callId = callId;
        this.user = user;
        this.type = type;
        this.timestamp = timestamp;
        this.phone = phone;
        this.video = isVideo;
    }

    public String getCallId() {
        return callId;
    }

    public User getUser() {
        return user;
    }

    public int getType() {
        return type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getPhone() {
        return phone;
    }

    public boolean isVideo() {
        return video != null && video;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
