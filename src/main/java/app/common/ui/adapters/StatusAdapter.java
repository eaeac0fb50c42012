/*
 * Lists the current user's statuses from a live Realm collection that always auto-updates, showing
 * for each one its time, its view count, and either a thumbnail or coloured text. Which statuses
 * are selected is read from a list the caller owns and changes. Clicks and long clicks are passed
 * on with the row view and its selection icon, so the caller can update one row directly or redraw
 * the whole list.
 */
package app.common.ui.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.devlomi.hidely.hidelyviews.HidelyImageView;
import com.dallefen.friends.R;
import com.dallefen.splitter.model.realms.Status;
import com.dallefen.splitter.utils.Base64Utils;
import com.dallefen.splitter.utils.TimeFormatter;
import com.dallefen.splitter.views.TextViewWithShapeBackground;

import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

import java.util.List;

/**
 * The current user's own statuses with their view counts. Selection lives in the caller's
 * selectedStatuses list; this class only reads it to mark the rows.
 */
public class StatusAdapter extends RealmRecyclerViewAdapter<Status, StatusAdapter.StatusHolder> {

    /**
     * Shared with the caller by reference. Rows are marked from whatever it holds when they are
     * bound.
     */
    private List<Status> selectedStatuses;
    private Activity activity;
    private StatusClickListener listener;

    public StatusAdapter(@Nullable OrderedRealmCollection<Status> data, List<Status> selectedStatuses, Activity activity) {
        // Auto-update is always on, so Realm changes redraw the list without any call from the
        // caller.
        super(data, true);
        this.selectedStatuses = selectedStatuses;
        this.activity = activity;
    }

    /**
     * Optional. Taps made before a listener is set are ignored.
     */
    public void setStatusClickListener(StatusClickListener listener) {
        this.listener = listener;
    }

    public interface StatusClickListener {
        void onStatusLongClick(View convertView, HidelyImageView selectedIcon, Status status);

        void onStatusClick(View convertView, HidelyImageView selectedIcon, Status status);
    }

    @NonNull
    @Override
    public StatusHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_my_status, parent, false);
        return new StatusHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull StatusHolder holder, int position) {
        holder.bind(getItem(position));
    }

    class StatusHolder extends RecyclerView.ViewHolder {
        private CircleImageView thumbnail;
        private TextViewWithShapeBackground textStatus;
        private TextView timeView;
        private TextView viewsView;
        private HidelyImageView selectedIcon;

        StatusHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.profile_image);
            textStatus = itemView.findViewById(R.id.tv_text_status);
            timeView = itemView.findViewById(R.id.tv_last_status_time);
            viewsView = itemView.findViewById(R.id.tv_views_count);
            selectedIcon = itemView.findViewById(R.id.img_selected);
        }

        void bind(Status status) {
            timeView.setText(TimeFormatter.format(status.getTimestamp()));
            // The seen count is placed into the status_views_count format string.
            viewsView.setText(activity.getString(R.string.status_views_count, status.getSeenCount()));
            // Type 3 is drawn as text on a coloured shape. Any other type is drawn from its Base64
            // thumbnail.
            if (status.getType() == 3) {
                // Both views get a visibility in each branch because recycled rows may last have
                // shown the other kind.
                thumbnail.setVisibility(View.GONE);
                textStatus.setVisibility(View.VISIBLE);
                textStatus.setText(status.getTextStatus().getText());
                // Color.parseColor throws IllegalArgumentException if the stored colour string is
                // not one it accepts.
                textStatus.setShapeColor(Color.parseColor(status.getTextStatus().getBackgroundColor()));
            } else {
                textStatus.setVisibility(View.GONE);
                thumbnail.setVisibility(View.VISIBLE);
                Glide.with(activity).asBitmap().load(Base64Utils.decode(status.getThumbImg())).into(thumbnail);
            }
            // Membership uses equals against the caller's list. The background and the icon are
            // set in both branches so recycled rows don't carry over the selected look.
            if (selectedStatuses.contains(status)) {
                itemView.setBackgroundColor(activity.getResources().getColor(R.color.light_blue));
                selectedIcon.b();
            } else {
                itemView.setBackgroundColor(Color.WHITE);
                selectedIcon.a();
            }
            // The row and its icon are passed so the caller can restyle just this row when it
            // toggles the selection.
            itemView.setOnClickListener(v -> {
                if (listener != null) listener.onStatusClick(itemView, selectedIcon, status);
            });
            itemView.setOnLongClickListener(v -> {
                // Returning true consumes the long press, so no click fires after it.
                if (listener != null) listener.onStatusLongClick(itemView, selectedIcon, status);
                return true;
            });
        }
    }
}
