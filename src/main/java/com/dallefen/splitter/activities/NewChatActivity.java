/*
 * Lets the user pick a contact to open a chat with, below shortcut rows for a new group, a new
 * contact and an invite, with a banner ad on the screen. onCreate binds the views, fills the
 * shortcut rows, attaches a ChatAdapter over the repository's contacts, requests an ad and chooses
 * between the list and an empty-contacts message. Typing in the menu SearchView builds a new
 * adapter over searchContacts results, and clearing or closing the search restores the full list.
 * The refresh button starts a contact sync after the connectivity and READ_CONTACTS checks. The
 * SyncFinishedEvent posted through EventBus hides the progress bar and rechecks the empty state.
 */
package com.dallefen.splitter.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallefen.friends.R;
import com.dallefen.splitter.model.realms.User;
import com.dallefen.splitter.utils.CallActionType;
import com.dallefen.splitter.utils.DataRepository;
import com.dallefen.splitter.utils.GroupSyncer;
import com.dallefen.splitter.utils.NetworkUtils;
import com.dallefen.splitter.utils.PermissionUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import app.shared.core.adapters.ChatAdapter;
import app.shared.core.model.SyncFinishedEvent;

import io.realm.RealmResults;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewChatActivity extends AppCompatActivity implements ChatAdapter.Listener {
    private RecyclerView recyclerView;
    private NestedScrollView scrollView;
    private Toolbar toolbar;
    private ProgressBar progressBar;
    private ImageButton refreshButton;
    /**
     * Exactly one of this container and recyclerContainer is visible, as chosen by
     * updateEmptyState.
     */
    private LinearLayout noContactsContainer;
    private LinearLayout recyclerContainer;
    private TextView noContactsText;
    private Button inviteButton;

    /**
     * Rows that reuse one contact-row layout; setupShortcuts sets their icon, label and click
     * action.
     */
    private View newGroupView;
    private View newContactView;
    private View inviteView;

    /**
     * Replaced on each query change and on close, so it holds the adapter last attached to
     * recyclerView.
     */
    ChatAdapter adapter;
    
    AdView adView;

    /**
     * The full contact list from the repository; search results never overwrite it, so clearing a
     * query can restore it.
     */
    RealmResults<User> contacts;

    /**
     * Must run before updateEmptyState, which returns early while contacts is still null.
     */
    private void setupRecycler() {
        contacts = loadContacts();

        adapter = new ChatAdapter(contacts,true, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    private void bindViews() {
        recyclerView = findViewById(R.id.rv_new_chat);
        // The list is made non-focusable and focus goes to the enclosing NestedScrollView, so the
        // list does not take focus when the screen opens.
        recyclerView.setFocusable(false);
        scrollView = findViewById(R.id.parent);
        scrollView.requestFocus();
        toolbar = findViewById(R.id.toolbar);
        progressBar = findViewById(R.id.progress_bar_sync);
        adView = findViewById(R.id.ad_view);
        refreshButton = findViewById(R.id.refresh_contacts_btn);


        noContactsContainer = findViewById(R.id.no_contacts_container);
        recyclerContainer = findViewById(R.id.recycler_container);

        inviteButton = findViewById(R.id.btn_invite);
        noContactsText = findViewById(R.id.tv_no_contacts);
        newContactView = findViewById(R.id.new_contact);
        newGroupView = findViewById(R.id.new_group);
        inviteView = findViewById(R.id.invite);
    }

    /**
     * The ad view is hidden when loading fails and shown again once an ad loads. A request is sent only
     * when the is_new_chat_ad_enabled resource is true; otherwise the view keeps the visibility
     * set in the layout.
     */
    private void setupAds() {
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
        if (getResources().getBoolean(R.bool.is_new_chat_ad_enabled)) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

    }

    /**
     * Returns early if contacts has not been loaded yet. With zero contacts it fills the app name
     * into the no_contacts string, shows that message and hides the list; otherwise it shows the
     * list and hides the message.
     */
    private void updateEmptyState() {
        if (contacts == null)
            return;
        if (contacts.isEmpty()) {
            noContactsText.setText(String.format(getString(R.string.no_contacts), getString(R.string.app_name)));
            noContactsContainer.setVisibility(View.VISIBLE);
            recyclerContainer.setVisibility(View.GONE);
        } else {
            noContactsContainer.setVisibility(View.GONE);
            recyclerContainer.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onContactClicked(User user) {
        // Opens the chat for the picked user by uid and finishes, so going back from the chat
        // skips this picker.
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("uid", user.getUid());
        startActivity(intent);
        finish();
    }

    @Override
    public void onPhotoClicked(User user) {
        Intent intent = new Intent(this, ProfilePhotoDialog.class);
        intent.putExtra("uid", user.getUid());
        // SINGLE_TOP with CLEAR_TOP reuses a ProfilePhotoDialog already in the task and clears
        // anything above it, rather than stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Hides the refresh button while the sync runs; onSyncFinished shows it again.
     */
    private void startSync() {
        progressBar.setVisibility(View.VISIBLE);
        refreshButton.setVisibility(View.GONE);
        GroupSyncer.sync(this);
    }

    private RealmResults<User> loadContacts() {
        return DataRepository.getInstance().getContacts();
    }

    private void setupShortcuts() {

        // Each shortcut row looks up its own icon and label by id inside itself, which lets the
        // three rows share one layout.
        newGroupView.setOnClickListener(v -> {
            Intent intent = new Intent(this, NewGroupActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        });
        ((ImageView) newGroupView.findViewById(R.id.contact_action_icon)).setImageResource(R.drawable.ic_group_add);
        ((TextView) newGroupView.findViewById(R.id.tv_name)).setText("New group");

        newContactView.setOnClickListener(v -> {
            // Opens the system editor for a new contact through the ContactsContract insert
            // action.
            startActivity(new Intent(ContactsContract.Intents.Insert.ACTION,
                    ContactsContract.Contacts.CONTENT_URI));
        });
        ((ImageView) newContactView.findViewById(R.id.contact_action_icon)).setImageResource(R.drawable.ic_add_contact);
        ((TextView) newContactView.findViewById(R.id.tv_name)).setText("New contact");

        inviteView.setOnClickListener(v -> {
            startActivity(CallActionType.createInviteIntent(this));
        });
        ((ImageView) inviteView.findViewById(R.id.contact_action_icon)).setImageResource(R.drawable.ic_share);
        ((TextView) inviteView.findViewById(R.id.tv_name)).setText("Invite");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_chat);
        bindViews();
        setupShortcuts();
        setSupportActionBar(toolbar);
        // Runs before updateEmptyState below, which needs contacts to be set.
        setupRecycler();

        // These calls depend on setSupportActionBar having run above.
        getSupportActionBar().setTitle(R.string.select_contact);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setupAds();

        updateEmptyState();

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isConnected(NewChatActivity.this)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!PermissionUtils.hasContactsPermission(NewChatActivity.this)) {
                            // Request code 55 is checked in onRequestPermissionsResult, which
                            // starts the sync only if the first result is a grant.
                            ActivityCompat.requestPermissions(NewChatActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, 55);
                        } else {
                            startSync();
                        }
                    } else {
                        startSync();
                    }
                } else {
                    Toast.makeText(NewChatActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

       // Uses the same invite intent as the invite shortcut row and the invite menu item.
       inviteButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               startActivity(CallActionType.createInviteIntent(NewChatActivity.this));
           }
       });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_new_chat, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_item_search);
        // Kept local, because nothing else in this class uses the search view after its listeners
        // are set.
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // search only replaces the adapter field; the shared setAdapter call below
                // attaches whichever adapter was chosen.
                if(!newText.trim().isEmpty()){
                    search(newText);
                }else{
                    adapter=new ChatAdapter(contacts,true,NewChatActivity.this);

                }
                recyclerView.setAdapter(adapter);
                return false;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search restores the full contact list.
                adapter=new ChatAdapter(contacts,true,NewChatActivity.this);
                recyclerView.setAdapter(adapter);
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up navigation behaves like a back press.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if(item.getItemId() == R.id.invite_item){
            startActivity(CallActionType.createInviteIntent(this));
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds an adapter over the contacts matching term, passing false as the second argument to
     * searchContacts; the caller attaches it to the list.
     */
    private void search(String term){
        adapter = new ChatAdapter(DataRepository.getInstance().searchContacts(term,false),true,NewChatActivity.this);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 55) {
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
        progressBar.setVisibility(View.GONE);
        refreshButton.setVisibility(View.VISIBLE);
        // contacts is the same RealmResults loaded in onCreate, so the empty message is checked
        // again against its size after the sync.
        updateEmptyState();
    }
}
