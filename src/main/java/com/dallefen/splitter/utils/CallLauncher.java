/*
 * Starts an outgoing voice or video call from an Activity after checking, in order, network
 * connectivity, whether a call is already active, and the permissions the call type needs. The
 * first failing check shows a short toast and stops, and CallingActivity is launched only when
 * every check passes.
 */
package com.dallefen.splitter.utils;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.dallefen.friends.R;
import com.dallefen.splitter.activities.CallingActivity;

public class CallLauncher {

    Activity activity;

    public CallLauncher(Activity activity) {
        this.activity = activity;
    }

    public void startCall(boolean isVideo, String uid) {
        if (!NetworkUtils.isConnected(activity)) {
            Toast.makeText(activity, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
        } else if (MyApp.isActive()) {
            Toast.makeText(activity, R.string.there_is_active_call_currently, Toast.LENGTH_SHORT).show();
        } else if (isVideo && !PermissionUtils.hasCallPermissions(activity)) {
            Toast.makeText(activity, R.string.missing_permissions, Toast.LENGTH_SHORT).show();
        } else if (!isVideo && !PermissionUtils.hasMicPermission(activity)) {
            Toast.makeText(activity, R.string.missing_permissions, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(activity, CallingActivity.class);
            intent.putExtra("phone-call-type", 1);
            intent.putExtra("is_video", isVideo);
            intent.putExtra("uid", uid);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

            // MyApp is marked active before the activity starts, so a later startCall hits the
            // active-call check and is refused.
            MyApp.setActive(true);
            activity.startActivity(intent);
        }
    }
}
