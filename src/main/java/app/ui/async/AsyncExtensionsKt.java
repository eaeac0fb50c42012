/*
 * Turns callback-based Play services tasks and Firebase reads into kotlinx coroutine Deferred
 * values, and adds two LatLng helpers. Each converter creates a CompletableDeferred with no
 * parent, registers a one-shot listener, and returns the deferred at once. The listener later
 * completes it with a success flag, a snapshot, a URI or the finished task. The Boolean converters
 * report failure as false, while the database and URI converters complete exceptionally, and the
 * upload converter hands back the task for the caller to inspect.
 */
package app.ui.async;

import android.location.Location;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.StorageTask;
import com.google.firebase.storage.UploadTask;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.CompletableDeferredKt;
import kotlinx.coroutines.Deferred;
import kotlinx.coroutines.Job;

public final class AsyncExtensionsKt {

    /**
     * Copies only latitude and longitude; altitude, accuracy and time are not carried over.
     */
    public static final LatLng toLatLng(Location location) {
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    /**
     * Joins the two values with a comma and no space, e.g. 52.5 and 13.4 give "52.5,13.4".
     */
    public static final String toLatLngString(LatLng latLng) {
        return latLng.latitude + "," + latLng.longitude;
    }

    /**
     * Completes with true when the task succeeded and false when it failed or was cancelled. This
     * listener never completes it exceptionally, so callers must check the value.
     */
    public static final Deferred<Boolean> toDeferredVoid(final Task<Void> task) {
        final CompletableDeferred<Boolean> deferred = CompletableDeferredKt.CompletableDeferred((Job) null);
        // completion handler only queries the cancelled state
        deferred.invokeOnCompletion(new Function1<Throwable, Unit>() {
            @Override
            public Unit invoke(Throwable it) {
                deferred.isCancelled();
                return Unit.INSTANCE;
            }
        });
        task.addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public final void onComplete(Task<Void> it) {
                deferred.complete(it.isSuccessful());
            }
        });
        return deferred;
    }

    /**
     * Reads the reference once: a single-value listener delivers one snapshot, so later changes to
     * the data are not seen.
     */
    public static final Deferred<DataSnapshot> toDeferredSnapshot(DatabaseReference reference) {
        final CompletableDeferred<DataSnapshot> deferred = CompletableDeferredKt.CompletableDeferred((Job) null);
        deferred.invokeOnCompletion(new Function1<Throwable, Unit>() {
            @Override
            public Unit invoke(Throwable it) {
                deferred.isCancelled();
                return Unit.INSTANCE;
            }
        });

        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                deferred.complete(snapshot);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // A database error becomes an exception on the deferred, so awaiting it rethrows
                // that exception.
                deferred.completeExceptionally(error.toException());
            }
        });
        return deferred;
    }

    /**
     * Works like toDeferredSnapshot but reads through a Query instead of a plain reference.
     */
    public static final Deferred<DataSnapshot> toDeferredQuery(Query query) {
        final CompletableDeferred<DataSnapshot> deferred = CompletableDeferredKt.CompletableDeferred((Job) null);
        deferred.invokeOnCompletion(new Function1<Throwable, Unit>() {
            @Override
            public Unit invoke(Throwable it) {
                deferred.isCancelled();
                return Unit.INSTANCE;
            }
        });
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                deferred.complete(snapshot);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                deferred.completeExceptionally(error.toException());
            }
        });

        return deferred;
    }

    /**
     * Boolean result as in toDeferredVoid: true only for a download that succeeded.
     */
    public static final Deferred<Boolean> toDeferredDownload(final StorageTask<FileDownloadTask.TaskSnapshot> storageTask) {
        final CompletableDeferred<Boolean> deferred = CompletableDeferredKt.CompletableDeferred((Job) null);
        deferred.invokeOnCompletion(new Function1<Throwable, Unit>() {
            @Override
            public Unit invoke(Throwable it) {
                deferred.isCancelled();
                return Unit.INSTANCE;
            }
        });
        storageTask.addOnCompleteListener(new OnCompleteListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public final void onComplete(Task<FileDownloadTask.TaskSnapshot> it) {
                deferred.complete(it.isSuccessful());
            }
        });

        return deferred;
    }

    /**
     * Its return type is CompletableDeferred, so a caller may also complete or cancel it directly.
     */
    public static final CompletableDeferred<Uri> toDeferredUri(final Task<Uri> task) {
        final CompletableDeferred<Uri> deferred = CompletableDeferredKt.CompletableDeferred((Job) null);
        deferred.invokeOnCompletion(new Function1<Throwable, Unit>() {
            @Override
            public Unit invoke(Throwable it) {
                deferred.isCancelled();
                return Unit.INSTANCE;
            }
        });
        task.addOnCompleteListener(new OnCompleteListener<Uri>() {
            @Override
            public final void onComplete(Task<Uri> it) {
                // On success the deferred completes with the task's result. On failure it
                // completes exceptionally with a new Exception.
                if (it.isSuccessful()) {
                    Uri result = it.getResult();
                    if (result == null) {
                        throw new NullPointerException();
                    } else {
                        deferred.complete(result);
                    }
                } else {
                    deferred.completeExceptionally(new Exception());
                }
            }
        });
        return deferred;
    }

    /**
     * Completes with the finished task even when the upload failed, so the caller must check
     * isSuccessful itself.
     */
    public static final CompletableDeferred<Task<UploadTask.TaskSnapshot>> toDeferredUpload(final StorageTask<UploadTask.TaskSnapshot> storageTask) {
        final CompletableDeferred<Task<UploadTask.TaskSnapshot>> deferred = CompletableDeferredKt.CompletableDeferred((Job) null);
        deferred.invokeOnCompletion(new Function1<Throwable, Unit>() {
            @Override
            public Unit invoke(Throwable it) {
                deferred.isCancelled();
                return Unit.INSTANCE;
            }
        });
        storageTask.addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
            @Override
            public final void onComplete(Task<UploadTask.TaskSnapshot> it) {
                deferred.complete(it);
            }
        });
        return deferred;
    }
}
