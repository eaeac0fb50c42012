package com.dallefen.splitter.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallefen.friends.R;
import com.dallefen.splitter.model.realms.User;
import com.dallefen.splitter.utils.DataRepository;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.adapters.ForwardAdapter;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks recipients and returns them to the caller: RESULT_OK with the extra "data", an
 * ArrayList of the picked users. Subclasses (NewGroupActivity) keep the selection list, the
 * search menu and the adapter callbacks, and build their own screen after super.onCreate.
 */
public class ForwardActivity extends AppCompatActivity {

    protected List<User> selectedUsers = new ArrayList<>();
    private SearchListener searchListener;

    // Views of the plain picker; they stay null in subclasses.
    private RecyclerView recyclerView;
    private FloatingActionButton sendButton;
    private RealmResults<User> contacts;

    public void setSearchListener(SearchListener searchListener) {
        this.searchListener = searchListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A subclass sets its own layout right after this call.
        if (getClass() != ForwardActivity.class)
            return;

        setContentView(R.layout.activity_forward);
        Toolbar toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.rv_forward);
        sendButton = findViewById(R.id.fab_send);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.forward_to);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        contacts = DataRepository.getInstance().getForwardTargets();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new ForwardAdapter(contacts, selectedUsers, true, this, null));

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("data", new ArrayList<>(selectedUsers));
                setResult(RESULT_OK, data);
                finish();
            }
        });

        setSearchListener(new SearchListener() {
            @Override
            public void reset() {
                recyclerView.setAdapter(new ForwardAdapter(contacts, selectedUsers, true, ForwardActivity.this, null));
            }

            @Override
            public void filter(String term) {
                RealmResults<User> results = term.trim().isEmpty() ? contacts : DataRepository.getInstance().searchContacts(term, true);
                recyclerView.setAdapter(new ForwardAdapter(results, selectedUsers, true, ForwardActivity.this, null));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_forward, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_item_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (searchListener != null)
                    searchListener.filter(newText);
                return false;
            }
        });
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                if (searchListener != null)
                    searchListener.reset();
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Subclasses handle up themselves.
        if (item.getItemId() == android.R.id.home && sendButton != null) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called by the adapter after every change of selectedUsers.
     */
    public void refreshSelection() {
        if (sendButton != null)
            getSupportActionBar().setSubtitle(selectedUsers.isEmpty() ? null : getString(R.string.selected_count, selectedUsers.size()));
    }

    public void onSelectionCleared() {
        if (sendButton != null)
            sendButton.setVisibility(View.GONE);
    }

    public void onUserSelected() {
        if (sendButton != null)
            sendButton.setVisibility(View.VISIBLE);
    }

    public interface SearchListener {
        void reset();

        void filter(String term);
    }
}
