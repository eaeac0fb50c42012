package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseException;
import com.google.firebase.StandIn;

/**
 * Stand-in for com.google.firebase.functions.HttpsCallableReference (firebase-functions): runs the
 * app's one callable function itself: "getTime" gives the current time in ms as a Long. Any other
 * name fails the Task as an unknown function does.
 */
public class HttpsCallableReference {

    private final String name;

    HttpsCallableReference(String name) {
        this.name = name;
    }

    public Task<HttpsCallableResult> call() {
        final TaskCompletionSource<HttpsCallableResult> source = new TaskCompletionSource<>();
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if ("getTime".equals(name)) source.setResult(new HttpsCallableResult(System.currentTimeMillis()));
                else source.setException(new FirebaseException("NOT_FOUND: no function named " + name));
            }
        });
        return source.getTask();
    }
}
