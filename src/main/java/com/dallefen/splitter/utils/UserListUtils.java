package com.dallefen.splitter.utils;

import com.dallefen.splitter.model.realms.User;

import java.util.List;

/** Lookups in lists of users. */
public class UserListUtils {

    /** the position of the user with the uid, -1 when absent */
    public static int indexOf(String uid, List<User> users) {
        for (int i = 0; i < users.size(); i++) {
            if (uid != null && uid.equals(users.get(i).getUid())) return i;
        }
        return -1;
    }
}
