package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dallefen.friends.R;
import com.dallefen.splitter.activities.ChatActivity;
import com.dallefen.splitter.activities.main.MainActivity;
import com.dallefen.splitter.model.types.MessageTypes;
import com.dallefen.splitter.model.realms.ChatEntry;
import com.dallefen.splitter.model.realms.ChatMessage;
import com.dallefen.splitter.model.realms.GroupEvent;
import com.dallefen.splitter.model.realms.User;
import com.dallefen.splitter.utils.Base64Utils;
import com.dallefen.splitter.utils.DataRepository;
import com.dallefen.splitter.utils.FirebaseHelper;
import com.dallefen.splitter.utils.MessageText;
import com.dallefen.splitter.utils.StatusIcons;
import com.vanniktech.emoji.EmojiTextView;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Rows come from `filteredChats`. Selection and typing state are held here.
 */
public class ChatsAdapter extends RealmRecyclerViewAdapter<ChatEntry, RecyclerView.ViewHolder> {


    List<ChatEntry> selectedChats = new ArrayList<>();
    /**
     * Keyed by chat id. A value of 1 means typing and 2 means recording. Callers fill it through
     * `getTypingStatus()`, which returns this same map.
     */
    HashMap<String, Integer> typingStatus = new HashMap<>();
    List<ChatEntry> allChats;
    MainActivity activity;
    List<ChatEntry> filteredChats;
    private Context context;

    public ChatsAdapter(@Nullable OrderedRealmCollection<ChatEntry> data, boolean autoUpdate, Context context) {
        super(data, autoUpdate);
        this.allChats = data;
        this.context = context;
        this.filteredChats = data;
        // The context must be a `MainActivity`, or this cast throws `ClassCastException`.
        // Selection and action-mode calls go through it.
        activity = (MainActivity) context;
    }


    @Override
    public int getItemCount() {
        return filteredChats == null ? 0 : filteredChats.size();
    }

    private Drawable createStatusDrawable(ChatMessage m) {

        // A value of -1 means this type has no status icon.
        int resId = MessageText.getMessageTypeDrawable(m.getType());
        // Message does not have any status icon
        if (resId == -1) {
            return null;
        }

        Resources r = context.getResources();

        Drawable d = r.getDrawable(resId);

        // Mutated so that the tint applies only to this instance.
        d.mutate();

        // Determine color of status drawable
        int statusColor = r.getColor(R.color.colorTextDesc);
        // For voice messages, seen is blue. Unseen is the description colour for a sent voice
        // message and green for a received one. All other messages use the description colour.
        if (m.isVoiceMessage()) {
            boolean seen = m.isVoiceMessageSeen();
            boolean sentVoiceMessage = m.getType() == MessageTypes.SENT_VOICE_MESSAGE;
            if (sentVoiceMessage) {
                statusColor = seen ? r.getColor(R.color.colorBlue) : r.getColor(R.color.colorTextDesc);
            } else {
                // color depending on read status
                statusColor = seen ? r.getColor(R.color.colorBlue) : r.getColor(R.color.colorGreen);
            }
        }
        DrawableCompat.setTintMode(d, PorterDuff.Mode.SRC_IN);
        DrawableCompat.setTint(d, statusColor);

        return d;
    }


    /**
     * A long press selects the row only when not already in selection mode. In every case it then
     * updates the action-mode items.
     */
    private void onRowLongClick(View v, int position) {
        if (!isSelectionMode())
            selectChat(v, filteredChats.get(position));
        activity.updateActionModeItems();


    }


    private void selectChat(View v, ChatEntry chat) {
        selectedChats.add(chat);
        setSelectedBackground(v, true);
        activity.updateSelectedCount(selectedChats.size());

    }

    private void setSelectedBackground(View v, boolean selected) {

        v.setBackgroundColor(ContextCompat.getColor(context, selected ? R.color.item_selected_background_color : R.color.chats_background));
    }

