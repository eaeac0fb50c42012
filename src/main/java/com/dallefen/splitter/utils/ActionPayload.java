/*
 * Carries the fields of one queued action and flattens them into a PersistableBundle. Callers
 * create a Builder with the record id, chain the setters they need, call build, then call
 * toBundle; the payload cannot change once built. In the bundle the action type and id keys are
 * always written, while the other fields appear only when set, so a reader must treat an absent
 * key as unset. A GroupEvent is stored as a nested bundle of its own.
 */
package com.dallefen.splitter.utils;

import android.os.Build;
import android.os.PersistableBundle;

import androidx.annotation.RequiresApi;

import com.dallefen.splitter.model.realms.GroupEvent;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class ActionPayload {
    /**
     * Stays null if setActionType was never called, and toBundle then writes a null string under
     * "action-type".
     */
    private final String actionType;
    private final String recordId;
    private final String messageId;
    private final String myUid;
    private final int stat;
    private final String groupId;
    private final GroupEvent groupEvent;
    private final String chatId;

    private ActionPayload(Builder builder){
        this.actionType = builder.actionType;
        this.messageId = builder.messageId;
        this.myUid = builder.myUid;
        this.stat = builder.stat;
        this.groupId = builder.groupId;
        this.groupEvent = builder.groupEvent;
        this.recordId = builder.recordId;
        this.chatId = builder.chatId;

    }

    /**
     * The nested bundle holds only the context start, event type and context end of the event; no
     * other GroupEvent data is carried.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private PersistableBundle groupEventToBundle(GroupEvent groupEvent){
        PersistableBundle bundle = new PersistableBundle();
        bundle.putString("extra-context-start", groupEvent.getContextStart());
        bundle.putInt("extra-event-type", groupEvent.getEventType());
        bundle.putString("extra-context-end", groupEvent.getContextEnd());
        return bundle;
    }

    /**
     * Example: Builder("r1").setStat(2).build().toBundle() yields exactly the keys action-type
     * (null), id and stat.
     */
    public PersistableBundle toBundle(){

        PersistableBundle bundle = new PersistableBundle();

        bundle.putString("action-type", actionType);
        bundle.putString("id", recordId);

        if(messageId != null) bundle.putString("messageId", messageId);
        if(myUid != null) bundle.putString("my_uid", myUid);
        // Zero doubles as "unset" here, so a stat of 0 cannot be told apart from no stat and
        // leaves the key out.
        if(stat != 0) bundle.putInt("stat", stat);
        if(groupId != null) bundle.putString("extra-group-id", groupId);
        if(groupEvent != null) bundle.putPersistableBundle("extra-group-event", groupEventToBundle(groupEvent));
        if(chatId != null) bundle.putString("extra-chat-id", chatId);

        return bundle;
    }

    public static class Builder {
        private String actionType;
        private final String recordId;
        private String messageId;
        private String myUid;
        private int stat;
        private String groupId;
        private GroupEvent groupEvent;
        private String chatId;

        /**
         * recordId is the only value fixed at construction; every other field stays null or 0
         * until its setter runs.
         */
        public Builder(String recordId){
            this.recordId = recordId;
        }

        public Builder setStat(int stat) {
            this.stat = stat;
            return this;
        }

        public Builder setGroupEvent(GroupEvent groupEvent) {
            this.groupEvent = groupEvent;
            return this;
        }

        public Builder setActionType(String actionType) {
            this.actionType = actionType;
            return this;
        }

        /**
         * Each call creates a new payload from the builder's current values, so one builder can
         * produce several payloads.
         */
        public ActionPayload build(){
            return new ActionPayload(this);
        }

        public Builder setChatId(String chatId) {
            this.chatId = chatId;
            return this;
        }

        public Builder setGroupId(String groupId) {
            this.groupId = groupId;
            return this;
        }

        public Builder setMessageId(String messageId) {
            this.messageId = messageId;
            return this;
        }

        public Builder setMyUid(String myUid) {
            this.myUid = myUid;
            return this;
        }
    }
}
