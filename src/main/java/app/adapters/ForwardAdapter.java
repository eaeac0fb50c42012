/*
 * Lists users, groups and broadcasts to pick recipients, in a list whose rows show a name, a
 * status line and an avatar. Tapping a row toggles the user in `selectedUsers`, a list shared with
 * the caller. Each change is reported to the hosting `ForwardActivity` (the context, cast in both
 * constructors) and to an optional `ForwardListener`. With an exclusion list (first constructor),
 * users already in it, and non-group users whose app version is not supported, show a status text
 * instead of their club and cannot be toggled. Avatars first load from the stored thumbnail, then
 * from a `FirebaseHelper` sync unless the adapter is in broadcast mode; the view tag keeps late
 * results off recycled rows.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.devlomi.hidely.hidelyviews.HidelyImageView;
import com.dallefen.friends.R;
import com.dallefen.splitter.activities.ForwardActivity;
import com.dallefen.splitter.model.realms.User;
import com.dallefen.splitter.utils.Base64Utils;
import com.dallefen.splitter.utils.FirebaseHelper;
import com.dallefen.splitter.utils.VersionUtils;
import com.google.android.material.snackbar.Snackbar;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

import java.util.List;

public class ForwardAdapter extends RealmRecyclerViewAdapter<User, RecyclerView.ViewHolder> {

    /**
     * Shared with the caller and changed here only by `selectUser` and `deselectUser`.
     */
    List<User> selectedUsers;
    /**
     * Null when the second constructor is used, which also leaves the exclusion checks off.
     */
    List<User> excludedUsers;
    ForwardListener listener;
    private Context context;
    private List<User> users;
    /**
     * True exactly when an exclusion list was given, so `toggleUser` tests it before touching
     * `excludedUsers`.
     */
    private boolean hasPreselection = false;
    /**
     * Chooses the "already added to broadcast" text over the group one, and turns off the
     * thumbnail sync in `loadAvatar`.
     */
    private boolean broadcastMode = false;

    ForwardActivity activity;

    public ForwardAdapter(@Nullable OrderedRealmCollection<User> data, List<User> selectedUsers, List<User> excludedUsers, boolean broadcastMode, boolean autoUpdate, Context context, ForwardListener listener) {
        super(data, autoUpdate);
        this.users = data;
        this.context = context;
        this.listener = listener;
        this.selectedUsers = selectedUsers;
        this.excludedUsers = excludedUsers;
        this.broadcastMode = broadcastMode;
        this.hasPreselection = excludedUsers != null;
        // A context that is not a `ForwardActivity` fails here with a `ClassCastException`.
        activity = (ForwardActivity) context;
    }

    /**
     * No exclusion list is given: `hasPreselection` and `broadcastMode` stay false, so every user
     * who is not blocked can be toggled.
     */
    public ForwardAdapter(@Nullable OrderedRealmCollection<User> data, List<User> selectedUsers, boolean autoUpdate, Context context, ForwardListener listener) {
        super(data, autoUpdate);
        this.users = data;
        this.context = context;
        this.selectedUsers = selectedUsers;
        this.listener = listener;
        activity = (ForwardActivity) context;
    }

    /**
     * The user is added before `refreshSelection` runs, so the activity already sees the new list.
     */
    private void selectUser(User user) {
        selectedUsers.add(user);
        activity.refreshSelection();
        if (listener != null)
            listener.onSelectionChanged(user, true);

    }

    private void loadAvatar(User user, final ImageView avatar) {
        // The row may be recycled: the earlier user's load is dropped and the placeholder shows
        // unless this user's picture loads. The tag tells a late thumbnail which user the row
        // now shows.
        Glide.with(context).clear(avatar);
        // Cleared to an empty image, not the default avatar, and it stays empty for a null user or
        // uid.
        avatar.setImageDrawable(null);
        avatar.setTag(user);
        if (user == null)
            return;
        if (user.getUid() == null)
            return;


        // Broadcasts get a fixed icon instead of a thumbnail.
        if (user.isBroadcastBool()) {

            avatar.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_broadcast_with_bg));
        } else {
            if (user.getThumbImg() != null) {

                byte decodedString[] = Base64Utils.decode(user.getThumbImg());
                Glide.with(context)
                        .asBitmap()
                        .load(decodedString)
                        .into(avatar);
            }
        }

        // This depends on the adapter's mode, not the user's type, so outside broadcast mode a
        // sync is also requested for broadcast entries.
        if (!broadcastMode)
            FirebaseHelper.syncThumbImage(user, new FirebaseHelper.ThumbCallback() {
                @Override
                public void onThumbReceived(String thumb) {
                    // The row shows another user by now: the thumbnail is not its own.
                    if (avatar.getTag() != user)
                        return;
                    // A decode or load failure is only logged, and the image already shown stays.
                    try {


                        byte[] decodedString = Base64Utils.decode(thumb);

                        Glide.with(context)
                                .asBitmap()
                                .load(decodedString)
                                .into(avatar);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

    }


    /**
     * There are three cases. With an exclusion list, an excluded user does nothing. A non-group
     * user on an unsupported version also does nothing. Any other user flips between selected and
     * not selected. Group users always pass the version check.
     */
    private void toggleUser(User user, ForwardViewHolder holder) {

        if (hasPreselection && excludedUsers.contains(user)) {
            // Ignore
        } else if (hasPreselection && !user.isGroupBool() && !VersionUtils.isVersionSupported(user.getAppVer())) {
            // Not only disable user. Also skip all touch events
        } else {
            if (selectedUsers.contains(user)) {
                deselectUser(user);
                // Removing the last selected user tells the activity that the selection is now
                // empty.
                if (selectedUsers.isEmpty()) {
                    activity.onSelectionCleared();
                }
                holder.selectedIcon.a();
            } else {
                // This runs before `selectUser` adds the user, so at this point the activity still
                // sees the old list.
                activity.onUserSelected();
                holder.selectedIcon.b();
                selectUser(user);
            }
        }
    }


    private void bindClub(ForwardViewHolder holder, User user) {
        // A null club shows as empty text, so a recycled row does not keep another user's club.
        holder.statusView.setText(user.getClub() != null ? user.getClub() : "");
        // The typeface and colour are reset because excluded and old-version rows set bold italic
        // and a secondary colour.
        holder.statusView.setTypeface(Typeface.create(holder.statusView.getTypeface(), Typeface.NORMAL));
        holder.statusView.setTextColor(context.getResources().getColor(R.color.colorTextDesc));

    }


    private void deselectUser(User user) {
        selectedUsers.remove(user);
        activity.refreshSelection();
        if (listener != null)
            listener.onSelectionChanged(user, false);
    }


    public List<User> getSelectedUsers() {
        return selectedUsers;
    }

    @Override
    public int getItemCount() {

        // A null collection gives an empty list.
        return users == null ? 0 : users.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ForwardViewHolder viewHolder = (ForwardViewHolder) holder;
        final User user = users.get(position);

        viewHolder.nameView.setText(user.getUserName());


        /**
         * users that were already added to the group or broadcast, or that have an old app version,
         * get a status text instead of their club and can't be selected
         */


        if (excludedUsers != null) {
            // Exclude user
            if (excludedUsers.contains(user)) {
                // The same exclusion list serves both modes; only the text differs.
                if (broadcastMode) {
                    viewHolder.statusView.setText(R.string.user_already_added_to_broadcast);
                } else {
                    viewHolder.statusView.setText(R.string.user_already_added_to_group);
                }
                viewHolder.statusView.setTypeface(viewHolder.statusView.getTypeface(), Typeface.BOLD_ITALIC);
                viewHolder.statusView.setTextColor(context.getResources().getColor(R.color.colorsecondary_text));

            } else if (user.isGroupBool() || VersionUtils.isVersionSupported(user.getAppVer())) {
                // Display club
                bindClub(viewHolder, user);
            } else {
                viewHolder.statusView.setText(R.string.this_user_has_old_version);
                viewHolder.statusView.setTypeface(viewHolder.statusView.getTypeface(), Typeface.BOLD_ITALIC);
                viewHolder.statusView.setTextColor(context.getResources().getColor(R.color.colorsecondary_text));
            }
        } else {
            // Display club
            bindClub(viewHolder, user);
        }


        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocked users show a snackbar and are never toggled, whatever the exclusion
                // rules say.
                if (user.isBlocked()) {
                    Snackbar.make(activity.findViewById(android.R.id.content), R.string.user_is_blocked, Snackbar.LENGTH_SHORT).show();
                } else {
                    toggleUser(user, viewHolder);
                }
            }
        });


        // Set in both branches for recycled rows. INVISIBLE, unlike GONE, keeps the icon's space,
        // so the layout does not shift.
        if (selectedUsers.contains(user)) {
            viewHolder.selectedIcon.setVisibility(View.VISIBLE);
        } else
            viewHolder.selectedIcon.setVisibility(View.INVISIBLE);


        loadAvatar(user, viewHolder.avatar);


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_forward, parent, false);
        return new ForwardViewHolder(v);
    }


    /**
     * Called with true after a user is added and with false after one is removed.
     */
    public interface ForwardListener {
        void onSelectionChanged(User user, boolean isSelected);
    }

    class ForwardViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView statusView;
        HidelyImageView selectedIcon;
        private RelativeLayout container;
        private ImageView avatar;

        public ForwardViewHolder(View itemView) {
            super(itemView);
            this.container = itemView.findViewById(R.id.container_layout);
            this.avatar = itemView.findViewById(R.id.user_photo);
            this.nameView = itemView.findViewById(R.id.tv_name);
            this.statusView = itemView.findViewById(R.id.tv_status);
            this.selectedIcon = itemView.findViewById(R.id.img_selected);
        }
    }
}
