/*
 * Lists the stored call logs, places a call when a row or its image is tapped, and lets the user
 * select rows in a contextual action mode and delete them after a confirmation. onCreateView finds
 * the list and ad views and builds a CallLogAdapter over the call logs from DataRepository, and
 * the adapter reports taps back through the CallListener methods. actionMode is set in
 * onCreateActionMode and cleared in onDestroyActionMode. Each tap handler branches on it to tell
 * selection mode from normal mode. selectedCalls is the one list that selection, deletion and
 * teardown all work on.
 */
package app.ads;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.devlomi.hidely.hidelyviews.HidelyImageView;
import com.dallefen.friends.R;
import com.dallefen.splitter.model.realms.CallLog2;
import com.dallefen.splitter.utils.CallLauncher;
import com.dallefen.splitter.utils.DataRepository;

import app.adapters.CallLogAdapter;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class CallsFragment extends AdFragment implements ActionMode.Callback, CallLogAdapter.CallListener {
    private RecyclerView recyclerView;
    ActionMode actionMode;
    private CallLogAdapter adapter;
    /**
     * The same list instance is passed to every CallLogAdapter this fragment creates.
     */
    private List<CallLog2> selectedCalls = new ArrayList<>();
    /**
     * Kept so that reset can build a fresh adapter over the full results.
     */
    private RealmResults<CallLog2> realmResults;


    /**
     * Marks one row as selected and sets the mode title to the new count, e.g. "3" after a third
     * pick; actionMode must be non-null here.
     */
    private void selectItem(HidelyImageView imageView, View convertView, CallLog2 callLog) {
        imageView.b();
        convertView.setBackgroundColor(getResources().getColor(R.color.item_selected_background_color));
        selectedCalls.add(callLog);
        actionMode.setTitle(selectedCalls.size() + "");

    }

    private void deselectItem(HidelyImageView imageView, View convertView, CallLog2 callLog) {
        selectedCalls.remove(callLog);
        // Removing the last selection ends the mode instead of restyling the row. When this
        // fragment is the mode's callback, onDestroyActionMode then clears the list and redraws
        // every row.
        if (selectedCalls.isEmpty()) {
            actionMode.finish();
        } else {
            imageView.a();
            convertView.setBackgroundColor(Color.WHITE);
            actionMode.setTitle(selectedCalls.size() + "");

        }

    }

    private void showDeleteConfirmation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.confirmation);
        builder.setMessage(R.string.delete_calls_confirmation);
        builder.setNegativeButton(R.string.no, null);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Deletion runs before finishActionMode because ending the mode clears
                // selectedCalls.
                for (CallLog2 call : selectedCalls) {
                    DataRepository.getInstance().deleteCallLog(call);
                }
                finishActionMode();

            }
        });
        builder.show();

    }

    private void setupAdapter() {
        realmResults = DataRepository.getInstance().getCallLogs();
        adapter = new CallLogAdapter(realmResults, selectedCalls, getActivity(), this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.scrollToPosition(0);

    }




    @Override
    public void onCallClick(View v, CallLog2 callLog) {
        // Row taps are ignored while selecting, so a tap meant to pick rows never places a call.
        if (actionMode != null) {
            return;
        }

        // A call is placed only when the log has a user with a uid; otherwise the tap does
        // nothing.
        if (callLog.getUser() != null && callLog.getUser().getUid() != null) {
            new CallLauncher(getActivity()).startCall(callLog.isVideo(), callLog.getUser().getUid());
        }
    }

    @Override
    public void onImageClick(HidelyImageView imageView, View convertView, CallLog2 callLog) {
        if (actionMode != null) {
            // In selection mode an image tap toggles that row: a selected row is dropped, and any
            // other row is added.
            if (selectedCalls.contains(callLog)) {
                deselectItem(imageView, convertView, callLog);
            } else {
                selectItem(imageView, convertView, callLog);
            }
        } else {
            if (callLog.getUser() != null && callLog.getUser().getUid() != null) {
                new CallLauncher(getActivity()).startCall(callLog.isVideo(), callLog.getUser().getUid());
            }
        }


    }

    @Override
    public void filter(String query) {
        super.filter(query);
        // adapter is null until onCreateView has run, so a filter applied earlier is dropped.
        if (adapter != null) {
            adapter.filterCalls(query);
        }
    }

    @Override
    public void reset() {
        super.reset();
        // A new adapter over the stored, unfiltered results drops any filter set through
        // filterCalls.
        adapter = new CallLogAdapter(realmResults, selectedCalls, getActivity(), this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onImageLongClick(HidelyImageView imageView, View convertView, CallLog2 callLog) {
        // Without an action mode host (listener is null) a long press selects nothing.
        if (actionMode == null && listener != null) {
            // selectItem right after this uses actionMode, so the host must start the mode and
            // reach onCreateActionMode before onActionModeRequested returns.
            listener.onActionModeRequested(this);
            selectItem(imageView, convertView, callLog);
        }
    }

    @Override
    public boolean isAdEnabled() {
        return getResources().getBoolean(R.bool.is_calls_ad_enabled);
    }

    public void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (mode != null && item != null) {
            if (item.getItemId() == R.id.menu_item_delete) {
                showDeleteConfirmation();
            }

        }
        // Returns true for every item, so items other than delete are consumed with no effect.
        return true;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        this.actionMode = mode;
        mode.getMenuInflater().inflate(R.menu.menu_action_calls, menu);
        // The title starts at "1" because the mode opens from a long press that selects one row.
        mode.setTitle("1");
        return true;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_calls, container, false);

        recyclerView = view.findViewById(R.id.rv_calls);
        // The ad view has to be set here, before AdFragment.onActivityCreated decides whether to
        // load an ad.
        setAdView(view.findViewById(R.id.ad_view));
        setupAdapter();
        return view;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        this.actionMode = null;
        // Clearing the shared list and notifying the adapter redraws rows still styled as
        // selected, including the last one, which deselectItem leaves unchanged.
        selectedCalls.clear();
        adapter.notifyDataSetChanged();

    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false reports that the menu was not changed.
        return false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Leaving the page ends any selection, so hidden rows do not stay selected.
        if (!isVisibleToUser) {
            if (actionMode != null) {
                actionMode.finish();
            }
        }
    }
}
