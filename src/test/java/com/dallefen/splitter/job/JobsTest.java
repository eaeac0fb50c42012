/*
 * Checks the app's background jobs built on android-job. Each job is scheduled the way the app
 * does it, run synchronously, and its effect is read from the repository, the files dir or the db
 * helper. run looks up the job id for a tag, swaps in a direct executor so the job runs on the
 * test thread, starts the exact-alarm service for that id, and then restores the config. The tests
 * cover status expiry and cleanup, backup, last seen, token saving through FCMRegistrationService,
 * and resending pending message states through NetworkJobService and NetworkService.
 */
package com.dallefen.splitter.job;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;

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
import com.evernote.android.job.JobConfig;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.v14.PlatformAlarmServiceExact;
import com.google.common.util.concurrent.MoreExecutors;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

import static com.dallefen.splitter.utils.SyncTest.db;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class JobsTest extends AppTest {

    /**
     * The same singleton repository the app uses, so the jobs and the assertions see the same
     * data.
     */
    final DataRepository repo = DataRepository.getInstance();

    /** runs the request scheduled under the tag through the service android-job starts for a due request
     *  (its own intent), on the calling thread; the job comes from the creator MyApp registered */
    Job.Result run(String tag) {
        // Takes the first request with the tag; if nothing was scheduled under it the iterator
        // throws NoSuchElementException, so scheduling must come before run.
        int id = JobManager.instance().getAllJobRequestsForTag(tag).iterator().next().getJobId();
        // A direct executor makes the job finish before startCommand returns; the reset two lines
        // down restores the default so later tests are not affected.
        JobConfig.setExecutorService(MoreExecutors.newDirectExecutorService());
        Robolectric.buildService(PlatformAlarmServiceExact.class, PlatformAlarmServiceExact.createIntent(app(), id, null)).create().startCommand(0, 1);
        JobConfig.reset();
        // The result is looked up by job id and is null if the manager recorded none.
        return JobManager.instance().getAllJobResults().get(id);
    }

    @Test // each job is scheduled as the app does and does its work
    public void jobs() throws Exception {
        String me = signIn("+1 555 0100");
        // Clears every request already present, so the count checked at the end reflects only what
        // this test leaves scheduled.
        JobManager.instance().cancelAll();
        long now = System.currentTimeMillis();
        for (String id : new String[]{"old", "new", "s1"})
            repo.addUserStatus("bob", new Status(id, "bob", id.equals("old") ? now - 25 * 3600_000L : now, null, 1));
        StatusJob.schedule("bob", "s1");
        assertEquals(Job.Result.SUCCESS, run(StatusJob.TAG_EXPIRE));
        StatusJob.schedule();
        assertEquals(Job.Result.SUCCESS, run(StatusJob.TAG));
        assertEquals(1, repo.getUserStatuses("bob").getStatuses().size());
        assertEquals("new", repo.getUserStatuses("bob").getStatuses().get(0).getStatusId());

        repo.saveMessage(new ChatMessage("m1", "bob", me, "bob", 1, "hello", "1"));
        BackupJob.schedule();
        assertEquals(Job.Result.SUCCESS, run(BackupJob.TAG));
        assertTrue(new String(Files.readAllBytes(new File(app().getFilesDir(), "backup/messages.json").toPath())).contains("hello"));
        SetLastSeenJob.enqueue(app());
        assertEquals(Job.Result.SUCCESS, run(SetLastSeenJob.TAG));
        assertTrue(db("presence/" + me) instanceof Long);
        // Counts the requests still held after all the runs, which is why cancelAll at the start
        // matters.
        assertEquals(2, JobManager.instance().getAllJobRequests().size());
    }

    @Test // FCMRegistrationService enqueues SaveTokenJob until the token is saved
    public void tokenRegistration() throws Exception {
        String me = signIn("+1 555 0100");
        JobManager.instance().cancelAll();
        Robolectric.buildService(FCMRegistrationService.class).create().startCommand(0, 1);
        assertEquals(Job.Result.SUCCESS, run(SaveTokenJob.TAG));
        assertEquals(FirebaseHelper.getCurrentIdToken(), db("users/" + me + "/token"));
        assertTrue(DefaultAvatars.isTokenSaved());
        // With the token now saved, a second start enqueues nothing, and the finished job's
        // request is gone too, so the count is zero.
        Robolectric.buildService(FCMRegistrationService.class).create().startCommand(0, 1);
        assertEquals(0, JobManager.instance().getAllJobRequests().size());
    }

    @Test // ChatSyncHelper re-sends pending states through NetworkJobService; GroupSyncer.start asks NetworkService for the groups
    public void pendingStatesResent() {
        String me = signIn("+1 555 0100");
        repo.saveMessage(new ChatMessage("m2", "bob", "bob", "bob", 12, "v", "1"));
        repo.savePendingMessageState(me, "m2", 3);
        repo.savePendingVoiceMessageState(me, "m2", true);
        ChatSyncHelper.sync(app());
        // The jobs ChatSyncHelper scheduled are not run through the platform scheduler; each
        // pending job's extras become an intent through NetworkJobService.toIntent, and that
        // intent starts NetworkService directly.
        for (JobInfo job : app().getSystemService(JobScheduler.class).getAllPendingJobs())
            Robolectric.buildService(NetworkService.class, NetworkJobService.toIntent(app(), job.getExtras())).create().startCommand(0, 1);
        assertEquals(3L, ((Number) db("messageStateUpdates/" + me + "/m2")).longValue());
        assertEquals(true, db("voiceMessageStateUpdates/" + me + "/m2"));
        assertTrue(repo.getPendingMessageStates().isEmpty());
        // The local message's stat is updated to 3 as well, not just the remote record.
        assertEquals(3, repo.getMessage("m2").getMessageStat());
        GroupSyncer.start(app());
        // GroupSyncer.start only starts a service, so the check is limited to the action of the
        // started intent.
        assertEquals("intent-action-fetch-user-groups", shadowOf(app()).getNextStartedService().getAction());
    }
}
