package com.dallefen.splitter.model.realms;

import com.dallefen.splitter.job.StatusJob;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;

/** The statuses of one user, oldest first. */
public class UserStatuses extends RealmObject {

    @PrimaryKey
    private String userId;
    private RealmList<Status> statuses = new RealmList<>();
    private boolean areAllSeen;
    private long lastStatusTimestamp;

    public UserStatuses() {
    }

    public UserStatuses(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public RealmList<Status> getStatuses() {
        return statuses;
    }

    public boolean isAreAllSeen() {
        return areAllSeen;
    }

    /** recomputes the seen flag and the time of the latest status from the list */
    public void refresh() {
        boolean allSeen = true;
        long last = 0;
        for (Status status : statuses) {
            if (!status.isSeen()) allSeen = false;
            if (status.getTimestamp() > last) last = status.getTimestamp();
        }
        areAllSeen = allSeen;
        lastStatusTimestamp = last;
    }

    /** the statuses of the last 24 hours */
    public List<Status> getFilteredStatuses() {
        long since = System.currentTimeMillis() - StatusJob.STATUS_LIFETIME;
        List<Status> filtered = new ArrayList<>();
        for (Status status : statuses) {
            if (status.getTimestamp() > since) filtered.add(status);
        }
        return filtered;
    }

    /** the user's stored statuses, oldest first, following later writes */
    public RealmResults<Status> getMyStatuses() {
        return Realm.getDefaultInstance().where(Status.class).equalTo("userId", userId).sort("timestamp").findAll();
    }
}
