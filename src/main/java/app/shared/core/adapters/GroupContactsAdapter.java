package app.shared.core.adapters;

import android.content.Context;

import androidx.annotation.Nullable;

import com.dallefen.splitter.model.realms.User;

import app.adapters.ForwardAdapter;

import io.realm.OrderedRealmCollection;

import java.util.List;

/**
 * Contacts of the new-group picker: the forward list with its exclusion and version rules.
 */
public class GroupContactsAdapter extends ForwardAdapter {

    public GroupContactsAdapter(@Nullable OrderedRealmCollection<User> data, List<User> selectedUsers, List<User> excludedUsers, boolean isBroadcast, boolean autoUpdate, Context context, ForwardListener listener) {
        super(data, selectedUsers, excludedUsers, isBroadcast, autoUpdate, context, listener);
    }
}
