/*
 * Activity that is also a coroutine scope tied to its own lifetime. Coroutines launched from it
 * run on the main dispatcher under one job, and onDestroy cancels that job, which stops every
 * coroutine still running in the scope.
 */
package app.ui;

import androidx.appcompat.app.AppCompatActivity;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.JobKt;

public class ScopedActivity extends AppCompatActivity implements CoroutineScope {
    private final CompletableJob job = JobKt.Job(null);

    @Override
    protected void onDestroy() {
        super.onDestroy();
        job.cancel((CancellationException) null);
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        return Dispatchers.getMain().plus(job);
    }
}
