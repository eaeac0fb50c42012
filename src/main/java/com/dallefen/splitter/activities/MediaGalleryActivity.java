/*
 * Shows one user's chat media as a grid and lets the user pick items to delete or forward.
 * onCreate reads the "uid" extra, loads that user and their messages from DataRepository and hands
 * the messages to MediaAdapter. The adapter owns the selection, while this activity keeps the
 * selectionMode flag, the toolbar menu and the count label in step through enterSelectionMode,
 * showSelectedCount and exitSelectionMode. Delete goes through a confirmation dialog. Forward
 * picks recipients in ForwardActivity and sends copies of the selected items when that result
 * comes back. Back and the up button leave selection mode before they leave the screen.
 */
package com.dallefen.splitter.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.ui.adapters.MediaAdapter;

import com.dallefen.friends.R;
import com.dallefen.splitter.model.realms.ChatMessage;
import com.dallefen.splitter.model.realms.User;
import com.dallefen.splitter.utils.DataRepository;
import com.dallefen.splitter.utils.FirebaseHelper;
import com.dallefen.splitter.utils.GroupSyncer;
import com.dallefen.splitter.utils.MessageFactory;
import com.dallefen.splitter.views.SpacingItemDecoration;
import com.dallefen.splitter.views.dialogs.DeleteMessagesDialogBuilder;

import java.util.List;

public class MediaGalleryActivity extends AppCompatActivity {

    /**
     * The same span count goes to both the layout manager and the spacing decoration, so the gaps
     * line up with the three columns.
     */
    private static int gridSpanCount = 3;
    private static int itemSpacing = 16;
    private RecyclerView recyclerView;
    MediaAdapter adapter;
    User user;
    /**
     * Set by enterSelectionMode and cleared by exitSelectionMode; onBackPressed uses it to decide
     * whether back leaves the screen.
     */
    public boolean selectionMode = false;
    private List<ChatMessage> messages;
    private TextView selectedCountView;
    private Toolbar toolbar;
    public void enterSelectionMode() {
        // The action menu is inflated only on the first entry, so repeated calls while already
        // selecting do not clear and re-add it; the count label is shown on every call.
        if (!selectionMode) {
            toolbar.getMenu().clear();

            toolbar.inflateMenu(R.menu.menu_gallery_action);
            updateActionBarTitle(false);
        }
        selectionMode = true;
        selectedCountView.setVisibility(View.VISIBLE);

    }

    private void updateActionBarTitle(boolean full) {
        // The title is blanked in selection mode to leave room for the selected count, and
        // exitSelectionMode restores the user's name.
        if (full)
            getSupportActionBar().setTitle(user.getUserName());
        else
            getSupportActionBar().setTitle("");
    }


    public void showSelectedCount(int selectedCount) {
        selectedCountView.setText(selectedCount + "");

    }

    private void confirmDelete() {
        DeleteMessagesDialogBuilder builder = new DeleteMessagesDialogBuilder(this, true);
        builder.setConfirmListener(new DeleteMessagesDialogBuilder.OnDeleteConfirmListener() {
            @Override
            public void onConfirm(boolean deleteMediaFiles) {
                // The adapter removes the selected items, and their media files too when the
                // dialog's choice asks for it, and the screen then drops back to normal mode.
                adapter.deleteSelected(deleteMediaFiles);
                exitSelectionMode();
            }
        });
        builder.show();
    }

    private void forwardSelected() {
        Intent intent = new Intent(this, ForwardActivity.class);
        // ForwardActivity's result must carry the chosen recipients as a serializable list under
        // "data"; request code 145 ties that result to onActivityResult.
        startActivityForResult(intent, 145);
    }

    private void bindViews() {
        toolbar = findViewById(R.id.toolbar_gallery);
        recyclerView = findViewById(R.id.rv_media_gallery);
        selectedCountView = findViewById(R.id.tv_selected_images_count);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (requestCode == 145 && resultCode == RESULT_OK) {
            List<User> users = (List<User>) data.getSerializableExtra("data");
            //if forwarding to only one user
            //open the first user chat
            if (users.size() == 1) {
                // Each selected item is rebuilt for the target with the current user's uid and
                // synced under the item's own chat id, and then the chat with that one recipient
                // is opened.
                User target = users.get(0);
                for (ChatMessage message : adapter.getSelectedItems()) {
                    GroupSyncer.syncMessage(this, MessageFactory.buildMessage(message, target, FirebaseHelper.getCurrentUid()).build(), message.getChatId());
                }

                Intent intent = new Intent(this, ChatActivity.class);
                intent.putExtra("uid", target.getUid());
                startActivity(intent);
            } else {
                // Every selected item goes to every recipient, so 3 items to 2 users makes 6
                // syncMessage calls; this loop variable shadows the user field, which still holds
                // the gallery's user.
                for (User user : users) {
                    for (ChatMessage message : adapter.getSelectedItems()) {
                        GroupSyncer.syncMessage(this, MessageFactory.buildMessage(message, user, FirebaseHelper.getCurrentUid()).build(), message.getChatId());

                    }
                }

                Toast.makeText(this, R.string.sending_messages, Toast.LENGTH_SHORT).show();

            }

            // The gallery closes after forwarding, whether there was one recipient or several.
            finish();



        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves selection mode and only leaves the screen when nothing is being
        // selected.
        if (selectionMode) {
            exitSelectionMode();

        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_gallery);

        bindViews();
        setSupportActionBar(toolbar);

        String uid = getIntent().getStringExtra("uid");
        user = DataRepository.getInstance().getUser(uid);
        // Needs the "uid" extra to name a user that the repository can return; the title shows
        // that user's name.
        getSupportActionBar().setTitle(user.getUserName());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Every message returned for the user; the adapter tracks the selection.
        messages = DataRepository.getInstance().getMessagesForUser(user.getUid());
        adapter = new MediaAdapter(this, messages);

        recyclerView.setLayoutManager(new GridLayoutManager(this, gridSpanCount));
        recyclerView.addItemDecoration(new SpacingItemDecoration(gridSpanCount, itemSpacing, false));


        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_item_delete:
                confirmDelete();
                break;

            case R.id.menu_item_forward:
                forwardSelected();
                break;
            case android.R.id.home:
                // Up goes through onBackPressed, so it also exits selection mode first instead of
                // closing the screen.
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the grid each time the screen returns to the front, so changes made while it was
        // hidden show up.
        adapter.notifyDataSetChanged();
    }

    public void exitSelectionMode() {
        // The adapter's selection is cleared first; then the count label is hidden, the action
        // menu removed and the user's name put back as the title.
        adapter.clearSelection();
        selectionMode = false;
        selectedCountView.setVisibility(View.GONE);
        toolbar.getMenu().clear();
        updateActionBarTitle(true);

    }

    public User getGalleryUser() {
        return user;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }
}
