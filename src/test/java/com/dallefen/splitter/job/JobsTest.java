package com.dallefen.splitter.job;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dallefen.splitter.AppTest;
import com.dallefen.splitter.model.realms.ChatMessage;
import com.dallefen.splitter.model.realms.Status;
import com.dallefen.splitter.services.FCMRegistrationService;
import com.dallefen.splitter.services.NetworkService;
import com.dallefen.splitter.utils.ChatSyncHelper;
import com.dallefen.splitter.utils.DataRepository;
import com.dallefen.splitter.utils.DefaultAvatars;
import com.dallefen.splitter.utils.FirebaseHelper;
import com.dallefen.splitter.utils.GroupSyncer;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class JobsTest extends AppTest {

    final DataRepository repo = DataRepository.getInstance();

    static Object db(String path) {
        Object[] value = {null};
        idle();
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) { value[0] = s.getValue(); }
            public void onCancelled(DatabaseError e) { }
        });
        idle();
        return value[0];
    }

    /** runs the last request scheduled under the tag through the job SyncJob makes for it */
    Job.Result run(String tag) throws Exception {
        JobRequest request = null;
        for (JobRequest r : JobManager.instance().getAllJobRequestsForTag(tag)) request = r;
        Job job = new SyncJob().create(tag);
        for (Object[] call : new Object[][]{{"setRequest", request, new Bundle()}, {"setContext", app()}, {"runJob"}})
            for (Method m : Job.class.getDeclaredMethods())
                if (m.getName().equals(call[0]) && m.getParameterCount() == call.length - 1) {
                    m.setAccessible(true);
                    Object result = m.invoke(job, java.util.Arrays.copyOfRange(call, 1, call.length));
                    if (result instanceof Job.Result) return (Job.Result) result;
                }
        return null;
    }

    @Test // each job MyApp's creator maps is scheduled as the app does and does its work
    public void jobs() throws Exception {
        String me = signIn("+1 555 0100");
        long now = System.currentTimeMillis();
        repo.addUserStatus("bob", new Status("old", "bob", now - 25 * 3600_000L, null, 1));
        repo.addUserStatus("bob", new Status("new", "bob", now, null, 1));
        repo.addUserStatus("bob", new Status("mine", "bob", now, null, 1));
        StatusJob.schedule("bob", "mine");
        assertEquals(Job.Result.SUCCESS, run(StatusJob.TAG_EXPIRE));
        StatusJob.schedule();
        assertEquals(Job.Result.SUCCESS, run(StatusJob.TAG));
        assertEquals(1, repo.getUserStatuses("bob").getStatuses().size());
        assertEquals("new", repo.getUserStatuses("bob").getStatuses().get(0).getStatusId());

        repo.saveMessage(new ChatMessage("m1", "bob", me, "bob", 1, "hello", "1"));
        BackupJob.schedule();
        assertTrue(JobManager.instance().getAllJobRequestsForTag(BackupJob.TAG).iterator().next().isPeriodic());
        assertEquals(Job.Result.SUCCESS, run(BackupJob.TAG));
        assertTrue(new String(Files.readAllBytes(new File(app().getFilesDir(), "backup/messages.json").toPath())).contains("hello"));

        SetLastSeenJob.enqueue(app());
        assertEquals(Job.Result.SUCCESS, run(SetLastSeenJob.TAG));
        assertTrue(db("presence/" + me) instanceof Long);
        assertNull(new SyncJob().create("other"));
    }

    @Test // FCMRegistrationService enqueues SaveTokenJob until the token is saved
    public void tokenRegistration() throws Exception {
        String me = signIn("+1 555 0100");
        Robolectric.buildService(FCMRegistrationService.class).create().startCommand(0, 1);
        assertEquals(Job.Result.SUCCESS, run(SaveTokenJob.TAG));
        assertEquals(FirebaseHelper.getCurrentIdToken(), db("users/" + me + "/token"));
        assertTrue(DefaultAvatars.isTokenSaved());
        int count = JobManager.instance().getAllJobRequestsForTag(SaveTokenJob.TAG).size();
        Robolectric.buildService(FCMRegistrationService.class).create().startCommand(0, 1);
        assertEquals(count, JobManager.instance().getAllJobRequestsForTag(SaveTokenJob.TAG).size());
    }

    @Test // ChatSyncHelper re-sends pending states through NetworkJobService; GroupSyncer.start asks for the groups
    public void pendingStatesResent() {
        String me = signIn("+1 555 0100");
        repo.saveMessage(new ChatMessage("m2", "bob", "bob", "bob", 12, "voice/v.m4a", "1"));
        repo.savePendingMessageState(me, "m2", 3);
        repo.savePendingVoiceMessageState(me, "m2", true);
        ChatSyncHelper.sync(app());
        for (JobInfo job : ((JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs())
            Robolectric.buildService(NetworkService.class, NetworkJobService.toIntent(app(), job.getExtras())).create().startCommand(0, 1);
        assertEquals(3L, ((Number) db("messageStateUpdates/" + me + "/m2")).longValue());
        assertEquals(true, db("voiceMessageStateUpdates/" + me + "/m2"));
        assertTrue(repo.getPendingMessageStates().isEmpty());
        assertEquals(3, repo.getMessage("m2").getMessageStat());
        GroupSyncer.start(app());
        Intent intent = shadowOf(app()).getNextStartedService();
        assertEquals("intent-action-fetch-user-groups", intent.getAction());
        assertEquals(NetworkService.class.getName(), intent.getComponent().getClassName());
    }
}
