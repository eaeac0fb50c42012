/*
 * Lists contacts from a Realm collection for starting a call, showing each one's name, club line
 * and thumb. Each row has two buttons that call the optional CallListener with the same user. The
 * voice button passes false and the video button passes true, so one callback covers both kinds of
 * call.
 */
package app.shared.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.dallefen.friends.R;
import com.dallefen.splitter.model.realms.User;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

/**
 * Contacts of the new-call picker, each with a voice and a video call button.
 */
public class CallAdapter extends RealmRecyclerViewAdapter<User, CallAdapter.CallViewHolder> {

    private Context context;
    /**
     * Set after construction through setListener. Until then, button taps do nothing.
     */
    private CallListener listener;

    public CallAdapter(@Nullable OrderedRealmCollection<User> data, boolean autoUpdate, Context context) {
        super(data, autoUpdate);
        this.context = context;
    }

    public void setListener(CallListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public CallViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_new_call, parent, false);
        return new CallViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull CallViewHolder holder, int position) {
        final User user = getItem(position);
        holder.nameView.setText(user.getUserName());
        // The second line of the row shows the user's club.
        holder.statusView.setText(user.getClub());
        // Uses ChatAdapter's shared helper, which also clears the photo of a recycled row when
        // this user has no thumb.
        ChatAdapter.loadThumb(context, user, holder.avatar);

        // The user is captured in a final local variable, so each button acts on the user bound to
        // this row at bind time.
        holder.voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read when the tap happens, so one set after binding still
                // receives it.
                if (listener != null)
                    listener.onCallRequested(v, user, false);
            }
        });
        holder.videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onCallRequested(v, user, true);
            }
        });
    }

    public interface CallListener {
        void onCallRequested(View view, User user, boolean videoCall);
    }

    static class CallViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView statusView;
        ImageView avatar;
        ImageButton voiceButton;
        ImageButton videoButton;

        CallViewHolder(View itemView) {
            super(itemView);
            this.avatar = itemView.findViewById(R.id.user_photo);
            this.nameView = itemView.findViewById(R.id.tv_name);
            this.statusView = itemView.findViewById(R.id.tv_status);
            this.voiceButton = itemView.findViewById(R.id.btn_voice_call);
            this.videoButton = itemView.findViewById(R.id.btn_video_call);
        }
    }
}
