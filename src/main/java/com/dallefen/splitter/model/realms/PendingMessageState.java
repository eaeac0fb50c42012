package com.dallefen.splitter.model.realms;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A message state this user could not write to the database yet, kept for a later retry: a
 * message stat (0 = none) and/or a voice message marked as heard.
 */
public class PendingMessageState extends RealmObject {

    @PrimaryKey
    private String messageId;
    private String myUid;
    private int stat;
    private boolean voiceSeen;

    public PendingMessageState() {
    }

    public PendingMessageState(String messageId, String myUid) {
        this.messageId = messageId;
        this.myUid = myUid;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getMyUid() {
        return myUid;
    }

    public int getStat() {
        return stat;
    }

    public void setStat(int stat) {
        this.stat = stat;
    }

    public boolean isVoiceSeen() {
        return voiceSeen;
    }

    public void setVoiceSeen(boolean voiceSeen) {
        this.voiceSeen = voiceSeen;
    }
}
