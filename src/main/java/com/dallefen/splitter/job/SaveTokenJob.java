/*
 * Writes a token to the signed-in user's record in a job run by the job manager; enqueue starts
 * the job at once with the token as an extra.
 */
package com.dallefen.splitter.job;

import android.content.Context;

import androidx.annotation.NonNull;

import com.dallefen.splitter.utils.DefaultAvatars;
import com.dallefen.splitter.utils.FirebaseHelper;
import com.dallefen.splitter.utils.UserRefs;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;

/**
 * Stores the user's token in users/<uid>/token; DefaultAvatars remembers a successful write.
 */
public class SaveTokenJob extends Job {

    static final String TAG = "save-token";

    /**
     * A null token stands for the signed-in user's current token.
     */
    public static void enqueue(Context context, String token) {
        PersistableBundleCompat extras = new PersistableBundleCompat();
        extras.putString("token", token);
        JobManager.create(context).schedule(new JobRequest.Builder(TAG).startNow().setExtras(extras).build());
    }

    @NonNull
    @Override
    protected Result onRunJob(@NonNull Params params) {
        String uid = FirebaseHelper.getCurrentUid();
        String token = params.getExtras().getString("token", null);
        // Falls back to the current id token only when a user is signed in and no token was
        // passed.
        if (token == null && uid != null) token = FirebaseHelper.getCurrentIdToken();
        if (uid == null || token == null) return Result.FAILURE;
        // The write is not awaited: the job reports SUCCESS as soon as the write starts, and only
        // the success listener records that the token was saved.
        UserRefs.users.child(uid).child("token").setValue(token)
                .addOnSuccessListener(result -> DefaultAvatars.setTokenSaved(true));
        return Result.SUCCESS;
    }
}
