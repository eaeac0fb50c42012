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
import com.dallefen.splitter.model.realms.ChatMessage;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of media messages. A long press starts the gallery's selection mode; while it is on, a
 * tap toggles an item, and deselecting the last one ends it.
 */
public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.MediaViewHolder> {

    private MediaGalleryActivity activity;
    private List<ChatMessage> messages;
    private List<ChatMessage> selectedItems = new ArrayList<>();

    public MediaAdapter(MediaGalleryActivity activity, List<ChatMessage> messages) {
        this.activity = activity;
        this.messages = messages;
    }

    public List<ChatMessage> getSelectedItems() {
        return selectedItems;
    }

    public void clearSelection() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Deletes the selected messages from the database and, when asked, their files too.
     */
    public void deleteSelected(boolean deleteMediaFiles) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        for (ChatMessage message : selectedItems) {
            if (deleteMediaFiles && message.getLocalPath() != null)
                new File(message.getLocalPath()).delete();
            message.deleteFromRealm();
        }
        realm.commitTransaction();
        selectedItems.clear();
        notifyDataSetChanged();
    }

    private void toggle(ChatMessage message) {
        if (selectedItems.contains(message))
            selectedItems.remove(message);
        else
            selectedItems.add(message);

        if (selectedItems.isEmpty()) {
            activity.exitSelectionMode();
        } else {
            activity.showSelectedCount(selectedItems.size());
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
        final ChatMessage message = messages.get(position);
        String path = message.getLocalPath();
        Glide.with(activity).load(path == null ? null : new File(path)).into(holder.imageView);
        holder.selectedIcon.setVisibility(selectedItems.contains(message) ? View.VISIBLE : View.INVISIBLE);

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!activity.isSelectionMode())
                    activity.enterSelectionMode();
                toggle(message);
                return true;
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity.isSelectionMode())
                    toggle(message);
            }
        });
    }

    @Override
    public int getItemCount() {
        return messages.size();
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
