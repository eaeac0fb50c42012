package com.dallefen.splitter.job;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

/**
 * Maps the tags of the app's background jobs to their classes. MyApp registers it with the
 * JobManager.
 */
public class SyncJob implements JobCreator {

    @Nullable
    @Override
    public Job create(@NonNull String tag) {
        switch (tag) {
            case StatusJob.TAG:
            case StatusJob.TAG_EXPIRE:
                return new StatusJob();
            case BackupJob.TAG:
                return new BackupJob();
            case SaveTokenJob.TAG:
                return new SaveTokenJob();
            case SetLastSeenJob.TAG:
                return new SetLastSeenJob();
            default:
                return null;
        }
    }
}
