/*
 * A one-shot job, started at once by enqueue, that records the signed-in user's last-seen time.
 */
package com.dallefen.splitter.job;

import android.content.Context;

import androidx.annotation.NonNull;

import com.dallefen.splitter.utils.FirebaseHelper;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

/**
 * Writes the user's last-seen time to the presence record.
 */
public class SetLastSeenJob extends Job {

    static final String TAG = "set-last-seen";

    public static void enqueue(Context context) {
        JobManager.create(context).schedule(new JobRequest.Builder(TAG).startNow().build());
    }

    @NonNull
    @Override
    protected Result onRunJob(@NonNull Params params) {
        // With no signed-in user there is no record to write, so the run fails.
        if (FirebaseHelper.getCurrentUid() == null) return Result.FAILURE;
        FirebaseHelper.setLastSeenTimestamp();
        return Result.SUCCESS;
    }
}
