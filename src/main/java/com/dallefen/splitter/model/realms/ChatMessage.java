package com.dallefen.splitter.model.realms;

import com.dallefen.splitter.model.types.MessageTypes;

import java.util.HashMap;
import java.util.Map;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One message of a chat. A group or broadcast message is kept once per chat it was sent to, so a
 * message is keyed by its chat and its id together.
 * messageStat: 0 pending, 1 sent, 2 received, 3 read. status (the media transfer): 0 none,
 * 1 transferring, 2 done, 3 failed, 4 cancelled.
 */
public class ChatMessage extends RealmObject {

    @PrimaryKey
    private String id;
    private String messageId;
    private String chatId;
    private String fromId;
    private String recipientId;
    /* uid of the user under whose messages the record is written */
    private String ownerId;
    private int type;
    private String content;
    /* milliseconds since the epoch, as text */
    private String timestamp;
    private int messageStat;
    private int status;
    private String localPath;
    /* Base64 preview of the media (a video's first frame) */
    private String thumb;
    private String mediaDuration;
    private boolean voiceMessageSeen;
    private boolean group;
    private String groupId;
    private String groupName;
    /* the group member this copy of a group message belongs to */
    private String memberId;
    private boolean compressed;

    public ChatMessage() {
    }

    public ChatMessage(String messageId, String chatId, String fromId, String recipientId, int type, String content, String timestamp) {
        this.messageId = messageId;
        this.chatId = chatId;
        this.id = chatId + "/" + messageId;
        this.fromId = fromId;
        this.recipientId = recipientId;
        this.ownerId = fromId;
        this.type = type;
        this.content = content;
        this.timestamp = timestamp;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getChatId() {
        return chatId;
    }

    public String getFromId() {
        return fromId;
    }

    public String getRecipientId() {
        return recipientId;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public int getMessageStat() {
        return messageStat;
    }

    public void setMessageStat(int messageStat) {
        this.messageStat = messageStat;
    }

    /** the media transfer status */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getDurationText() {
        return mediaDuration != null ? mediaDuration : "";
    }

    public void setMediaDuration(String mediaDuration) {
        this.mediaDuration = mediaDuration;
    }

    public boolean isVoiceMessageSeen() {
        return voiceMessageSeen;
    }

    public void setVoiceMessageSeen(boolean voiceMessageSeen) {
        this.voiceMessageSeen = voiceMessageSeen;
    }

    public boolean isGroup() {
        return group;
    }

    public boolean isGroupMessage() {
        return group;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    /** marks this as a message of the group (or broadcast) groupId, kept in the chat of memberId */
    public void setGroup(String groupId, String groupName, String memberId) {
        this.group = true;
        this.groupId = groupId;
        this.groupName = groupName;
        this.memberId = memberId;
    }

    public String getMemberId() {
        return memberId;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    public boolean isTextMessage() {
        return MessageTypes.isText(type);
    }

    public boolean isVoiceMessage() {
        return MessageTypes.isVoice(type);
    }

    /** sent by this user (a message this user deleted included) */
    public boolean isOwnMessage() {
        return MessageTypes.isOutgoingMedia(type) || type == MessageTypes.SENT_DELETED_MESSAGE;
    }

    /** only text can be edited */
    public boolean isEditable() {
        return MessageTypes.isText(type);
    }

    /** a media transfer is running */
    public boolean isPending() {
        return status == 1;
    }

    /** 0 while the message has not reached the server yet, else 1 */
    public int getSyncState() {
        return messageStat == 0 ? 0 : 1;
    }

    /** the record written to the database under the message id */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("messageId", messageId);
        map.put("type", type);
        map.put("content", content);
        map.put("fromId", fromId);
        map.put("toId", recipientId);
        map.put("timestamp", timestamp);
        if (thumb != null) map.put("thumb", thumb);
        if (mediaDuration != null) map.put("mediaDuration", mediaDuration);
        if (group) {
            map.put("groupId", groupId);
            map.put("groupName", groupName);
        }
        return map;
    }
}
