package com.dallefen.splitter.model.realms;

import java.io.Serializable;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The members of a group or of a broadcast list (User.getGroup(), User.getBroadcast()), keyed by
 * the group's or broadcast's uid.
 */
public class RealmGroup extends RealmObject implements Serializable {

    @PrimaryKey
    private String groupId;
    private String createdBy;
    private RealmList<User> users = new RealmList<>();
    private boolean active = true;

    public RealmGroup() {
    }

    public RealmGroup(String groupId, String createdBy, RealmList<User> users) {
        this.groupId = groupId;
        this.createdBy = createdBy;
        this.users = users;
    }

    public String getGroupId() {
        return groupId;
    }

    /** uid of the user who created the group */
    public String getCreatedBy() {
        return createdBy;
    }

    public RealmList<User> getUsers() {
        return users;
    }

    /** the members shown as the group's participants: the same list as getUsers() */
    public RealmList<User> getParticipants() {
        return users;
    }

    /** false once the current user has left the group or was removed from it */
    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
