/*
 * Deletes local statuses once STATUS_LIFETIME has passed, either one at a time or all at once. One
 * job class serves two tags. The expire request carries a userId and a statusId and removes only
 * that status. The periodic sweep carries no extras and walks every user's statuses. MainViewModel
 * uses the same lifetime to skip old statuses when it loads them.
 */
package com.dallefen.splitter.job;

import androidx.annotation.NonNull;

import com.dallefen.splitter.model.realms.Status;
import com.dallefen.splitter.model.realms.UserStatuses;
import com.dallefen.splitter.utils.DataRepository;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Removes statuses from the local database once their 24 hours are over: one status when its
 * time comes, or every expired one in a periodic sweep.
 */
public class StatusJob extends Job {

    static final String TAG = "status-sweep";
    static final String TAG_EXPIRE = "status-expire";

    public static final long STATUS_LIFETIME = TimeUnit.HOURS.toMillis(24);

    /**
     * Periodic sweep; scheduling again replaces the pending request.
     */
    public static void schedule() {
        // Runs every 6 hours, so the sweep removes an expired status within about 6 hours of its
        // expiry.
        new JobRequest.Builder(TAG).setPeriodic(TimeUnit.HOURS.toMillis(6)).setUpdateCurrent(true).build().schedule();
    }

    /**
     * Removes the status, just posted, when its 24 hours are over.
     */
    public static void schedule(String userId, String statusId) {
        PersistableBundleCompat extras = new PersistableBundleCompat();
        extras.putString("userId", userId);
        extras.putString("statusId", statusId);
        // The window opens 24 hours after scheduling and closes an hour later; scheduled at 10:00,
        // the job runs between 10:00 and 11:00 the next day.
        new JobRequest.Builder(TAG_EXPIRE)
                .setExecutionWindow(STATUS_LIFETIME, STATUS_LIFETIME + TimeUnit.HOURS.toMillis(1))
                .setExtras(extras).build().schedule();
    }

    @NonNull
    @Override
    protected Result onRunJob(@NonNull Params params) {
        DataRepository repository = DataRepository.getInstance();
        String statusId = params.getExtras().getString("statusId", null);
        // A statusId extra marks an expire request; the sweep request has none.
        if (statusId != null) {
            repository.removeStatus(params.getExtras().getString("userId", null), statusId);
            return Result.SUCCESS;
        }
        long now = System.currentTimeMillis();
        // Both loops work on copies because removeStatus changes the lists being walked.
        for (UserStatuses userStatuses : new ArrayList<>(repository.getAllUserStatuses())) {
            for (Status status : new ArrayList<>(userStatuses.getStatuses())) {
                // A status exactly 24 hours old already counts as expired.
                if (now - status.getTimestamp() >= STATUS_LIFETIME)
                    repository.removeStatus(userStatuses.getUserId(), status.getStatusId());
            }
        }
        return Result.SUCCESS;
    }
}
