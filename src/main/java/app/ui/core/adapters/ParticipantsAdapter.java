/*
 * Shows a group's participants from a plain list, with each one's name and, when stored, a thumb
 * decoded from Base64. A null list shows no rows.
 */
package app.ui.core.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dallefen.friends.R;
import com.dallefen.splitter.model.realms.User;
import com.dallefen.splitter.utils.Base64Utils;

import java.util.List;

/**
 * The participants of a group, in a row: each one's thumb and name.
 */
public class ParticipantsAdapter extends RecyclerView.Adapter<ParticipantsAdapter.ParticipantHolder> {
    private final List<User> participants;
    private final Activity activity;

    public ParticipantsAdapter(List<User> participants, Activity activity) {
        this.participants = participants;
        this.activity = activity;
    }

    @Override
    public ParticipantHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates through the activity's inflater with the parent passed for layout params,
        // without attaching the row.
        return new ParticipantHolder(LayoutInflater.from(activity).inflate(R.layout.row_participant, parent, false));
    }

    @Override
    public void onBindViewHolder(ParticipantHolder holder, int position) {
        User user = participants.get(position);
        holder.name.setText(user.getUserName());
        // The photo is loaded only for users with a stored thumb. Users without one leave the
        // image view as it is.
        if (user.getThumbImg() != null) {
            Glide.with(activity).asBitmap().load(Base64Utils.decode(user.getThumbImg())).into(holder.photo);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as no participants.
        return participants == null ? 0 : participants.size();
    }

    static class ParticipantHolder extends RecyclerView.ViewHolder {
        final ImageView photo;
        final TextView name;

        ParticipantHolder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.user_photo);
            name = itemView.findViewById(R.id.tv_name);
        }
    }
}
