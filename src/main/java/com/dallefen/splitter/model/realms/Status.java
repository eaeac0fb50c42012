/*
 * Stores one status as a Realm row and turns it into the map that is written to the database. The
 * three constructors chain: the shortest sets identity, time, text and type; the next adds
 * content, copies it into thumbImg and sets a local path; the longest adds the video duration.
 * After construction, setters exist only for content, localPath, seen and seenCount.
 */
package com.dallefen.splitter.model.realms;

import com.dallefen.splitter.model.TextStatus;
import com.dallefen.splitter.utils.DurationFormatter;

import java.util.HashMap;
import java.util.Map;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A status (story) of a user. type: 1 image, 2 video, 3 text. Media statuses hold in content the
 * Base64 preview until the upload replaces it with the file's location; the preview stays in
 * thumbImg.
 */
public class Status extends RealmObject {

    @PrimaryKey
    private String statusId;
    private String userId;
    private long timestamp;
    private int type;
    private String content;
    private String thumbImg;
    private String localPath;
    private TextStatus textStatus;
    /* video length in milliseconds */
    private long duration;
    private boolean seen;
    private int seenCount;

    /**
     * The no-argument constructor is the one Realm needs to build rows.
     */
    public Status() {
    }

    public Status(String statusId, String userId, long timestamp, TextStatus textStatus, int type) {
        this.statusId = statusId;
        this.userId = userId;
        this.timestamp = timestamp;
        this.textStatus = textStatus;
        this.type = type;
    }

    public Status(String statusId, String userId, long timestamp, String content, TextStatus textStatus, String localPath, int type) {
        this(statusId, userId, timestamp, textStatus, type);
        this.content = content;
        // thumbImg starts as the same string as content, so it still holds the preview after
        // setContent later replaces content.
        this.thumbImg = content;
        this.localPath = localPath;
    }

    public Status(String statusId, String userId, long timestamp, String content, TextStatus textStatus, String localPath, int type, long duration) {
        this(statusId, userId, timestamp, content, textStatus, localPath, type);
        this.duration = duration;
    }

    public String getStatusId() {
        return statusId;
    }

    public String getUserId() {
        return userId;
    }

    public long getTimestamp() {
        return timestamp;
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

    public String getThumbImg() {
        return thumbImg;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public TextStatus getTextStatus() {
        return textStatus;
    }

    public long getDuration() {
        return duration;
    }

    /** the video length as VideoFragment shows it, e.g. "00:30" */
    public String getDurationText() {
        // duration is in milliseconds and is narrowed to int before formatting, which holds
        // lengths up to about 24 days.
        return DurationFormatter.format((int) duration);
    }

    public boolean isSeen() {
        return seen;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    /** how many users viewed this (own) status */
    public int getSeenCount() {
        return seenCount;
    }

    public void setSeenCount(int seenCount) {
        this.seenCount = seenCount;
    }

    /** the record written under statuses/&lt;type&gt;/&lt;statusId&gt; */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("statusId", statusId);
        map.put("userId", userId);
        map.put("timestamp", timestamp);
        map.put("type", type);
        // A text status writes its text and background colour instead of content; a type 3 status
        // whose textStatus is null falls to the media branch instead.
        if (type == 3 && textStatus != null) {
            map.put("text", textStatus.getText());
            map.put("backgroundColor", textStatus.getBackgroundColor());
        } else {
            map.put("content", content);
            map.put("thumbImg", thumbImg);
            // Only videos carry a duration: a type 2 status gives seven keys, including duration
            // (for example 30000), while a type 1 image gives six.
            if (type == 2) map.put("duration", duration);
        }
        return map;
    }
}
