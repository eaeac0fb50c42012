/*
 * Shows one row per user who has statuses, backed by a live Realm collection of UserStatuses.
 * While the query is empty, the count and the rows come straight from that collection. Once filter
 * stores a query, getItemCount and onBindViewHolder each rebuild the matching list through
 * shown(), so the two must see the same data and names for the positions to line up. Names are
 * looked up through DisplayNameFormatter with the stored context, both for matching and for
 * display.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dallefen.friends.R;
import com.dallefen.splitter.model.realms.Status;
import com.dallefen.splitter.model.realms.UserStatuses;
import com.dallefen.splitter.utils.Base64Utils;
import com.dallefen.splitter.utils.DisplayNameFormatter;
import com.dallefen.splitter.utils.TimeFormatter;
import com.dallefen.splitter.views.TextViewWithShapeBackground;

import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per user with statuses: the user's name, the time of the latest status and its thumbnail
 * (or its text on its colour). filter keeps the rows whose name contains the query.
 */
public class StatusAdapter extends RealmRecyclerViewAdapter<UserStatuses, StatusAdapter.StatusHolder> {

    /**
     * Used to look up display names and as Glide's context.
     */
    private Context context;
    private OnStatusClickListener listener;
    /**
     * Stored trimmed and lowercased; an empty string means no filter.
     */
    private String query = "";

    public StatusAdapter(@Nullable OrderedRealmCollection<UserStatuses> data, boolean autoUpdate, Context context, OnStatusClickListener listener) {
        super(data, autoUpdate);
        this.context = context;
        this.listener = listener;
    }

    public interface OnStatusClickListener {
        void onStatusClick(View v, UserStatuses status);
    }

    public void filter(String query) {
        // For example, "  Ann " is stored as "ann", and null clears the filter. Every row is
        // redrawn because both the count and what each position means change.
        this.query = query == null ? "" : query.trim().toLowerCase();
        notifyDataSetChanged();
    }

    // the rows shown: all of them, or those whose name matches the query
    private List<UserStatuses> shown() {
        List<UserStatuses> rows = new ArrayList<>();
        // With no backing collection there is nothing to show, so an empty list is returned.
        if (getData() == null) return rows;
        for (UserStatuses userStatuses : getData()) {
            // Matching ignores case because the query is already lowercase and the name is
            // lowercased here, so "ann" matches "Joanne".
            if (query.isEmpty() || getName(userStatuses).toLowerCase().contains(query))
                rows.add(userStatuses);
        }
        return rows;
    }

    private String getName(UserStatuses userStatuses) {
        String name = DisplayNameFormatter.getDisplayName(context, userStatuses.getUserId());
        // A missing name becomes "" so that contains() and setText never get null, and so that
        // such rows match no non-empty query.
        return name == null ? "" : name;
    }

    @Override
    public int getItemCount() {
        // With a query set, the filtered list is rebuilt on each call, which walks every row and
        // looks up each name.
        return query.isEmpty() ? super.getItemCount() : shown().size();
    }

    @NonNull
    @Override
    public StatusHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_status, parent, false);
        return new StatusHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull StatusHolder holder, int position) {
        // Under a filter, the position indexes the freshly rebuilt filtered list and not the Realm
        // collection.
        holder.bind(query.isEmpty() ? getItem(position) : shown().get(position));
    }

    class StatusHolder extends RecyclerView.ViewHolder {
        private CircleImageView thumbnail;
        private TextViewWithShapeBackground textStatus;
        private TextView nameView;
        private TextView timeView;

        StatusHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.profile_image);
            textStatus = itemView.findViewById(R.id.tv_text_status);
            nameView = itemView.findViewById(R.id.tv_name);
            timeView = itemView.findViewById(R.id.tv_last_status_time);
        }

        void bind(UserStatuses userStatuses) {
            nameView.setText(getName(userStatuses));
            if (!userStatuses.getStatuses().isEmpty()) {
                // The last element is treated as the latest status. Its time and its content fill
                // the row.
                Status latest = userStatuses.getStatuses().last();
                timeView.setText(TimeFormatter.format(latest.getTimestamp()));
                // Type 3 is drawn as text on a coloured shape. Any other type is drawn from its
                // Base64 thumbnail.
                if (latest.getType() == 3) {
                    // Both views get a visibility in each branch because a recycled row may last
                    // have shown the other kind.
                    thumbnail.setVisibility(View.GONE);
                    textStatus.setVisibility(View.VISIBLE);
                    textStatus.setText(latest.getTextStatus().getText());
                    // Color.parseColor throws IllegalArgumentException if the stored colour string
                    // is not one it accepts.
                    textStatus.setShapeColor(Color.parseColor(latest.getTextStatus().getBackgroundColor()));
                } else {
                    textStatus.setVisibility(View.GONE);
                    thumbnail.setVisibility(View.VISIBLE);
                    Glide.with(context).asBitmap().load(Base64Utils.decode(latest.getThumbImg())).into(thumbnail);
                }
            }
            // The listener is checked when the click happens and receives this row's UserStatuses.
            itemView.setOnClickListener(v -> {
                if (listener != null) listener.onStatusClick(v, userStatuses);
            });
        }
    }
}
