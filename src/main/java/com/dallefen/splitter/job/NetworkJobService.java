/*
 * Delays NetworkService actions until a network is available, using the platform JobScheduler.
 * schedule turns an ActionPayload into a bundle and a job whose id comes from the payload's "id"
 * string. When the system runs the job, onStartJob rebuilds a NetworkService intent from that
 * bundle with toIntent and starts the service. cancelJob removes a pending job by the same id.
 */
package com.dallefen.splitter.job;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PersistableBundle;

import com.dallefen.splitter.model.realms.GroupEvent;
import com.dallefen.splitter.services.NetworkService;
import com.dallefen.splitter.utils.ActionPayload;
import com.dallefen.splitter.utils.MyApp;

/**
 * Runs a NetworkService action (an ActionPayload) once the device is online. A job is keyed by
 * the payload's id, the message id for message work.
 */
public class NetworkJobService extends JobService {

    public static void schedule(Context context, ActionPayload payload) {
        PersistableBundle extras = payload.toBundle();
        // The bundle's "id" hashes to the job id, so scheduling the same id again replaces the
        // pending job.
        JobInfo job = new JobInfo.Builder(jobId(extras.getString("id")), new ComponentName(context, NetworkJobService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setExtras(extras)
                .build();
        ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(job);
    }

    /**
     * Must get the same id string the payload carried, or the hashes will not match.
     */
    public static void cancelJob(String messageId) {
        ((JobScheduler) MyApp.getAppContext().getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancel(jobId(messageId));
    }

    private static int jobId(String id) {
        // String.valueOf turns a null id into the text "null", so every null id maps to one shared
        // job id instead of throwing.
        return String.valueOf(id).hashCode();
    }

    /**
     * The NetworkService intent for a payload's bundle.
     */
    public static Intent toIntent(Context context, PersistableBundle extras) {
        Intent intent = new Intent(context, NetworkService.class).setAction(extras.getString("action-type"));
        intent.putExtra("messageId", extras.getString("messageId"));
        intent.putExtra("my_uid", extras.getString("my_uid"));
        intent.putExtra("stat", extras.getInt("stat"));
        intent.putExtra("extra-group-id", extras.getString("extra-group-id"));
        intent.putExtra("extra-chat-id", extras.getString("extra-chat-id"));
        PersistableBundle event = extras.getPersistableBundle("extra-group-event");
        // The group event is rebuilt only when the bundle holds one; otherwise that extra is left
        // out.
        if (event != null) {
            intent.putExtra("extra-group-event", new GroupEvent(event.getString("extra-context-start"),
                    event.getInt("extra-event-type"), event.getString("extra-context-end")));
        }
        return intent;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        startService(toIntent(this, params.getExtras()));
        // Returning false tells the scheduler the job is finished once the service is started; the
        // service does the actual work.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning true asks the system to reschedule the job if it is stopped early.
        return true;
    }
}
