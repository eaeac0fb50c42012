/*
 * Lists contacts from a Realm collection for starting a chat, showing each one's name, club line
 * and Base64 thumb. The constructor casts the context to Listener, so the picker that creates this
 * adapter must implement it. A tap on the row and a tap on the photo go to separate callbacks.
 * loadThumb is package-visible so the other contact lists here draw thumbs the same way.
 */
package app.shared.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dallefen.friends.R;
import com.dallefen.splitter.model.realms.User;
import com.dallefen.splitter.utils.Base64Utils;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

/**
 * Contacts of the new-chat picker: name, status and photo. The context is the picker, which is
 * also the Listener.
 */
public class ChatAdapter extends RealmRecyclerViewAdapter<User, ChatAdapter.ContactViewHolder> {

    private Context context;
    private Listener listener;

    public ChatAdapter(@Nullable OrderedRealmCollection<User> data, boolean autoUpdate, Context context) {
        super(data, autoUpdate);
        this.context = context;
        // Throws ClassCastException at construction if the context does not implement Listener.
        this.listener = (Listener) context;
    }

    /**
     * Loads the user's Base64 thumb, or clears the view when there is none (rows are recycled).
     */
    static void loadThumb(Context context, User user, ImageView avatar) {
        String thumb = user.getThumbImg();
        // Decoded bytes are loaded as a bitmap. Loading a null model clears the view.
        Glide.with(context)
                .asBitmap()
                .load(thumb == null ? null : Base64Utils.decode(thumb))
                .into(avatar);
    }

    @NonNull
    @Override
    public ContactViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_contact, parent, false);
        return new ContactViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ContactViewHolder holder, int position) {
        final User user = getItem(position);
        holder.nameView.setText(user.getUserName());
        // The second line shows the user's club.
        holder.statusView.setText(user.getClub());
        loadThumb(context, user, holder.avatar);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is not checked for null here, because the cast in the constructor
                // tied it to the context.
                listener.onContactClicked(user);
            }
        });
        // The photo has its own click listener, so a tap on it goes to onPhotoClicked and not
        // onContactClicked.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPhotoClicked(user);
            }
        });
    }

    public interface Listener {
        void onContactClicked(User user);

        void onPhotoClicked(User user);
    }

    static class ContactViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView statusView;
        ImageView avatar;

        ContactViewHolder(View itemView) {
            super(itemView);
            this.avatar = itemView.findViewById(R.id.user_photo);
            this.nameView = itemView.findViewById(R.id.tv_name);
            this.statusView = itemView.findViewById(R.id.tv_status);
        }
    }
}
