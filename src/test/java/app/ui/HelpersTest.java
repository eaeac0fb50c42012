/*
 * Checks two coroutine helpers under the test setup: a scoped activity's Job cancels its children
 * when the activity is destroyed, and Tasks and database reads turn into Deferred values that
 * complete only once the main looper has run.
 */
package app.ui;

import android.net.Uri;

import com.dallefen.splitter.AppTest;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.ui.async.AsyncExtensionsKt;
import kotlinx.coroutines.Deferred;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class HelpersTest extends AppTest {

    @Test // the activity's jobs end with the activity
    public void scopesCancelTheirJobs() {
        ActivityController<ScopedActivity> c = Robolectric.buildActivity(ScopedActivity.class).setup();
        // JobKt.Job(parent) makes a child of the activity's Job, so the only thing that can cancel
        // it here is the parent being cancelled on destroy.
        Job a = JobKt.Job((Job) c.get().getCoroutineContext().get(Job.Key));
        assertTrue(a.isActive());
        c.destroy();
        assertTrue(a.isCancelled());
    }

    @Test // deferreds settle from the stand-in's tasks and snapshots
    public void asyncDeferreds() {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("a/b");
        Deferred<Boolean> written = AsyncExtensionsKt.toDeferredVoid(ref.setValue("x"));
        // This idle lets the write finish before the read starts, so the snapshot sees x.
        // getCompleted throws while a Deferred is still pending, which is why the second idle
        // comes before the assertions.
        idle();
        Deferred<DataSnapshot> read = AsyncExtensionsKt.toDeferredSnapshot(ref);
        Deferred<Uri> failed = AsyncExtensionsKt.toDeferredUri(Tasks.forException(new Exception()));
        idle();
        assertTrue(written.getCompleted());
        assertEquals("x", read.getCompleted().getValue());
        assertNotNull(failed.getCompletionExceptionOrNull());
    }
}
