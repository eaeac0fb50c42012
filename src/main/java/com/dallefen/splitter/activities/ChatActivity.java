package com.dallefen.splitter.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dallefen.friends.R;
import com.dallefen.splitter.model.realms.ChatMessage;
import com.dallefen.splitter.model.realms.GroupEvent;
import com.dallefen.splitter.model.realms.User;
import com.dallefen.splitter.model.types.MessageTypes;
import com.dallefen.splitter.utils.DataRepository;
import com.dallefen.splitter.utils.MessageText;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat with the user or group named by the "uid" extra: its name and its messages, read once shown; its menu opens the chat's media.
 */
public class ChatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        String uid = getIntent().getStringExtra("uid");

        User user = DataRepository.getInstance().getUser(uid);
        TextView nameView = findViewById(R.id.tv_chat_name);
        nameView.setText(user != null ? user.getUserName() : uid);

        // Text messages show their content, group events their text, every other type the text MessageText gives it.
        List<User> members = user != null && user.getGroup() != null ? user.getGroup().getUsers() : null;
        List<CharSequence> rows = new ArrayList<>();
        for (ChatMessage message : DataRepository.getInstance().getMessagesForUser(uid)) {
            if (message.isTextMessage()) rows.add(message.getContent());
            else if (message.getType() == MessageTypes.GROUP_EVENT) rows.add(GroupEvent.extractString(message.getContent(), members));
            else rows.add(MessageText.getMessageText(message));
        }
        DataRepository.getInstance().setRead(uid);
        ListView messagesView = findViewById(R.id.lv_messages);
        messagesView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_chat, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.menu_item_media)
            return super.onOptionsItemSelected(item);
        startActivity(new Intent(this, MediaGalleryActivity.class).putExtra("uid", getIntent().getStringExtra("uid")));
        return true;
    }
}
