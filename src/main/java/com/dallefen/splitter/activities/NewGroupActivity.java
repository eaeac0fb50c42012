/*
 * Lets the user choose contacts for a new group or broadcast, or extra members for an existing
 * one, then either creates the chat or returns the selection to the caller. onCreate reads the uid
 * and isBroadcast extras and, when a uid is given, loads the existing members. It then builds a
 * contacts adapter and a horizontal selected-users adapter. Selection changes arrive through
 * onSelectionChanged, which enforces the member cap, keeps newMembers in step with the strip and
 * updates the counter and the next button. The next button either returns newMembers as a result
 * or asks for a title and creates a group through ContactSyncer or a broadcast through
 * UserGroupsLoader.
 */
package com.dallefen.splitter.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.devlomi.hidely.hidelyviews.HidelyImageView;
import com.dallefen.friends.R;
import com.dallefen.splitter.model.realms.User;
import com.dallefen.splitter.utils.ContactSyncer;
import com.dallefen.splitter.utils.DataRepository;
import com.dallefen.splitter.utils.GroupSyncer;
import com.dallefen.splitter.utils.NetworkUtils;
import com.dallefen.splitter.utils.PermissionUtils;
import com.dallefen.splitter.utils.UserGroupsLoader;
import com.dallefen.splitter.views.dialogs.GroupTitleDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.adapters.ForwardAdapter;
import app.shared.core.adapters.GroupContactsAdapter;
import app.shared.core.adapters.SelectedUsersAdapter;
import app.shared.core.model.SyncFinishedEvent;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Picks members for a new group or broadcast, or for adding to an existing one when a "uid" extra
 * is passed. selectedUsers comes from ForwardActivity and feeds the contacts adapter.
 * newMembers backs the horizontal strip of selected users and is the list that gets submitted.
 */
public class NewGroupActivity extends ForwardActivity implements ForwardAdapter.ForwardListener, SelectedUsersAdapter.RemoveListener, ForwardActivity.SearchListener {


    /**
     * Rebuilt by filter and reset; onSelectedUserRemoved looks contacts up in whichever instance
     * is current.
     */
    GroupContactsAdapter contactsAdapter;
    SelectedUsersAdapter selectedAdapter;

    private Toolbar toolbar;
    private TextView titleText;
    private ProgressBar progressBar;
    private ImageButton refreshButton;
    private RecyclerView selectedUsersList;
    private RecyclerView contactsList;
    private TextView participantsLabel;
    private FloatingActionButton nextButton;

    /**
     * Members already in the group or broadcast being extended. It is set only when a uid extra is
     * given; otherwise it is still null when the adapters are built.
     */
    List<User> existingUsers;
    RealmResults<User> contacts;
    List<User> newMembers;

    private boolean isBroadcast;
    /**
     * Size of existingUsers, or 0 for a new group or broadcast; it is added to the selection count
     * in the cap check.
     */
    private int participantCount = 0;


    /**
     * Cap on existing plus newly selected members: 100 for a broadcast and 50 for a group.
     */
    private int maxParticipants() {
        return isBroadcast ? 100 : 50;
    }

    private void bindViews() {
        toolbar = findViewById(R.id.toolbar_forward);
        selectedUsersList = findViewById(R.id.rv_selected_users_new_group);
        progressBar = findViewById(R.id.progress_bar_sync);
        refreshButton = findViewById(R.id.refresh_contacts_btn);
        contactsList = findViewById(R.id.rv_group);
        nextButton = findViewById(R.id.fab_next);
        titleText = findViewById(R.id.toolbar_title);
        participantsLabel = findViewById(R.id.tv_add_participants_tv_toolbar);
        setSupportActionBar(toolbar);
        // Loaded here so contacts and newMembers are set before setupAdapters reads them.
        contacts = DataRepository.getInstance().getContacts();
        newMembers = new ArrayList<>();
    }

    private void setupAdapters() {
        contactsAdapter = new GroupContactsAdapter(contacts, selectedUsers, existingUsers, isBroadcast, true, this, this);
        contactsList.setLayoutManager(new LinearLayoutManager(this));
        contactsList.setAdapter(contactsAdapter);

        // Backed by the newMembers list itself, so onSelectionChanged edits that list and then
        // only notifies this adapter.
        selectedAdapter = new SelectedUsersAdapter(newMembers, this, this);
        selectedUsersList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        selectedUsersList.setAdapter(selectedAdapter);

    }

    private void startSync() {
        progressBar.setVisibility(View.VISIBLE);
        refreshButton.setVisibility(View.GONE);
        GroupSyncer.sync(this);
    }

