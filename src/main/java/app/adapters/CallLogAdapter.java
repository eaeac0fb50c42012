/*
 * Shows a call log in a RecyclerView, one row per call, with the caller's name (or the phone
 * number when there is no user), avatar, call-direction icon, time, a voice or video call button
 * and a selection highlight. Rows read from `calls`, which starts as the whole collection and
 * which `filterCalls` swaps for search results or back to `allCalls`. Both `getItemCount` and
 * `onBindViewHolder` read `calls`. Selection lives in a list the caller owns; the adapter only
 * reads it when binding. Row taps, long taps and call-button taps all go out through
 * `CallListener`, so the caller decides how the selection changes.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.devlomi.hidely.hidelyviews.HidelyImageView;
import com.dallefen.friends.R;
import com.dallefen.splitter.model.realms.CallLog2;
import com.dallefen.splitter.model.realms.User;
import com.dallefen.splitter.utils.Base64Utils;
import com.dallefen.splitter.utils.DataRepository;
import com.dallefen.splitter.utils.TimeFormatter;

import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

import java.util.List;

public class CallLogAdapter extends RealmRecyclerViewAdapter<CallLog2, CallLogAdapter.CallViewHolder> {

    /**
     * May be null; each click handler checks it before calling, so rows without a listener simply
     * ignore taps.
     */
    private CallListener listener;
    /**
     * The list rows are drawn from. It is replaced by `filterCalls`, so it can differ from the
     * collection handed to the base adapter.
     */
    private List<CallLog2> calls;

    private Context context;
    /**
     * Kept so that an empty query can bring back the full list after a search.
     */
    private List<CallLog2> allCalls;

    /**
     * Shared with the caller and only read here, through `contains` in `bind`; the caller must
     * rebind rows after changing it.
     */
    private List<CallLog2> selectedCalls;


    public CallLogAdapter(@Nullable OrderedRealmCollection<CallLog2> data, List<CallLog2> selectedCalls, Context context, CallListener listener) {
        // With autoUpdate set to true, the base adapter refreshes rows itself when the Realm
        // collection changes.
        super(data, true);

        this.calls = data;
        this.allCalls = data;

        this.selectedCalls = selectedCalls;

        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull CallViewHolder holder, int position) {

        // The position indexes `calls`, not the base adapter's data, so after filtering it points
        // into the search results.
        holder.bind(calls.get(position));

    }

    /**
     * The query must not be null, because `trim` is called on it. A blank query such as "  " trims
     * to empty and restores `allCalls`. Every other query asks `DataRepository` for a fresh result
     * list, and the whole list is then rebound.
     */
    public void filterCalls(String query) {
        if (query.trim().isEmpty())
            calls = allCalls;
        else {
            calls = DataRepository.getInstance().searchCalls(query);
        }
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        // The constructor accepts a null collection, which gives an empty list rather than an
        // exception.
        return calls == null ? 0 : calls.size();
    }

    @NonNull
    @Override
    public CallViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_call, parent, false);
        return new CallViewHolder(v);
    }


    /**
     * The row tap and the row long tap both pass the selection icon, so the caller can toggle
     * selection in place. Only the call button reaches `onCallClick`.
     */
    public interface CallListener {
        void onCallClick(View v, CallLog2 callLog);

        void onImageClick(HidelyImageView selectedIcon, View v, CallLog2 callLog);

        void onImageLongClick(HidelyImageView selectedIcon, View v, CallLog2 callLog);
    }


    class CallViewHolder extends RecyclerView.ViewHolder {


        private CircleImageView avatar;
        private TextView nameView;
        private TextView timeView;
        private ImageView typeIcon;
        private ImageButton callButton;
        private HidelyImageView selectedIcon;

        public CallViewHolder(View itemView) {
            super(itemView);

            this.avatar = itemView.findViewById(R.id.profile_image);
            this.nameView = itemView.findViewById(R.id.tv_username);
            this.timeView = itemView.findViewById(R.id.tv_call_time);
            this.typeIcon = itemView.findViewById(R.id.call_type);
            this.callButton = itemView.findViewById(R.id.btn_call);
            this.selectedIcon = itemView.findViewById(R.id.img_selected);
        }


        // type 1 uses the green "made" icon, type 2 the green "received" icon, any other type a red "received" icon
        private Drawable getTypeDrawable(int type) {
            // Both drawables are loaded on every call. `mutate` comes before tinting so the colour
            // does not leak into other drawables that share the same resource state.
            Drawable in = context.getResources().getDrawable(R.drawable.ic_call_received);
            Drawable out = context.getResources().getDrawable(R.drawable.ic_call_made);
            switch (type) {
                case 1:
                    out.mutate();
                    // SRC_IN keeps the icon's shape and replaces its colours with the tint.
                    DrawableCompat.setTintMode(out,
                            PorterDuff.Mode.SRC_IN);
                    DrawableCompat.setTint(out, context.getResources().getColor(R.color.colorGreen));
                    return out;
                case 2:
                    in.mutate();
                    DrawableCompat.setTintMode(in,
                            PorterDuff.Mode.SRC_IN);
                    DrawableCompat.setTint(in, context.getResources().getColor(R.color.colorGreen));
                    return in;

                default:
                    in.mutate();
                    DrawableCompat.setTintMode(in,
                            PorterDuff.Mode.SRC_IN);
                    DrawableCompat.setTint(in, context.getResources().getColor(R.color.red));
                    return in;
            }

        }


        public void bind(CallLog2 callLog) {
            User callUser = callLog.getUser();
            // The row may be recycled: the earlier row's load is dropped and the default avatar
            // shows unless this user's thumbnail loads.
            Glide.with(context).clear(avatar);
            avatar.setImageResource(R.drawable.default_avatar);
            if (callUser != null) {
                nameView.setText(callUser.getUserName());
                try {
                    String base64Image = callUser.getThumbImg();
                    byte[] decodedString = Base64Utils.decode(base64Image);

                    Glide.with(context)
                            .asBitmap()
                            .load(decodedString)
                            .into(avatar);

                } catch (Exception e) {
                    // A decode or load failure (or no thumbnail) is only logged; the default avatar stays.
                    e.printStackTrace();
                }


            } else {
                // Without a user, the phone number is shown with the default avatar.
                nameView.setText(callLog.getPhone());
            }

            // For example, type 2 gives a green "received" arrow, and an unlisted type such as 3
            // gives a red one.
            typeIcon.setImageDrawable(getTypeDrawable(callLog.getType()));

            //change call icon to video call icon
            callButton.setImageResource(callLog.isVideo() ? R.drawable.ic_videocam_blue : R.drawable.ic_phone_blue);
            timeView.setText(TimeFormatter.formatTimestamp(callLog.getTimestamp()));
            // Background and icon are set in both branches, so a recycled row never keeps another
            // call's selection look.
            if (selectedCalls.contains(callLog)) {
                itemView.setBackgroundColor(context.getResources().getColor(R.color.light_blue));
                selectedIcon.setVisibility(View.VISIBLE);
            } else {
                itemView.setBackgroundColor(Color.WHITE);
                selectedIcon.setVisibility(View.INVISIBLE);
            }

            // A plain row tap is reported as an image click, the same path the long tap uses, and
            // not as a call.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onImageClick(selectedIcon, v, callLog);
                }
            });


            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null)
                        listener.onImageLongClick(selectedIcon, v, callLog);
                    // Returning true consumes the long press, so the normal click does not fire as
                    // well.
                    return true;
                }
            });

            callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onCallClick(v, callLog);
                }
            });


        }
    }
}
