/*
 * Base activity that is itself a coroutine scope tied to its lifecycle. onCreate makes a fresh
 * parent job, coroutines launched in the scope run on the main dispatcher as children of that job,
 * and onDestroy cancels the job and with it those children.
 */
package com.dallefen.splitter.activities.placespicker;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.CoroutineContext;

public abstract class CoroutineScopeActivity extends AppCompatActivity implements CoroutineScope {
    private Job job;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // new parent job for the coroutines of this activity
        job = JobKt.Job(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // cancels every coroutine started in this scope
        job.cancel((CancellationException) null);
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        // Built from the current job on each call, so it needs onCreate to have run first, because
        // job is only assigned there.
        return job.plus(Dispatchers.getMain());
    }
}
