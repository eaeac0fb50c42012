package app.ui;

import android.Manifest;
import android.net.Uri;
import android.os.*;

import androidx.lifecycle.ViewModelProvider;

import com.dallefen.friends.R;
import com.dallefen.splitter.AppTest;
import com.dallefen.splitter.activities.placespicker.Place;
import com.dallefen.splitter.model.realms.GroupEvent;
import com.dallefen.splitter.utils.*;
import com.dallefen.splitter.utils.FileUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.database.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.*;

import app.gallery.model.*;
import app.ui.async.AsyncExtensionsKt;
import app.ui.util.ExtensionsKt;
import kotlinx.coroutines.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class HelpersTest extends AppTest {

    public static class Model extends ScopedViewModel {
        public Model() { super(Dispatchers.getMain()); }
    }

    @Test // the activity's and the view model's jobs end with the activity
    public void scopesCancelTheirJobs() {
        ActivityController<ScopedActivity> c = Robolectric.buildActivity(ScopedActivity.class).setup();
        Model m = new ViewModelProvider(c.get()).get(Model.class);
        Job a = JobKt.Job((Job) c.get().getCoroutineContext().get(Job.Key));
        Job b = JobKt.Job((Job) m.getCoroutineContext().get(Job.Key));
        assertTrue(a.isActive() && b.isActive());
        c.destroy();
        assertTrue(a.isCancelled() && b.isCancelled());
    }

    @Test // deferreds settle from the stand-in's tasks and snapshots
    public void asyncDeferreds() {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("a/b");
        Deferred<Boolean> written = AsyncExtensionsKt.toDeferredVoid(ref.setValue("x"));
        idle();
        Deferred<DataSnapshot> read = AsyncExtensionsKt.toDeferredSnapshot(ref);
        Deferred<Uri> failed = AsyncExtensionsKt.toDeferredUri(Tasks.forException(new Exception()));
        idle();
        assertTrue(written.getCompleted());
        assertEquals("x", read.getCompleted().getValue());
        assertNotNull(failed.getCompletionExceptionOrNull());
    }

    @Test // parcel round trips; the payload bundle leaves unset values out
    public void parcelsAndBundles() {
        for (Parcelable p : new Parcelable[]{new SelectedMediaModel("/v.mp4", MediaType.VIDEO), new Place("Cafe", "Main St", null, new LatLng(1, 2))}) {
            Parcel parcel = Parcel.obtain();
            parcel.writeParcelable(p, 0);
            parcel.setDataPosition(0);
            assertEquals(p, parcel.readParcelable(getClass().getClassLoader()));
        }
        PersistableBundle b = new ActionPayload.Builder("r1").setActionType("t").setGroupEvent(new GroupEvent("s", 3, "e")).setStat(0).build().toBundle();
        assertEquals("[action-type, extra-group-event, id]", new java.util.TreeSet<>(b.keySet()).toString());
        assertEquals(3, b.getPersistableBundle("extra-group-event").getInt("extra-event-type"));
    }

    @Test // strings, files, uris, toasts and permission checks
    public void utilities() throws Exception {
        assertEquals("a.b", StringUtils.substringBeforeLast("a.b.c", "."));
        assertEquals("abc", StringUtils.substringBeforeLast("abc", "."));
        File src = new File(app().getFilesDir(), "a.MP4"), dst = new File(app().getFilesDir(), "b.3gp");
        try (FileWriter w = new FileWriter(src)) { w.write("data"); }
        FileUtils.copyFile(src, dst);
        assertEquals(4, dst.length());
        assertTrue(FileUtils.isVideoFile(src.getPath()) && !FileUtils.isVideoFile(".mp4"));
        assertEquals("file:///a/b", ExtensionsKt.toUri("/a/b").toString());
        ExtensionsKt.makeToast$default(app(), R.string.ok, 1, 2, null);
        assertEquals(app().getString(R.string.ok), ShadowToast.getTextOfLatestToast());
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        assertFalse(PermissionUtils.hasCallPermissions(app()));
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(PermissionUtils.hasCallPermissions(app()) && !PermissionUtils.hasAllPermissions(app()));
        assertFalse(PermissionUtils.allGranted(new int[]{0, -1}));
    }
}
