/*
 * Shows the contact list so the user can start a voice or video call, with a search box that swaps
 * in a filtered adapter and a refresh button that resyncs contacts. onCreate binds the views and
 * attaches a CallAdapter over the repository's contacts. onCreateOptionsMenu wires the SearchView,
 * and each query change replaces the adapter with one over searchContacts results. The refresh
 * button calls startSync only when there is a connection and, on API 23 and up, READ_CONTACTS is
 * granted; otherwise it asks for the permission, and onRequestPermissionsResult starts the sync
 * once it is granted. The progress bar stays up until a SyncFinishedEvent arrives over EventBus.
 */
package com.dallefen.splitter.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallefen.friends.R;
import com.dallefen.splitter.model.realms.User;
import com.dallefen.splitter.utils.CallActionType;
import com.dallefen.splitter.utils.CallLauncher;
import com.dallefen.splitter.utils.DataRepository;
import com.dallefen.splitter.utils.GroupSyncer;
import com.dallefen.splitter.utils.NetworkUtils;
import com.dallefen.splitter.utils.PermissionUtils;

import app.shared.core.adapters.CallAdapter;
import app.shared.core.model.SyncFinishedEvent;

import io.realm.RealmResults;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewCallActivity  extends AppCompatActivity implements CallAdapter.CallListener{
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private ProgressBar progressBar;
    private ImageButton refreshButton;

    /**
     * Replaced with a new instance on every query change and on close, so it refers to the adapter
     * last attached to recyclerView.
     */
    CallAdapter adapter;
    /**
     * Assigned in onCreateOptionsMenu, so resetSearch and the search menu branch rely on the menu
     * having been created first.
     */
    SearchView searchView;
    /**
     * True while the search field is open; onBackPressed uses it to collapse the search instead of
     * leaving the screen.
     */
    private boolean searchExpanded=false;


    /**
     * The full contact list, kept so an empty query or closing search can restore it without
     * querying the repository again.
     */
    private RealmResults<User> contacts;


    private void bindViews() {
        recyclerView = findViewById(R.id.rv_new_call);
        toolbar = findViewById(R.id.toolbar);
        progressBar=findViewById(R.id.progress_bar_sync);
        refreshButton=findViewById(R.id.refresh_contacts_btn);


    }

    /**
     * Swaps the refresh button for the progress bar; onSyncFinished swaps them back when the sync
     * result is posted.
     */
    private void startSync() {
        progressBar.setVisibility(View.VISIBLE);
        refreshButton.setVisibility(View.GONE);
        GroupSyncer.sync(this);
    }

    /**
     * Clears the flag first, so the next back press finishes the activity, then collapses the
     * search view.
     */
    private void resetSearch(){
        searchExpanded=false;
        searchView.onActionViewCollapsed();
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onCallRequested(View view, User user,boolean videocall) {
        // Calls the tapped contact by uid; videocall chooses a video call over a voice call.
        new CallLauncher(this).startCall(videocall,user.getUid());
    }


    @Override
    public void onBackPressed(){
        if(searchExpanded){
            resetSearch();
        }else{
            super.onBackPressed();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_call);
        bindViews();
        setSupportActionBar(toolbar);

        // getSupportActionBar returns the toolbar only after setSupportActionBar above, so these
        // lines must stay after it.
        getSupportActionBar().setTitle(R.string.select_contact);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        contacts = DataRepository.getInstance().getContacts();



        adapter = new CallAdapter(contacts,true,this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        adapter.setListener(this);

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isConnected(NewCallActivity.this)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!PermissionUtils.hasContactsPermission(NewCallActivity.this)) {
                            // Request code 55 must match the check in onRequestPermissionsResult,
                            // which starts the sync once the user grants access.
                            ActivityCompat.requestPermissions(NewCallActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, 55);
                        } else {
                            startSync();
                        }
                    } else {
                        startSync();
                    }
                } else {
                    Toast.makeText(NewCallActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_new_call, menu);
        MenuItem searchItem=menu.findItem(R.id.search_item);
        searchView=(SearchView)searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // A blank or whitespace-only query falls back to the full list; any other query
                // goes to searchContacts as typed, without trimming.
                if(!newText.trim().isEmpty()){
                    adapter=new CallAdapter(DataRepository.getInstance().searchContacts(newText,false),true,NewCallActivity.this);
                }else{
                    adapter=new CallAdapter(contacts,true,NewCallActivity.this);

                }
                // Each new adapter needs the listener set again, because it replaces the one
                // configured in onCreate.
                adapter.setListener(NewCallActivity.this);
                recyclerView.setAdapter(adapter);
                return false;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                searchExpanded=false;
                adapter = new CallAdapter(contacts,true,NewCallActivity.this);
                adapter.setListener(NewCallActivity.this);
                recyclerView.setAdapter(adapter);
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.search_item) {
            // Set before expanding, so a back press while the field is open collapses it.
            searchExpanded = true;
            // Only an iconified view is expanded; if the field is already open, the tap just moves
            // focus to it.
            if(searchView.isIconified()) {
                searchView.onActionViewExpanded();
            }
            searchView.requestFocus();
        } else if(item.getItemId() == R.id.invite_item){
            startActivity(CallActionType.createInviteIntent(this));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the result for request code 55 starts a sync; a denial leaves the refresh button
        // showing.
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

    /**
     * Delivered on the main thread, so the views can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSyncFinished(SyncFinishedEvent syncFinished){
        progressBar.setVisibility(View.GONE);
        refreshButton.setVisibility(View.VISIBLE);

    }
}
