/*
 * ViewModel that is also a coroutine scope. Coroutines launched from it run in the context given
 * to the constructor plus a job with no parent. onCleared cancels that job.
 */
package app.ui;

import androidx.lifecycle.ViewModel;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

public abstract class ScopedViewModel extends ViewModel implements CoroutineScope {

    private final CoroutineContext context;
    private Job job;

    public ScopedViewModel(CoroutineContext uiContext) {
        super();
        this.context = uiContext;
        this.job = JobKt.Job(null);
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        // The context is combined with the job on each call, so everything launched through this
        // scope is a child of the job.
        return context.plus(job);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Cancelling the parent job cancels every coroutine still running for this model.
        job.cancel((CancellationException) null);
    }

}
