/*
 * Shows the users picked so far, each with name and thumb, in a strip. The caller's list is kept
 * by reference, so the caller must notify this adapter after changing it. A tap reports the user
 * at the row's current position to the RemoveListener, and the caller then removes that user from
 * the list.
 */
package app.shared.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dallefen.friends.R;
import com.dallefen.splitter.model.realms.User;

import java.util.List;

/**
 * The strip of picked users; tapping one asks the listener to remove it. The caller owns the
 * list and notifies this adapter of its changes.
 */
public class SelectedUsersAdapter extends RecyclerView.Adapter<SelectedUsersAdapter.SelectedUserViewHolder> {

    /**
     * The caller's list, read at bind time and again at click time.
     */
    private List<User> users;
    private Context context;
    private RemoveListener listener;

    public SelectedUsersAdapter(List<User> users, Context context, RemoveListener listener) {
        this.users = users;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public SelectedUserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_selected_user, parent, false);
        return new SelectedUserViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final SelectedUserViewHolder holder, int position) {
        User user = users.get(position);
        holder.nameView.setText(user.getUserName());
        // Uses ChatAdapter's helper, which also clears the photo of a recycled row when this user
        // has no thumb.
        ChatAdapter.loadThumb(context, user, holder.avatar);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, as removals shift the rows.
                int position = holder.getAdapterPosition();
                // NO_POSITION comes back while the row is being removed or before a pending
                // layout, and such taps are dropped.
                if (position != RecyclerView.NO_POSITION && listener != null)
                    listener.onSelectedUserRemoved(users.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        // Follows the caller's list directly, so its size must match what was last notified.
        return users.size();
    }

    public interface RemoveListener {
        void onSelectedUserRemoved(User user);
    }

    static class SelectedUserViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView avatar;

        SelectedUserViewHolder(View itemView) {
            super(itemView);
            this.avatar = itemView.findViewById(R.id.user_photo);
            this.nameView = itemView.findViewById(R.id.tv_name);
        }
    }
}
