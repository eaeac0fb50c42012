/*
 * Routes the app either into phone-number sign-in or straight past it. onCreate checks the
 * signed-in state and either starts the sign-in screen or calls launchNextScreen. The sign-in
 * result comes back through onActivityResult, which moves on only on RESULT_OK and otherwise shows
 * a toast. The permission callback repeats the same choice once every permission is granted, and
 * otherwise keeps asking through a dialog until the user grants them or closes the app.
 */
package com.dallefen.splitter.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.dallefen.friends.R;
import com.dallefen.splitter.activities.main.MainActivity;
import com.dallefen.splitter.activities.setup.SetupUserActivity;
import com.dallefen.splitter.utils.DefaultAvatars;
import com.dallefen.splitter.utils.DurationFormatter;
import com.dallefen.splitter.utils.FirebaseHelper;
import com.dallefen.splitter.utils.PermissionUtils;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.ErrorCodes;
import com.firebase.ui.auth.IdpResponse;

import java.util.Arrays;

public class LoginActivity extends AppCompatActivity {

    /**
     * Opens the main screen once avatar setup is done and the user setup screen otherwise, then
     * ends this activity.
     */
    private void launchNextScreen() {

        Intent intent;
        if (DefaultAvatars.isSetupDone()) {
            intent = new Intent(this, MainActivity.class);
        } else
            intent = new Intent(this, SetupUserActivity.class);
        // Clearing the task and starting a new one means back from the next screen cannot return
        // to login; the clear flag only takes effect together with the new-task flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    private void startSignIn() {
        // Phone number is the only sign-in provider offered, and onActivityResult recognises this
        // result by request code 954.
        startActivityForResult(
                AuthUI.getInstance().createSignInIntentBuilder()
                        .setIsSmartLockEnabled(false)
                        .setAvailableProviders(Arrays.asList(
                                new AuthUI.IdpConfig.PhoneBuilder().build()
                        ))
                        .build(),
                954);
    }

    private void requestAllPermissions() {
        // onRequestPermissionsResult does not check this request code, so it treats every
        // permission result the same way.
        ActivityCompat.requestPermissions(LoginActivity.this,
                PermissionUtils.allPermissions,
                159);
    }

    private void showPermissionDeniedDialog() {
        AlertDialog.Builder permissionDeniedDialog = new AlertDialog.Builder(LoginActivity.this);
        // OK asks again, which loops back through onRequestPermissionsResult; the negative button
        // closes the activity.
        permissionDeniedDialog
                .setTitle(R.string.missing_permissions)
                .setMessage(R.string.you_have_to_grant_permissions)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestAllPermissions();
                    }
                })
                .setNegativeButton(R.string.no_close_the_app, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        permissionDeniedDialog.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

       // for sign-in


        if (requestCode == 954) {
            int msgResId;
            IdpResponse response = IdpResponse.fromResultIntent(data);

            // Success is checked before the response is read, so a successful sign-in never
            // reaches the error branches.
            if (resultCode == RESULT_OK) {
                launchNextScreen();
                return;
            }
            // FirebaseUI returns no response when the user backs out of sign-in, so null is
            // reported as a cancellation rather than an error.
            if (response == null) {
                msgResId = R.string.sign_in_cancelled;
            } else if (response.getError().getErrorCode() == ErrorCodes.NO_NETWORK) {
                msgResId = R.string.no_internet_connection;
            } else if (response.getError().getErrorCode()
                    == ErrorCodes.UNKNOWN_ERROR) {
                msgResId = R.string.unknown_error;
            } else {
                DurationFormatter.showToast(this, getString(R.string.unknown_sign_in_response));
                return;
            }
            DurationFormatter.showToast(this, getString(msgResId));

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        if (!FirebaseHelper.isSignedIn()) {
            startSignIn();
        } else {
            launchNextScreen();
        }
    }


    //for permission
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Makes the same choice as onCreate once every permission is granted; any denial shows the
        // dialog, which can request them again.
        if (PermissionUtils.allGranted(grantResults)) {
            if (!FirebaseHelper.isSignedIn()) {
                startSignIn();

            } else {
                launchNextScreen();

            }
        } else
            showPermissionDeniedDialog();
    }
}
