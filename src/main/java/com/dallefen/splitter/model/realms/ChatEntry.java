package com.dallefen.splitter.model.realms;

import com.dallefen.splitter.utils.TimeFormatter;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/** A row of the chat list: the chat with a user, group or broadcast (chatId = its uid). */
public class ChatEntry extends RealmObject {

    @PrimaryKey
    private String chatId;
    private User user;
    private ChatMessage lastMessage;
    private long lastMessageTimestamp;
    private int unreadCount;
    private boolean muted;

    public ChatEntry() {
    }

    public ChatEntry(String chatId, User user) {
        this.chatId = chatId;
        this.user = user;
    }

    public String getChatId() {
        return chatId;
    }

    public User getUser() {
        return user;
    }

    public ChatMessage getLastMessage() {
        return lastMessage;
    }

    /** makes the message the chat's last one; its time orders the chat list */
    public void setLastMessage(ChatMessage lastMessage) {
        this.lastMessage = lastMessage;
        this.lastMessageTimestamp = lastMessage != null && lastMessage.getTimestamp() != null
                ? Long.parseLong(lastMessage.getTimestamp()) : 0;
    }

    /** the time of the last message as shown in the chat list, "" without one */
    public String getLastMessageTime() {
        return lastMessageTimestamp == 0 ? "" : TimeFormatter.formatTimestamp(lastMessageTimestamp).toString();
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }
}
