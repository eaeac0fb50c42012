/*
 * Shows the current user's own status row above a list of every user's statuses, with both read
 * from DataRepository. onCreateView binds the views, loads both data sets and builds the list with
 * a sticky-header decoration. onResume then recomputes where the unseen and seen sections start,
 * hands them to the decoration and redraws the own-status row. Tapping a list row, or an own row
 * that has statuses, opens ViewStatusActivity for that user id. Tapping an own row with no
 * statuses asks the host to add one. The host activity must implement StatusListener, which is
 * also told when the fragment becomes visible.
 */
package app.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.devlomi.circularstatusview.CircularStatusView;
import com.dallefen.friends.R;
import com.dallefen.splitter.activities.MyStatusActivity;
import com.dallefen.splitter.activities.ViewStatusActivity;
import com.dallefen.splitter.model.TextStatus;
import com.dallefen.splitter.model.realms.Status;
import com.dallefen.splitter.model.realms.UserStatuses;
import com.dallefen.splitter.utils.Base64Utils;
import com.dallefen.splitter.utils.DataRepository;
import com.dallefen.splitter.utils.DefaultAvatars;
import com.dallefen.splitter.utils.FirebaseHelper;
import com.dallefen.splitter.utils.MyApp;
import com.dallefen.splitter.utils.TimeFormatter;
import com.dallefen.splitter.views.StickyHeaderItemDecoration;
import com.dallefen.splitter.views.TextViewWithShapeBackground;

import de.hdodenhof.circleimageview.CircleImageView;

import app.adapters.StatusAdapter;

import app.listeners.StatusListener;

import io.realm.RealmResults;

public class StatusFragment extends AdFragment implements StatusAdapter.OnStatusClickListener {
    RecyclerView statusList;
    ConstraintLayout statusContainer;
    StatusAdapter adapter;
    StatusListener statusListener;
    /**
     * Results handed to every StatusAdapter this fragment builds and scanned by computeIndices.
     */
    RealmResults<UserStatuses> userStatuses;

    private StickyHeaderItemDecoration itemDecoration;
    /**
     * Start positions of the unseen and seen sections, passed to the sticky-header decoration; -1
     * means that section has no start.
     */
    private int firstUnseenIndex;
    private int   firstSeenIndex   = 0;
    private String headerTitle;
    private String viewedTitle     = "";

    private CircleImageView profileImage;
    private TextView lastStatusTime;
    private CircularStatusView circularStatusView;
    private TextViewWithShapeBackground textStatus;
    private ImageButton viewMyStatusesButton;

    /**
     * The current user's own statuses; may be null, and every reader checks for null before use.
     */
    private UserStatuses myStatuses;

    private void bindViews(View v) {
        statusList = v.findViewById(R.id.rv_status);
        profileImage = v.findViewById(R.id.profile_image);
        statusContainer = v.findViewById(R.id.row_status_container);
        lastStatusTime = v.findViewById(R.id.tv_last_status_time);
        viewMyStatusesButton = v.findViewById(R.id.btn_view_my_statuses);
        circularStatusView = v.findViewById(R.id.circular_status_view);
        textStatus = v.findViewById(R.id.tv_text_status);
        // adView is a field inherited from AdFragment; it has to be assigned here before
        // onCreateView passes it to setAdView.
        adView = v.findViewById(R.id.ad_view);
    }

    private void setupRecycler() {
        // Passing this as the click listener routes row taps to onStatusClick.
        adapter = new StatusAdapter(userStatuses, true, getContext(), this);
        statusList.setLayoutManager(new LinearLayoutManager(getContext()));
        statusList.setAdapter(adapter);
        itemDecoration = new StickyHeaderItemDecoration(getContext());
        statusList.addItemDecoration(itemDecoration);
    }

    private void loadMyStatuses() {
        myStatuses = DataRepository.getInstance().getUserStatuses(FirebaseHelper.getCurrentUid());
    }

    // finds where the unseen and the seen sections of the list start, for the section headers
    private void computeIndices() {
        // Both are reset on each run. The scan records the first unseen row and stops at the first
        // seen row, so [unseen, unseen, seen, seen] gives 0 and 2. A list of only unseen rows
        // leaves firstSeenIndex at -1, and a list whose first row is seen stops at 0 with
        // firstUnseenIndex still -1.
        firstUnseenIndex = -1;
        firstSeenIndex = -1;
        for (UserStatuses s : userStatuses) {
            if (!s.isAreAllSeen()) {
                if (firstUnseenIndex == -1) firstUnseenIndex = userStatuses.indexOf(s);
            } else {
                if (firstSeenIndex == -1) {
                    firstSeenIndex = userStatuses.indexOf(s);
                    break;
                }
            }
        }
        // With no unseen start the top header uses the viewed-statuses title, otherwise the
        // recent-updates title; the second title is always the viewed one.
        headerTitle = firstUnseenIndex == -1
                ? MyApp.getAppContext().getResources().getString(R.string.viewed_statuses)
                : MyApp.getAppContext().getResources().getString(R.string.recent_updates);
        viewedTitle = MyApp.getAppContext().getResources().getString(R.string.viewed_statuses);
    }

