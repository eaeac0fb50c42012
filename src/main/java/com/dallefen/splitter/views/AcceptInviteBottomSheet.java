/*
 * Bottom sheet that previews a group before the user joins it. It opens showing a fetching
 * message; the host then calls showGroup with the loaded group user and participant count, or
 * showFetching to go back to a loading message. Both toggle the same two ConstraintLayout Groups,
 * so only one state is visible at a time. The host Activity receives join taps through
 * AcceptInviteListener and hears of every dismissal, including one from the cancel button, through
 * onDismiss.
 */
package com.dallefen.splitter.views;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.core.adapters.ParticipantsAdapter;

import com.bumptech.glide.Glide;
import com.dallefen.friends.R;
import com.dallefen.splitter.model.realms.RealmGroup;
import com.dallefen.splitter.model.realms.User;
import com.dallefen.splitter.utils.DisplayNameFormatter;
import com.dallefen.splitter.utils.MyApp;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class AcceptInviteBottomSheet extends BottomSheetDialogFragment {
    /**
     * Set from the host context in onAttach; null until the fragment is attached.
     */
    AcceptInviteListener listener;
    private TextView fetchingText;
    /**
     * Visibility set on a ConstraintLayout Group is applied to every view it references, so this
     * Group and groupInfoGroup switch the whole fetching and group-info areas at once.
     */
    private Group fetchingGroup;

    private Button joinButton, cancelButton;
    private RecyclerView participantsList;
    private TextView participantsCount;
    private ImageView groupIcon;
    private TextView groupNameText, groupCreatorText;
    private Group groupInfoGroup;

    /**
     * Needs the inflated accept_invite_bottom_sheet layout; showGroup, showFetching and the click
     * wiring in onCreateView all rely on these fields being set here.
     */
    private void bindViews(View view) {

        fetchingText = view.findViewById(R.id.tv_fetching_group);
        fetchingGroup = view.findViewById(R.id.cgroup_fetching);
        joinButton = view.findViewById(R.id.btn_join_group);
        cancelButton = view.findViewById(R.id.btn_cancel);
        participantsList = view.findViewById(R.id.rv);
        participantsCount = view.findViewById(R.id.tv_participants_count);
        groupIcon = view.findViewById(R.id.img_group_icon);
        groupNameText = view.findViewById(R.id.tv_group_name);
        groupCreatorText = view.findViewById(R.id.tv_group_creator);
        groupInfoGroup = view.findViewById(R.id.cgroup_group_info);
    }

    /**
     * Must be called after onCreateView has bound the views. The name line shows
     * groupUser.getUserName(). When getGroup() is null, only visibility and that name change;
     * creator, count, participants and icon keep their previous contents.
     */
    public void showGroup(User groupUser, int participants){
        fetchingGroup.setVisibility(View.GONE);
        groupInfoGroup.setVisibility(View.VISIBLE);
        groupNameText.setText(groupUser.getUserName());
        RealmGroup group = groupUser.getGroup();
        if(group != null){
            groupCreatorText.setText(MyApp.getAppContext().getResources().getString(R.string.created_by) + " " + DisplayNameFormatter.getDisplayName(getActivity(), group.getCreatedBy()));
            // The count shown comes from the caller's participants argument, not from the size of
            // the group's participant list.
            participantsCount.setText(participants + " " + MyApp.getAppContext().getResources().getString(R.string.participants));
            ParticipantsAdapter adapter = new ParticipantsAdapter(group.getParticipants(), getActivity());
            // Participants are laid out in a single horizontal row.
            participantsList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            participantsList.setAdapter(adapter);
            // A failure while loading the icon is only printed, so the name, creator and
            // participants already set stay on screen.
            try {
                Glide.with(getActivity()).load(groupUser.getPhoto()).into(groupIcon);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void showFetching(){
        groupInfoGroup.setVisibility(View.GONE);
        fetchingGroup.setVisibility(View.VISIBLE);
        fetchingText.setText(MyApp.getAppContext().getResources().getString(R.string.loading));

    }
    public interface AcceptInviteListener {
        void onJoinClicked();
        void onDismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host Activity must implement AcceptInviteListener; any other context makes this cast
        // throw ClassCastException.
        listener = (AcceptInviteListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View mainView = inflater.inflate(R.layout.accept_invite_bottom_sheet, container, false);

        bindViews(mainView);

        // Starts in the fetching state with the fetching_group text; showFetching later reuses the
        // same views with the loading text.
        fetchingText.setText(MyApp.getAppContext().getResources().getString(R.string.fetching_group));
        fetchingGroup.setVisibility(View.VISIBLE);
        groupInfoGroup.setVisibility(View.GONE);

        // Joining does not close the sheet; the listener decides what happens next.
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!= null)
                    listener.onJoinClicked();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing here runs onDismiss below, so cancelling also reaches
                // listener.onDismiss.
                AcceptInviteBottomSheet.this.dismiss();
            }
        });

        return mainView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on any dismissal of the dialog, the cancel button included, so onDismiss is the
        // listener's single close signal.
        super.onDismiss(dialog);
        if(listener != null)
            listener.onDismiss();
    }
}
