package com.dallefen.splitter.model.realms;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.dallefen.friends.R;
import com.dallefen.splitter.model.types.MessageTypes;
import com.dallefen.splitter.utils.DataRepository;
import com.dallefen.splitter.utils.FirebaseHelper;
import com.dallefen.splitter.utils.MyApp;

import java.util.List;
import java.util.UUID;

/**
 * A change in a group: contextStart did eventType (1 created the group, 2 added, 3 removed,
 * 4 left) to contextEnd. Each context is a uid or a name. Kept in the group's chat as a message of
 * type 9999 whose content encodes the event.
 */
public class GroupEvent implements Parcelable {

    private String contextStart;
    private int eventType;
    private String contextEnd;

    public GroupEvent(String contextStart, int eventType, String contextEnd) {
        this.contextStart = contextStart;
        this.eventType = eventType;
        this.contextEnd = contextEnd;
    }

    protected GroupEvent(Parcel in) {
        contextStart = in.readString();
        eventType = in.readInt();
        contextEnd = in.readString();
    }

    public String getContextStart() {
        return contextStart;
    }

    public int getEventType() {
        return eventType;
    }

    public String getContextEnd() {
        return contextEnd;
    }

    /**
     * Stores this event as the last message of the group's chat; messageId may be null for a new
     * id.
     */
    public void createGroupEvent(User group, String messageId) {
        String id = messageId != null ? messageId : UUID.randomUUID().toString();
        String content = eventType + ":" + Uri.encode(contextStart) + ":" + Uri.encode(contextEnd);
        ChatMessage message = new ChatMessage(id, group.getUid(), FirebaseHelper.getCurrentUid(), group.getUid(),
                MessageTypes.GROUP_EVENT, content, String.valueOf(System.currentTimeMillis()));
        message.setMessageStat(1);
        DataRepository.getInstance().saveMessage(message);
    }

    /** the text of an event message; a context that is the uid of one of users shows as that user's name */
    public static CharSequence extractString(String content, List<User> users) {
        String[] parts = content.split(":", -1);
        if (parts.length != 3) return content;
        String start = nameOf(Uri.decode(parts[1]), users);
        String end = nameOf(Uri.decode(parts[2]), users);
        int format;
        switch (parts[0]) {
            case "1":
                format = R.string.group_event_created;
                break;
            case "2":
                format = R.string.group_event_added;
                break;
            case "3":
                format = R.string.group_event_removed;
                break;
            case "4":
                format = R.string.group_event_left;
                break;
            default:
                return start;
        }
        return MyApp.getAppContext().getString(format, start, end);
    }

    private static String nameOf(String context, List<User> users) {
        if (users != null) {
            for (User user : users) {
                if (user.getUid() != null && user.getUid().equals(context)) return user.getUserName();
            }
        }
        return context != null ? context : "";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contextStart);
        dest.writeInt(eventType);
        dest.writeString(contextEnd);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GroupEvent> CREATOR = new Creator<GroupEvent>() {
        @Override
        public GroupEvent createFromParcel(Parcel in) {
            return new GroupEvent(in);
        }

        @Override
        public GroupEvent[] newArray(int size) {
            return new GroupEvent[size];
        }
    };
}
