/*
 * Writes a JSON copy of every locally stored chat message to a file in the app's files directory,
 * once a day through the job manager. schedule registers the periodic request, and onRunJob does
 * the export on each run.
 */
package com.dallefen.splitter.job;

import androidx.annotation.NonNull;

import com.dallefen.splitter.model.realms.ChatMessage;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import io.realm.Realm;

/**
 * Daily backup of the local messages as JSON to files/backup/messages.json.
 */
public class BackupJob extends Job {

    static final String TAG = "backup";

    /**
     * Scheduling again replaces the pending request.
     */
    public static void schedule() {
        new JobRequest.Builder(TAG).setPeriodic(TimeUnit.DAYS.toMillis(1)).setUpdateCurrent(true).build().schedule();
    }

    @NonNull
    @Override
    protected Result onRunJob(@NonNull Params params) {
        File dir = new File(getContext().getFilesDir(), "backup");
        // The result is not checked; if the directory cannot be made, the file open below throws
        // and the run reports FAILURE.
        dir.mkdirs();
        Realm realm = Realm.getDefaultInstance();
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(dir, "messages.json")), StandardCharsets.UTF_8)) {
            // copyFromRealm detaches the results so Gson reads plain objects rather than live
            // Realm objects; the file is replaced on every run.
            new Gson().toJson(realm.copyFromRealm(realm.where(ChatMessage.class).findAll()), writer);
            return Result.SUCCESS;
        } catch (IOException e) {
            return Result.FAILURE;
        } finally {
            // The Realm instance is closed after the return value is chosen, on success and on
            // failure.
            realm.close();
        }
    }
}
