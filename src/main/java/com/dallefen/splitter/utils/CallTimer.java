package com.dallefen.splitter.utils;

import android.util.Log;

/**
 * Marks one phase of a call ("ui", "timeout", "reconnecting") as running. CallManager starts,
 * stops and cancels it and reads running to decide what the next connection event does.
 */
public class CallTimer {

    private final String name;
    public boolean running;

    public CallTimer(String name) {
        this.name = name;
    }

    /*a start while running restarts the phase*/
    public void start() {
        running = true;
        Log.d("CallTimer", name + " started");
    }

    public void stop() {
        running = false;
        Log.d("CallTimer", name + " stopped");
    }

    public void cancel() {
        running = false;
        Log.d("CallTimer", name + " cancelled");
    }
}
