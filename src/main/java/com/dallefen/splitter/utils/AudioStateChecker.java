package com.dallefen.splitter.utils;

import android.media.AudioManager;

/** The audio route in use. */
public class AudioStateChecker {

    /** sound goes to a Bluetooth device (A2DP or SCO) */
    public static boolean isBluetoothActive(AudioManager audioManager) {
        return audioManager.isBluetoothA2dpOn() || audioManager.isBluetoothScoOn();
    }
}
