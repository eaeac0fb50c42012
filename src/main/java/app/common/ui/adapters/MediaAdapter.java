/*
 * Shows a grid of the image and video messages taken from the caller's message list, and lets the
 * user select them for deletion. Selection mode belongs to the gallery activity. Long press enters
 * the mode and toggle() reports the count, or ends the mode once nothing is selected.
 * deleteSelected removes the selected messages inside one Realm transaction and resets the chat's
 * last message. notifyDataSetChanged also re-runs loadMediaItems through the registered observer,
 * so positions always index the current filtered list.
 */
package app.common.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dallefen.friends.R;
import com.dallefen.splitter.activities.MediaGalleryActivity;
import com.dallefen.splitter.model.realms.ChatEntry;
import com.dallefen.splitter.model.realms.ChatMessage;
import com.dallefen.splitter.model.types.MessageTypes;
import com.dallefen.splitter.utils.Base64Utils;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the image and video messages among the given ones, re-read on every data change. A long
 * press starts the gallery's selection mode; while it is on, a tap toggles an item, and
 * deselecting the last one ends it.
 */
public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.MediaViewHolder> {

    private MediaGalleryActivity activity;
    /**
     * The caller's list, kept by reference and read again on every reload.
     */
    private List<ChatMessage> messages;
    /**
     * The image and video subset. Every adapter position indexes this list.
     */
    private List<ChatMessage> mediaItems = new ArrayList<>();
    /**
     * The messages picked in selection mode, in the order they were picked.
     */
    private List<ChatMessage> selectedItems = new ArrayList<>();

    public MediaAdapter(MediaGalleryActivity activity, List<ChatMessage> messages) {
        this.activity = activity;
        this.messages = messages;
        loadMediaItems();
        // Only onChanged is overridden, so only notifyDataSetChanged refreshes mediaItems.
        // Item-range notifications leave it as it was.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                loadMediaItems();
            }
        });
    }

    private void loadMediaItems() {
        mediaItems.clear();
        for (ChatMessage message : messages) {
            int type = message.getType();
            if (type == MessageTypes.SENT_IMAGE || type == MessageTypes.RECEIVED_IMAGE
                    || type == MessageTypes.SENT_VIDEO || type == MessageTypes.RECEIVED_VIDEO)
                mediaItems.add(message);
        }
    }

    /**
     * Returns the live list itself, so callers see later toggles and clears.
     */
    public List<ChatMessage> getSelectedItems() {
        return selectedItems;
    }

    public void clearSelection() {
        selectedItems.clear();
        // Redraws every row so that no selection tick stays visible.
        notifyDataSetChanged();
    }

    /**
     * Deletes the selected messages from the database and, when asked, their files too.
     */
    public void deleteSelected(boolean deleteMediaFiles) {
        // Opens its own Realm instance and closes it once the transaction is committed.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        for (ChatMessage message : selectedItems) {
            // The file is deleted before the row, because a Realm object can no longer be read
            // after deleteFromRealm.
            if (deleteMediaFiles && message.getLocalPath() != null)
                new File(message.getLocalPath()).delete();
            message.deleteFromRealm();
        }
        // the chat's last message becomes the newest one left
        ChatEntry chat = realm.where(ChatEntry.class).equalTo("chatId", activity.getGalleryUser().getUid()).findFirst();
        // Takes the last element of messages as the newest message, or null if the list is empty.
        if (chat != null) chat.setLastMessage(messages.isEmpty() ? null : messages.get(messages.size() - 1));
        realm.commitTransaction();
        realm.close();
        // The selection is cleared only after the commit, because the deleted objects it held are
        // invalid.
        selectedItems.clear();
        // Through the observer, this also reloads mediaItems, so the deleted items drop out of the
        // grid.
        notifyDataSetChanged();
    }

    /**
     * Adds the message if it is absent and removes it if present, matched with equals.
     */
    private void toggle(ChatMessage message) {
        if (selectedItems.contains(message))
            selectedItems.remove(message);
        else
            selectedItems.add(message);

        // For example, with one item selected, a tap on it empties the list and ends selection
        // mode instead of showing a count of 0.
        if (selectedItems.isEmpty()) {
            activity.exitSelectionMode();
        } else {
            activity.showSelectedCount(selectedItems.size());
            // Redraws the rows so the tick on the toggled item updates.
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public MediaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_media, parent, false);
        return new MediaViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MediaViewHolder holder, int position) {
        final ChatMessage message = mediaItems.get(position);
        // The file once it is on the phone, else the message's Base64 preview.
        String path = message.getLocalPath();
        // The local file wins when it exists. Otherwise a null thumb makes Glide load null, which
        // clears the view.
        if (path != null)
            Glide.with(activity).load(new File(path)).into(holder.imageView);
        else
            Glide.with(activity).load(message.getThumb() == null ? null : Base64Utils.decode(message.getThumb())).into(holder.imageView);
        // INVISIBLE rather than GONE keeps the icon's space in the layout.
        holder.selectedIcon.setVisibility(selectedItems.contains(message) ? View.VISIBLE : View.INVISIBLE);

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Selection mode is entered first, so the toggle that follows counts this item as
                // the first selection.
                if (!activity.isSelectionMode())
                    activity.enterSelectionMode();
                toggle(message);
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside selection mode a tap does nothing here.
                if (activity.isSelectionMode())
                    toggle(message);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mediaItems.size();
    }

    static class MediaViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView selectedIcon;

        MediaViewHolder(View itemView) {
            super(itemView);
            this.imageView = itemView.findViewById(R.id.image_media);
            this.selectedIcon = itemView.findViewById(R.id.img_selected);
        }
    }
}
