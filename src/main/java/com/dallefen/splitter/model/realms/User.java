/*
 * Holds a chat partner's profile as a Realm row whose private fields are reached only through
 * getters and setters, so database records can fill it by bean rules. groupBool and broadcastBool
 * mark what kind of partner it is, and group or broadcast holds the member list. Identity rests on
 * uid alone, so lists and hash-based sets treat two copies with the same uid as one user, whatever
 * their other fields hold.
 */
package com.dallefen.splitter.model.realms;

import java.io.Serializable;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A contact, group or broadcast the user can chat with, keyed by its uid. Also read from the
 * users/&lt;uid&gt; record of the database (photo, thumbImg, phone, club, ver), so it keeps bean
 * getters and setters. Two users are equal when their uids are.
 */
public class User extends RealmObject implements Serializable {

    @PrimaryKey
    private String uid;
    private String userName;
    private String phone;
    private String photo;
    private String thumbImg;
    private String userLocalPhoto;
    /* the app version the user's device wrote to its record ("ver") */
    private String ver;
    private String club;
    private boolean blocked;
    private boolean groupBool;
    private boolean broadcastBool;
    private boolean storedInContacts;
    private RealmGroup group;
    private RealmGroup broadcast;

    /**
     * The public no-argument constructor is required by Realm and by bean mapping; the fields are
     * then filled through the setters.
     */
    public User() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getThumbImg() {
        return thumbImg;
    }

    public void setThumbImg(String thumbImg) {
        this.thumbImg = thumbImg;
    }

    public String getUserLocalPhoto() {
        return userLocalPhoto;
    }

    public void setUserLocalPhoto(String userLocalPhoto) {
        this.userLocalPhoto = userLocalPhoto;
    }

    /**
     * The accessors use the name appVer for the field ver.
     */
    public String getAppVer() {
        return ver;
    }

    public void setAppVer(String ver) {
        this.ver = ver;
    }

    public String getClub() {
        return club;
    }

    public void setClub(String club) {
        this.club = club;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public boolean isGroupBool() {
        return groupBool;
    }

    public void setGroupBool(boolean groupBool) {
        this.groupBool = groupBool;
    }

    public boolean isBroadcastBool() {
        return broadcastBool;
    }

    public void setBroadcastBool(boolean broadcastBool) {
        this.broadcastBool = broadcastBool;
    }

    public boolean isStoredInContacts() {
        return storedInContacts;
    }

    public void setStoredInContacts(boolean storedInContacts) {
        this.storedInContacts = storedInContacts;
    }

    public RealmGroup getGroup() {
        return group;
    }

    public void setGroup(RealmGroup group) {
        this.group = group;
    }

    public RealmGroup getBroadcast() {
        return broadcast;
    }

    public void setBroadcast(RealmGroup broadcast) {
        this.broadcast = broadcast;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof User)) return false;
        // With a null uid, the user is unequal to every other object, even another user whose uid
        // is null; only the same reference matches, through the first check.
        return uid != null && uid.equals(((User) o).uid);
    }

    @Override
    public int hashCode() {
        // Every user with a null uid hashes to 0, and equal uids give equal hashes, which keeps
        // hashCode consistent with equals.
        return uid != null ? uid.hashCode() : 0;
    }
}