    private void refreshStatuses() {
        // itemDecoration is set only by setupRecycler, so before the view exists this does
        // nothing; the adapter is already built whenever the decoration exists.
        if (itemDecoration != null) {
            computeIndices();
            itemDecoration.setHeaders(firstUnseenIndex, firstSeenIndex, headerTitle, viewedTitle);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStatusClick(View v, UserStatuses status) {
        // The tapped row's user id goes under the "uid" extra, which the viewer reads.
        Intent intent = new Intent(getActivity(), ViewStatusActivity.class);
        intent.putExtra("uid", status.getUserId());
        startActivity(intent);
    }

    @Override
    public void filter(String query) {
        super.filter(query);
        // The query is passed to the adapter as filter text. Before the view exists there is no
        // adapter, and the call is skipped.
        if (adapter != null) adapter.filter(query);
    }

    @Override
    public void reset() {
        super.reset();
        // The new adapter wraps the same results. It is attached only once the list exists; before
        // that, setupRecycler replaces it when the view is built.
        adapter = new StatusAdapter(userStatuses, true, getActivity(), this);
        if (statusList != null) statusList.setAdapter(adapter);
    }

    @Override
    public boolean isAdEnabled() {
        // Read from a boolean resource, so it can differ per resource configuration.
        return getResources().getBoolean(R.bool.is_status_ad_enabled);
    }

    public void refreshHeader() {
        // A null result from onCreateView is looked up again here, so own statuses added later
        // appear on resume; a non-null result is kept.
        if (myStatuses == null) loadMyStatuses();
        // With no filtered statuses the row shows the default avatar and an add prompt, and the
        // view button is hidden.
        if (myStatuses == null || myStatuses.getFilteredStatuses().isEmpty()) {
            circularStatusView.setVisibility(View.GONE);
            textStatus.setVisibility(View.GONE);
            profileImage.setVisibility(View.VISIBLE);
            com.bumptech.glide.Glide.with(getActivity()).asBitmap()
                    .load(Base64Utils.decode(DefaultAvatars.getDefaultAvatar()))
                    .into(profileImage);
            viewMyStatusesButton.setVisibility(View.GONE);
            lastStatusTime.setText(getString(R.string.tap_to_add_status));
        } else {
            // The row shows the time of the last entry in getStatuses. Types 1 and 2 show its
            // thumbnail. Type 3 shows its text on its background colour, which Color.parseColor
            // throws IllegalArgumentException for if it cannot parse it. Any other type leaves the
            // image and text visibility as they were.
            Status latest = myStatuses.getStatuses().last();
            lastStatusTime.setText(TimeFormatter.format(latest.getTimestamp()));
            viewMyStatusesButton.setVisibility(View.VISIBLE);
            circularStatusView.setVisibility(View.VISIBLE);
            if (latest.getType() == 1 || latest.getType() == 2) {
                textStatus.setVisibility(View.GONE);
                profileImage.setVisibility(View.VISIBLE);
                com.bumptech.glide.Glide.with(getActivity()).asBitmap()
                        .load(Base64Utils.decode(latest.getThumbImg()))
                        .into(profileImage);
            } else if (latest.getType() == 3) {
                textStatus.setVisibility(View.VISIBLE);
                profileImage.setVisibility(View.GONE);
                TextStatus ts = latest.getTextStatus();
                textStatus.setText(ts.getText());
                textStatus.setShapeColor(Color.parseColor(ts.getBackgroundColor()));
            }
        }
    }

    public void refreshSafely() {
        // Any Exception from the refresh is printed and swallowed, so this call never throws one
        // to its caller.
        try {
            refreshStatuses();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException at attach time if the host does not implement
        // StatusListener.
        statusListener = (StatusListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_status, container, false);
        bindViews(v);
        setAdView(adView);
        viewMyStatusesButton.setOnClickListener(view -> {
            // MyStatusActivity opens only when own statuses were found.
            if (myStatuses == null) return;
            startActivity(new Intent(getActivity(), MyStatusActivity.class));
        });
        // Data is loaded before setupRecycler because the adapter is built from userStatuses.
        userStatuses = DataRepository.getInstance().getAllUserStatuses();
        loadMyStatuses();
        // The ring stays hidden until refreshHeader finds own statuses.
        circularStatusView.setVisibility(View.GONE);
        setupRecycler();
        statusContainer.setOnClickListener(view -> {
            if (myStatuses == null || myStatuses.getFilteredStatuses().isEmpty()) {
                if (statusListener != null) statusListener.onAddStatusRequested();
            } else {
                Intent intent = new Intent(getActivity(), ViewStatusActivity.class);
                intent.putExtra("uid", myStatuses.getUserId());
                startActivity(intent);
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sections are recomputed on every resume, since isAreAllSeen may have changed while
        // another screen was on top.
        refreshStatuses();
        refreshHeader();
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // The host is told only when the fragment is reported visible, not when it is hidden.
        if (visible && statusListener != null) statusListener.onStatusFragmentVisible();
    }
}
