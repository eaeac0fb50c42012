/*
 * Chats tab that lists the repository's chats through a ChatsAdapter and passes search queries and
 * resets on to it. The adapter is created in onCreateView, so filter and reset check it for null
 * when they arrive earlier.
 */
package app.core.ui.ads;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallefen.friends.R;
import com.dallefen.splitter.utils.DataRepository;

import app.adapters.ChatsAdapter;
import app.ads.AdFragment;

/**
 * Chats tab. The adapter is built with the host activity, which it drives for selection.
 */
public class ChatsFragment extends AdFragment {
    private ChatsAdapter chatsAdapter;

    public ChatsAdapter getChatsAdapter() {
        return chatsAdapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chats, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.rv_chats);
        // A live, auto-updating chat collection. The activity is handed to the adapter as its
        // context.
        chatsAdapter = new ChatsAdapter(DataRepository.getInstance().getChats(), true, getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(chatsAdapter);
        return view;
    }

    @Override
    public void filter(String query) {
        // The base fragment is told first, then the adapter narrows its rows.
        super.filter(query);
        if (chatsAdapter != null) {
            chatsAdapter.filterChats(query);
        }
    }

    /**
     * Restores the full list; the selection is kept.
     */
    @Override
    public void reset() {
        super.reset();
        if (chatsAdapter != null) {
            // An empty query shows every chat again.
            chatsAdapter.filterChats("");
        }
    }

    @Override
    public boolean isAdEnabled() {
        // Whether an ad shows on this tab is set by a boolean resource, not in code.
        return getResources().getBoolean(R.bool.is_chats_ad_enabled);
    }
}
