/*
 * Collects a display name from a newly signed-in user and completes setup. A tap on the next
 * button runs saveName. It rejects an empty trimmed name or a missing connection with a toast,
 * then disables the button while the phone value and the name are written. Only when the name
 * write reports success does it store the name and setup flag locally and open the main screen as
 * a fresh task.
 */
package com.dallefen.splitter.activities.setup;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dallefen.friends.R;
import com.dallefen.splitter.activities.main.MainActivity;
import com.dallefen.splitter.utils.DefaultAvatars;
import com.dallefen.splitter.utils.FirebaseHelper;
import com.dallefen.splitter.utils.NetworkUtils;
import com.dallefen.splitter.utils.UserRefs;

/**
 * Asks a newly signed-in user for a name, saves it to the user's record and locally, marks the
 * setup done and opens the main screen.
 */
public class SetupUserActivity extends AppCompatActivity {

    private EditText nameEdit;
    private Button nextButton;

    private void saveName() {
        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, R.string.username_is_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!NetworkUtils.isConnected(this)) {
            Toast.makeText(this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
            return;
        }
        // Disabling the button stops repeat taps from starting a second write; the callback
        // enables it again whatever the outcome.
        nextButton.setEnabled(false);
        UserRefs.users.child(FirebaseHelper.getCurrentUid()).child("phone").setValue(DefaultAvatars.getPhone());
        FirebaseHelper.setName(name, success -> {
            nextButton.setEnabled(true);
            if (!success) {
                Toast.makeText(this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
                return;
            }
            DefaultAvatars.saveUsername(name);
            DefaultAvatars.setSetupDone(true);
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TASK together with NEW_TASK drops this setup screen and everything under it,
            // so Back from the main screen does not return here.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_user);
        nameEdit = findViewById(R.id.et_setup_name);
        nextButton = findViewById(R.id.btn_setup_next);
        nextButton.setOnClickListener(v -> saveName());
    }
}
