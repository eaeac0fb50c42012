/*
 * Plays the device's default ringtone and a looped progress tone built from a raw resource. The
 * ringtone is loaded once in the constructor. Each playProgressTone call releases the previous
 * track and builds a fresh AudioTrack, and stopAll stops both sounds.
 */
package com.dallefen.splitter.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.dallefen.friends.R;

import java.io.FileInputStream;
import java.io.IOException;

public class RingtonePlayer {

    Context context;
    Ringtone ringtone;
    AudioTrack progressTrack;

    public RingtonePlayer(Context context) {

        this.context = context.getApplicationContext();

        Uri defaultRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(context.getApplicationContext(), RingtoneManager.TYPE_RINGTONE);

        // getRingtone can return null, which playRingtone and stopAll check for.
        this.ringtone = RingtoneManager.getRingtone(context, defaultRingtoneUri);


    }

    private static AudioTrack createProgressTrack(Context context) throws IOException {

        AssetFileDescriptor descriptor =
                context.getResources().openRawResourceFd(R.raw.progress_tone);

        // The track buffer is sized to the whole resource in bytes, because a static track needs
        // the full clip written before it plays.
        int length = (int) descriptor.getLength();

        AudioTrack progressTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, 16000,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, length,
                AudioTrack.MODE_STATIC);

        byte[] sound = new byte[length];

        readFully(descriptor, sound);
        descriptor.close();

        progressTrack.write(sound, 0, length);
        // Loop points are counted in frames, and at 16-bit mono each frame is 2 bytes. So a
        // 32000-byte clip gives end frame 16000, which is one second at 16000 Hz, replayed with a
        // loop count of 30.
        progressTrack.setLoopPoints(0, length/2, 30);

        return progressTrack;

    }

    private static void readFully(AssetFileDescriptor file, byte[] data) throws IOException {

        int offset = 0;
        FileInputStream stream = file.createInputStream();
        // read may return fewer bytes than requested, so it is called in a loop; if the stream
        // ends early, the rest of the array stays zero.
        while (offset < data.length) {
            int count = stream.read(data, offset, data.length - offset);

            if (count == -1) break;

            offset += count;
        }
        stream.close();
    }

    public void playRingtone() {

        if (this.ringtone != null)
            this.ringtone.play();
    }

    public void playProgressTone() {

        // Stopping first releases any earlier track before a new one replaces it.
        stopProgressTone();

        try {
            progressTrack = createProgressTrack(context);
            progressTrack.play();
        } catch (Exception e) {
            // the progress tone is optional; failures are ignored
        }

    }

    public void stopProgressTone() {

        if (progressTrack != null) {

            progressTrack.stop();
            progressTrack.release();
            progressTrack = null;
        }

    }

    public void stopAll() {

        if (ringtone != null)
            ringtone.stop();

        if (progressTrack != null)
            stopProgressTone();

    }

}