    private void loadAvatar(User user, final ImageView avatar) {
        // The row may be recycled: the earlier chat's load is dropped and the default avatar shows
        // unless this user's loads. The tag tells a late thumbnail which user the row now shows.
        Glide.with(context).clear(avatar);
        avatar.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.default_avatar));
        avatar.setTag(user);
        // Returns with nothing more loaded when the user or its uid is null.
        if (user == null)
            return;
        if (user.getUid() == null)
            return;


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

        // Only non-broadcast users are synced, and a thumb received later replaces the one loaded
        // from local data.
        if (!user.isBroadcastBool())
            FirebaseHelper.syncThumbImage(user, new FirebaseHelper.ThumbCallback() {
                @Override
                public void onThumbReceived(String thumb) {
                    // The row shows another chat by now: the thumbnail is not its own.
                    if (avatar.getTag() != user)
                        return;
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
     * Removing the last selected chat ends action mode.
     */
    private void deselectChat(View v, ChatEntry chat) {
        setSelectedBackground(v, false);
        selectedChats.remove(chat);
        activity.updateSelectedCount(selectedChats.size());
        if (selectedChats.isEmpty()) {
            activity.exitActionMode();
        }

    }

    private void refreshSelection(View v, ChatEntry chat) {

        // Recomputed on every bind, because a recycled row may carry another chat's background.
        setSelectedBackground(v, selectedChats.contains(chat));

    }


    private boolean isSelectionMode() {
        return activity.isInActionMode();
    }

    public void filterChats(String query) {

        if (query.trim().isEmpty())
            filteredChats = allChats;
        else
            filteredChats = DataRepository.getInstance().searchChats(query);
        notifyDataSetChanged();

    }

    /**
     * Rebinding all rows makes `refreshSelection` reset every background.
     */
    public void clearSelection() {
        selectedChats.clear();
        notifyDataSetChanged();
    }


    /**
     * Returns the live list, not a copy.
     */
    public List<ChatEntry> getSelectedChats() {
        return selectedChats;
    }

    public HashMap<String, Integer> getTypingStatus() {
        return typingStatus;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_chats, parent, false);


        return new ChatViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        final ChatEntry chat = filteredChats.get(position);
        final User user = chat.getUser();


        final ChatViewHolder holder = (ChatViewHolder) viewHolder;

        //if one of the users who are in the chat is typing,then show this
        if (getTypingStatus().containsKey(chat.getChatId())) {
            holder.typingView.setVisibility(View.VISIBLE);
            //hide the last message,the unread badge so text would be placed in this position
            holder.lastMessage.setVisibility(View.GONE);
            holder.unreadBadge.setVisibility(View.GONE);

            // 1 = typing, 2 = recording
            int statusValue = getTypingStatus().get(chat.getChatId());
            if (statusValue == 1) {
                holder.typingView.setText(context.getResources().getString(R.string.typing));
            } else if (statusValue == 2) {
                holder.typingView.setText(context.getResources().getString(R.string.recording));
            }


        } else {
            holder.typingView.setVisibility(View.GONE);
            holder.lastMessage.setVisibility(View.VISIBLE);
            holder.unreadBadge.setVisibility(View.VISIBLE);
        }

        refreshSelection(viewHolder.itemView, chat);

        // The name is set whether or not the user has a phone number (a group or a broadcast may
        // have none), so a recycled row never keeps another chat's name.
        if (user != null)
            holder.nameView.setText(user.getUserName());


        ChatMessage lastMessage = chat.getLastMessage();

        holder.timeView.setText(chat.getLastMessageTime());
        if (lastMessage != null) {


            String lastMsg = lastMessage.getContent();
            // Text, group-event and deleted messages show plain text with no status
            // drawable. The drawable is cleared because recycled views may still hold one.
            if (lastMessage.isTextMessage() || lastMessage.getType() == MessageTypes.GROUP_EVENT || MessageTypes.isDeletedMessage(lastMessage.getType())) {
                if (lastMessage.getType() == MessageTypes.GROUP_EVENT) {
                    // For a group event this reads `user.getGroup()`, so the user must be non-null and
                    // have a group.
                    holder.lastMessage.setText(GroupEvent.extractString(lastMessage.getContent(), user.getGroup().getUsers()));
                } else if (MessageTypes.isDeletedMessage(lastMessage.getType())) {

                    // A message this user deleted shows the "you deleted" string, and every other
                    // deleted type shows the generic one.
                    if (lastMessage.getType() == MessageTypes.SENT_DELETED_MESSAGE)
                        holder.lastMessage.setText(context.getResources().getString(R.string.you_deleted_this_message));
                    else
                        holder.lastMessage.setText(context.getResources().getString(R.string.this_message_was_deleted));

                } else
                    holder.lastMessage.setText(lastMsg);
                holder.lastMessage.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else {
                holder.lastMessage.setText(MessageText.getMessageText(lastMessage));


                //Get the status image for last message(whether contact or not..etc)
                Drawable startDrawable = createStatusDrawable(lastMessage);

                //No status for this message..so clear the one a recycled row may hold
                if (startDrawable != null) {
                    holder.lastMessage.setCompoundDrawablesWithIntrinsicBounds(startDrawable, null, null, null);
                    holder.lastMessage.setCompoundDrawablePadding(5);
                } else
                    holder.lastMessage.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);


            }


            // if the last message type was a group event (example:'you create this group or you are added')
            // or a deleted message then skip
            if (lastMessage.getType() != MessageTypes.GROUP_EVENT && !MessageTypes.isDeletedMessage(lastMessage.getType())) {

                // The read tag shows only for messages sent by the current user.
                if (lastMessage.getFromId().equals(FirebaseHelper.getCurrentUid())) {
                    holder.readTag.setVisibility(View.VISIBLE);

                    //set read,sent,pending..etc
                    holder.readTag.setImageDrawable(StatusIcons.getStatusDrawable(context, lastMessage.getMessageStat()));

                } else {
                    holder.readTag.setVisibility(View.GONE);

                }


            } else {
                holder.readTag.setVisibility(View.GONE);
            }


        } else {

            //chat with no last message
            holder.lastMessage.setText("");
            holder.readTag.setVisibility(View.GONE);
            holder.lastMessage.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }


        // The badge stays hidden while the typing text takes its place.
        if (chat.getUnreadCount() == 0 || getTypingStatus().containsKey(chat.getChatId())) {
            holder.unreadBadge.setVisibility(View.GONE);
        } else {
            holder.unreadBadge.setVisibility(View.VISIBLE);
            holder.unreadBadge.setText(chat.getUnreadCount() + "");
        }

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isSelectionMode()) {
                    if (selectedChats.contains(chat)) {
                        deselectChat(viewHolder.itemView, chat);
                    } else {
                        selectChat(viewHolder.itemView, chat);
                    }
                } else {
                    Intent intent = new Intent(context, ChatActivity.class);
                    // `SINGLE_TOP` reuses a `ChatActivity` that is already on top instead of
                    // stacking a new one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // Passing the user's uid to launch the correct conversation
                    intent.putExtra("uid", user.getUid());
                    context.startActivity(intent);
                }
            }
        });

        holder.container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The position is read when the press happens, not at bind time, because rows can
                // move after binding.
                onRowLongClick(viewHolder.itemView, viewHolder.getAdapterPosition());

                return true;
            }
        });

        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onUserPhotoClick(user);
            }
        });


        loadAvatar(user, holder.avatar);


    }

    public class ChatViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;

        public EmojiTextView lastMessage;
        public TextView timeView;
        public ImageView readTag;
        public TextView unreadBadge;
        public TextView typingView;
        private RelativeLayout container;
        private ImageView avatar;

        public ChatViewHolder(View v) {
            super(v);
            this.container = v.findViewById(R.id.container_layout);
            this.avatar = v.findViewById(R.id.user_photo);
            this.nameView = v.findViewById(R.id.tv_name);
            this.lastMessage = v.findViewById(R.id.tv_last_message);
            this.timeView = v.findViewById(R.id.time_chats);
            this.readTag = v.findViewById(R.id.img_read_tag_chats);
            this.unreadBadge = v.findViewById(R.id.count_unread_badge);
            this.typingView = v.findViewById(R.id.tv_typing_stat);
        }
    }


}
