package com.firebase.ui.auth;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

/**
 * Stand-in for FirebaseUI Auth's sign-in screen (com.firebase.ui.auth.KickoffActivity): a phone
 * number field (android.R.id.input), a message line (android.R.id.message) and a sign-in button
 * (android.R.id.button1). The button signs in the user of that number (FirebaseAuth.signIn)
 * and returns RESULT_OK with an IdpResponse; an empty number is refused with a message; without a
 * network it returns RESULT_CANCELED with a NO_NETWORK error; back returns RESULT_CANCELED and no
 * response.
 */
public class KickoffActivity extends Activity {

    private EditText phone;
    private TextView message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(this);
        title.setText("Sign in with your phone number");
        layout.addView(title);
        phone = new EditText(this);
        phone.setId(android.R.id.input);
        phone.setHint("Phone number");
        phone.setInputType(InputType.TYPE_CLASS_PHONE);
        layout.addView(phone);
        message = new TextView(this);
        message.setId(android.R.id.message);
        layout.addView(message);
        Button signIn = new Button(this);
        signIn.setId(android.R.id.button1);
        signIn.setText("Sign in");
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        layout.addView(signIn);
        setContentView(layout);
    }

    private void signIn() {
        String number = phone.getText().toString().replaceAll("[\\s()-]", "");
        if (number.isEmpty()) {
            message.setText("Enter your phone number");
            return;
        }
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            setResult(RESULT_CANCELED, new IdpResponse(new FirebaseUiException(ErrorCodes.NO_NETWORK, "No internet connection")).toIntent());
            finish();
            return;
        }
        FirebaseAuth.signIn(number);
        setResult(RESULT_OK, new IdpResponse(null).toIntent());
        finish();
    }
}