    /**
     * With no selection it shows the add_participants prompt and hides the strip and the next
     * button. Otherwise it shows both with a counter such as "3 of 50" for a group or "3 of 100"
     * for a broadcast. The visibility checks ensure show and hide are called only on a real
     * change.
     */
    private void updateSelectionUi(int selectedUserCount) {
        if (selectedUserCount == 0) {
            participantsLabel.setText(getResources().getString(R.string.add_participants));
            selectedUsersList.setVisibility(View.GONE);
            if (nextButton.getVisibility() == View.VISIBLE)
                nextButton.hide();
        } else {
            if (nextButton.getVisibility() != View.VISIBLE)
                nextButton.show();
            if (selectedUsersList.getVisibility() != View.VISIBLE) {
                selectedUsersList.setVisibility(View.VISIBLE);
            }
            participantsLabel.setText(selectedUserCount + " of " + maxParticipants());
        }
    }

    /**
     * The non-cancelable dialog stays up until the listener reports back. On success the new
     * broadcast's uid opens ChatActivity and this picker finishes; on failure an error toast
     * appears and the selection stays on screen.
     */
    private void createBroadcast(String title) {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getResources().getString(R.string.loading));
        dialog.setCancelable(false);
        dialog.show();

        // Without a connection the dialog is dismissed at once and no request is made.
        if (NetworkUtils.isConnected(this)) {
            UserGroupsLoader.createBroadcast(title, newMembers, new UserGroupsLoader.BroadcastCreationListener() {
                @Override
                public void onBroadcastCreated(boolean isSuccessful, String uid) {
                    dialog.dismiss();
                    if (!isSuccessful) {
                        Toast.makeText(NewGroupActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    Intent intent = new Intent(NewGroupActivity.this, ChatActivity.class);
                    intent.putExtra("uid", uid);
                    startActivity(intent);
                    finish();
                }
            });
        } else {
            dialog.dismiss();
            Toast.makeText(this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Follows the same flow as createBroadcast, but the group is created through ContactSyncer.
     */
    private void createGroup(String title) {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getResources().getString(R.string.loading));
        dialog.setCancelable(false);
        dialog.show();

        if (NetworkUtils.isConnected(this)) {
            ContactSyncer.createGroup(this, title, newMembers, new ContactSyncer.GroupCreationListener() {
                @Override
                public void onGroupCreated(boolean isSuccessful, String uid) {
                    dialog.dismiss();
                    if (!isSuccessful) {
                        Toast.makeText(NewGroupActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    Intent intent = new Intent(NewGroupActivity.this, ChatActivity.class);
                    intent.putExtra("uid", uid);
                    startActivity(intent);
                    finish();
                }
            });
        } else {
            dialog.dismiss();
            Toast.makeText(this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onSelectedUserRemoved(User userToRemove) {
        // Looks the user up in the adapter's current data, which is the search result list while a
        // filter is applied.
        int contactIndex = contactsAdapter.getData().indexOf(userToRemove);
        // the contact row may be scrolled off screen and have no view holder
        RecyclerView.ViewHolder holder = contactsList.findViewHolderForAdapterPosition(contactIndex);
        if (holder != null) {
            HidelyImageView selectedMark = holder.itemView.findViewById(R.id.img_selected);
            if (selectedMark != null)
                selectedMark.a();
        }

        // Removed from selectedUsers before onSelectionChanged is called, so the count read there
        // already excludes this user.
        selectedUsers.remove(userToRemove);
        onSelectionChanged(userToRemove, false);
    }

    @Override
    public void onSelectionChanged(User user, boolean addToList) {
        // On an add, the cap check treats this count as including the user just selected, which is
        // why the over-cap branch decrements it after removing that user.
        int selectedUserCount = selectedUsers.size();
        // Taken before any removal, so notifyItemRemoved receives the position the user held in
        // the strip.
        int userIndexToRemove = newMembers.indexOf(user);
        if (addToList) {
            // Cap check on the running total. For example, extending a group of 48 with 3 selected
            // gives 51 > 50, so a toast is shown and the user is deselected again.
            if ((participantCount + selectedUserCount) > maxParticipants()) {
                Toast.makeText(NewGroupActivity.this, R.string.max_number_of_users_reached, Toast.LENGTH_SHORT).show();
                // Undoes the selection and redraws the list so the row shows as unselected;
                // newMembers is left unchanged.
                selectedUsers.remove(user);
                selectedUserCount--;
                contactsAdapter.notifyDataSetChanged();
            } else {
                // Appended at the end, which matches notifyItemInserted at the last index.
                newMembers.add(user);
                selectedAdapter.notifyItemInserted(newMembers.size() - 1);
            }
        } else {
            newMembers.remove(user);
            selectedAdapter.notifyItemRemoved(userIndexToRemove);
        }

        updateSelectionUi(selectedUserCount);
    }

    @Override
    public void reset() {
        // Rebuilds the adapter over the full list and passes the same selectedUsers, so earlier
        // choices stay marked.
        contactsAdapter = new GroupContactsAdapter(contacts, selectedUsers, existingUsers, isBroadcast, true, this, this);
        contactsList.setAdapter(contactsAdapter);
    }

    @Override
    public void filter(String term) {

        // A blank term shows every contact; otherwise the adapter runs over searchContacts
        // results. Both paths pass the same selectedUsers, so the selection carries across
        // searches.
        if (!term.trim().isEmpty()) {
            contactsAdapter = new GroupContactsAdapter(DataRepository.getInstance().searchContacts(term, false), selectedUsers, existingUsers, isBroadcast, true, this, this);
        } else {
            contactsAdapter = new GroupContactsAdapter(contacts, selectedUsers, existingUsers, isBroadcast, true, this, this);
        }
        contactsList.setAdapter(contactsAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_group);

        bindViews();

        // The action bar title is cleared because titleText in the custom toolbar carries the
        // heading.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String uid = getIntent().getStringExtra("uid");
        // Defaults to false, so without the extra the screen builds a group.
        isBroadcast = getIntent().getBooleanExtra("isBroadcast", false);

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isConnected(NewGroupActivity.this)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!PermissionUtils.hasContactsPermission(NewGroupActivity.this)) {
                            // Request code 85 is what onRequestPermissionsResult checks before
                            // starting the sync.
                            ActivityCompat.requestPermissions(NewGroupActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, 85);
                        } else {
                            startSync();
                        }
                    } else {
                        startSync();
                    }
                } else {
                    Toast.makeText(NewGroupActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // With a uid, the chat's current members are loaded and counted toward the cap, and the
        // counter label is hidden. This expects the repository to hold that user with a broadcast
        // or group attached.
        if (isBroadcast) {
            if (uid == null) {
                titleText.setText(getResources().getString(R.string.new_broadcast));
            } else {
                titleText.setText(R.string.add_recipients);
                existingUsers = DataRepository.getInstance().getUser(uid).getBroadcast().getUsers();
                participantCount = existingUsers.size();
                participantsLabel.setVisibility(View.GONE);
            }
        } else if (uid != null) {
            existingUsers = DataRepository.getInstance().getUser(uid).getGroup().getUsers();
            participantCount = existingUsers.size();
            titleText.setText(R.string.add_participants);
            participantsLabel.setVisibility(View.GONE);
        }

        // Must come after the branch above, because the adapter receives existingUsers and
        // isBroadcast.
        setupAdapters();

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // adding to an existing chat: hand the selection back to the caller
                if (getIntent().hasExtra("uid")) {
                    Intent intent = new Intent();
                    // This resolves to the Serializable overload of putExtra, so every User in the
                    // list must be serializable when the intent is delivered. The cast relies on
                    // newMembers being the ArrayList created in bindViews.
                    intent.putExtra("extra-selected-users", (ArrayList<User>) newMembers);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // For a new chat, the title dialog starts with an empty name; a broadcast gets
                    // its own heading and hint.
                    GroupTitleDialogBuilder builder = new GroupTitleDialogBuilder(NewGroupActivity.this, "");
                    if (isBroadcast) {
                       builder.setCustomTitle(getResources().getString(R.string.broadcast_name));
                       builder.setHint(getResources().getString(R.string.broadcast_name));
                    }
                     builder.setListener(new GroupTitleDialogBuilder.OnTitleEnteredListener() {
                                        @Override
                                        public void onTitleEntered(String title) {
                                            // isBroadcast decides which backend call creates the
                                            // chat from newMembers.
                                            if (isBroadcast) {
                                                createBroadcast(title);
                                            } else {
                                                createGroup(title);
                                            }
                                        }
                    });
                    builder.show();
                }
            }
        });

        // Registers this activity with ForwardActivity as its SearchListener.
        setSearchListener(this);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant for request code 85 starts the sync; a denial leaves the refresh button
        // showing.
        if (requestCode == 85) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startSync();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Kept registered until onDestroy, so a sync that ends while the screen is stopped still
        // hides the progress bar; EventBus throws when the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onStart.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSyncFinished(SyncFinishedEvent syncFinished) {
        // Runs on the main thread and swaps the progress bar back for the refresh button.
        progressBar.setVisibility(View.GONE);
        refreshButton.setVisibility(View.VISIBLE);
    }

}
