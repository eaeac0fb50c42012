package com.dallefen.splitter.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.dallefen.friends.R;
import com.dallefen.splitter.utils.DurationFormatter;
import com.dallefen.splitter.utils.FileUtils;
import com.dallefen.splitter.utils.NotificationBuilder;
import com.dallefen.splitter.utils.ProximityController;
import com.dallefen.splitter.utils.AudioStateChecker;

import app.model.AudioCompleteEvent;
import app.model.AudioProgressEvent;
import app.model.AudioStartEvent;
import app.model.AudioStopEvent;
import app.model.Event;
import app.model.Item;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

/**
 * Plays one local audio file at a time and reports start, progress, stop, completion and errors
 * over EventBus. The proximity sensor switches playback between loudspeaker (mode 1) and earpiece
 * (mode 0).
 */
public class AudioService extends Service implements AudioManager.OnAudioFocusChangeListener, ProximityController.ProximityListener{
    // Media player
    MediaPlayer mediaPlayer;
    // Handle for progress updates
    Handler handler = new Handler();
    // Current position
    int position = -1;
    // last played position
    int lastPosition = -1;
    // Visualizer waveform
    byte[] waveform;
    // Current media id
    String mediaId;
    // Last played media id
    String lastMediaId;
    // Current media path
    String url;
    // Visualizer to extract audio waveform
    private Visualizer visualizer;
    // Audio manager
    AudioManager audioManager;
    // Headset state(plugged in or not)
    int headsetState = 0;
    // Proximity sensor controller
    ProximityController proximityController;
    // Playback modes: 1-Loudspeaker 0-EarSpeaker
    int playMode = 1;
    // Runnable that posts the playback progress
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                // The runnable reposts itself every 200 ms until removeCallbacks is called. If it
                // throws, the repost is skipped and the loop ends.
                // Post progress
                postProgress(mediaId, position, currentPosition(), waveform);
                // Loop every 200 ms
                handler.postDelayed(this, 200);
            } catch (Exception ignored) {}
        }
    };

    public void setHeadsetState(int state){
        headsetState=state;
        // A state of 0 means no headset. Unplugging during playback stops the audio so it does not
        // switch to the loudspeaker.
        if(headsetState==0&&isPlaying()){
            pausePlayback();
        }
    }

    // Returns stream type by checking if ear-speaker is selected
    // or headset is not in
    private int getStreamType(int playMode, int headsetState) {
        // Audio goes to the earpiece voice-call stream only when earpiece mode is chosen and
        // nothing is plugged in. Every other case uses the music stream.
        if (playMode == 0 && headsetState == 0)
            return AudioManager.STREAM_VOICE_CALL;
        else
            return AudioManager.STREAM_MUSIC;
    }

    // Playback finished callback
    private void postPrepared(String id, int position, int duration) {
        EventBus.getDefault().post(new Item(id, position, duration));
    }

    // Progress callback
    private void postProgress(String id, int position, int currentPos, byte[] waveform) {
        EventBus.getDefault().post(new AudioProgressEvent(id, position, currentPos, waveform));
    }

    // Error callback
    private void postError(String id, int position) {
        EventBus.getDefault().post(new Event(id, position));
    }

    // Stream type callback
    private void postComplete(String id, int position, int streamType) {
        EventBus.getDefault().post(new AudioCompleteEvent(id, position, streamType));
    }

    // Stop callback
    private void postStop(String id, int position) {
        EventBus.getDefault().post(new AudioStopEvent(id, position));
    }

    // Start callback
    private void postStart(String id, int position, int duration) {
        EventBus.getDefault().post(new AudioStartEvent(id, position, duration));
    }

    // Get current position
    private int currentPosition() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    /**
     * Pause the player
     */
    private void pausePlayback() {
        // The player is released, not just paused. The next play call builds and prepares a new
        // one.
        mediaPlayer.pause();
        postStop(mediaId, position);
        visualizer.setEnabled(false);
        releasePlayer();
        handler.removeCallbacks(progressUpdater);
    }

    /**
     * Start visualizer and sets visualizer parameters
     */
    private void startVisualizer() {
        // This attaches to the current player's audio session, so it must run after that player
        // exists. It captures waveform data only, not FFT, at half the maximum rate.
        visualizer = new Visualizer(mediaPlayer.getAudioSessionId());
        visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        visualizer.setDataCaptureListener(
                new Visualizer.OnDataCaptureListener() {
                    public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes,
                                                      int samplingRate) {
                        waveform = bytes;
                    }

                    public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                    }
                }, Visualizer.getMaxCaptureRate() / 2, true, false);
        visualizer.setEnabled(true);
    }


    /**
     * Release the visualizer
     */
    private void releaseVisualizer() {
        if (visualizer != null) {
            visualizer.release();
            visualizer = null;
        }
    }

    /**
     * Starts the audio on foreground mode
     */
    private void startForegroundNotification() {
        // Build and start foreground
        startForeground(-2, new NotificationBuilder(this).build());
    }

    /**
     * Start listening to the proximity sensor
     */
    private void startAudioRouting() {
        proximityController.startListening();
    }

    /**
     * Releases the player, the audio focus and the visualizer
     */
    private void releasePlayer() {
        // Exceptions are swallowed so callers can invoke this on a player that is already
        // released. The mediaPlayer field keeps pointing at the released instance.
        try {
            proximityController.stopListening();
            proximityController.releaseWakeLock();
            audioManager.abandonAudioFocus(this);
            releaseVisualizer();
            if (isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            if (DurationFormatter.isForegroundEnabled()) {
                stopForeground(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Start MediaPlayer + AudioManager
        mediaPlayer = new MediaPlayer();
        // A player exists from creation on, so isPlaying and releasePlayer have an instance to
        // work on before the first play.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Start proximity controller
        proximityController = new ProximityController(this, this);
    }

    @Override
    public void onNear() {
        if (isPlaying()) {
            // Near switches to earpiece mode and restarts playback there. The wake lock turns the
            // screen off while it is covered.
            changePlayMode(0);
            proximityController.acquireWakeLock();
        }
    }

    public void seekIfCurrent(String id, int progress) {
        // A seek for any id other than the one playing is ignored.
        if (mediaId!=null&&mediaId.equals(id) && isPlaying())
            mediaPlayer.seekTo(progress);
    }

    @Override
    public void onDestroy() {
        if (mediaPlayer != null) {
            releasePlayer();
            mediaPlayer = null;
        }
        super.onDestroy();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            // stop_audio is ignored while in earpiece mode (playMode 0).
            if (action.equals("start_play") && intent.getExtras() != null)
                play(intent.getStringExtra("id"), intent.getStringExtra("url"), intent.getIntExtra("pos",0), intent.getIntExtra("progress", 0), playMode);
            else if (action.equals("seek_to") && intent.getExtras() != null)
                seekIfCurrent(intent.getStringExtra("id"),intent.getIntExtra("progress",0));
            else if (action.equals("stop_audio") && mediaId != null && playMode != 0) {
                postStop(mediaId, position);
                releasePlayer();
            }
        } else if (intent != null && intent.hasExtra("headsetstate_changed")) {
            setHeadsetState(intent.getIntExtra("headsetstate_changed", 0));
        }
        // After the process is killed, the service is not restarted on its own.
        return START_NOT_STICKY;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Lost focus: stop playback and release mediaPlayer
                releasePlayer();
                postStop(mediaId, position);
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Lost focus for a short time, but it's ok to keep playing
                // at an attenuated level
                mediaPlayer.setVolume(0.2f, 0.2f);
                break;

            case AudioManager.AUDIOFOCUS_GAIN:
                // Focus is back: full level again after a duck
                mediaPlayer.setVolume(1f, 1f);
                break;
        }
    }

    @Override
    public void onFar() {
        // Far switches to loudspeaker mode, and changePlayMode then stops playback.
        if (isPlaying()) {
            changePlayMode(1);
        }
    }

    public void changePlayMode(int mode) {
        if (!isPlaying()) return;
        // The resume point is rewound by 200 ms. For example, 5000 ms resumes at 4800 ms.
        int resumePosition = mediaPlayer.getCurrentPosition() - 200;
        if (playMode != mode) {
            playMode = mode;
            releasePlayer();
            String id = mediaId;
            // Switching to loudspeaker ends playback with a stop event. Only switching to earpiece
            // replays from the rewound point.
            if (mode == 1) {
                postStop(id, position);
            } else {
                play(id, url, position, resumePosition, playMode);
            }
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Removing the task stops the service, and onDestroy then releases the player.
        stopSelf();
        super.onTaskRemoved(rootIntent);
    }

    /**
     * @return true if the media player is playing media
     */
    public boolean isPlaying() {
        try {
            // After releasePlayer the field still holds a released player. The
            // IllegalStateException catch makes that count as not playing.
            return mediaPlayer != null && mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * Starts media playback of the given path
     */
    public void play(String mediaId, String path, int pos, int progress, int playMode) {
        this.mediaId = mediaId;
        this.url = path;
        this.position = pos;
        // Check if the audio is already playing
        // If playing then pause the player
        if (isPlaying() && pos == lastPosition) {
            pausePlayback();
        } else {
            if (isPlaying()) {
                releasePlayer();
                //Stop last played
                postStop(lastMediaId, lastPosition);
            }
            // Get the stream type
            int streamType = getStreamType(playMode, AudioStateChecker.isBluetoothActive(audioManager) ? 1 : headsetState);
            // Request for an audio focus
            int result = audioManager.requestAudioFocus(this, streamType, AudioManager.AUDIOFOCUS_GAIN);
            // Check if we got the focus
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                // Check if the path is valid
                if (FileUtils.fileExists(path)) {
                    // Initialize the media player
                    try {
                        // Release the last mediaPlayer and create a new one
                        mediaPlayer.release();
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setAudioStreamType(streamType);
                        mediaPlayer.setDataSource(path);
                        mediaPlayer.prepare();
                        // Listen to the proximity sensor when bluetooth audio isn't active
                        if (!AudioStateChecker.isBluetoothActive(audioManager)) {
                            startAudioRouting();
                        }
                        // Post the start with the duration
                        postStart(this.mediaId, pos, mediaPlayer.getDuration());
                        // Seek unless the progress is unset or at the end
                        if (progress != -1 && progress != mediaPlayer.getDuration()) {
                            // Seek to the given progress
                            mediaPlayer.seekTo(progress);
                        }
                        // Start the mediaPlayer
                        mediaPlayer.start();
                        // Run in the foreground if enabled
                        if (DurationFormatter.isForegroundEnabled())
                            startForegroundNotification();
                        // Start visualizer
                        startVisualizer();
                        // Start progress runnable
                        handler.postDelayed(progressUpdater, 100);
                        // Post the stream type in use
                        postComplete(this.mediaId, pos, streamType);
                        // Enable the visualizer
                        visualizer.setEnabled(true);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Post media error and give the focus back
                        postError(mediaId, pos);
                        releasePlayer();
                    }
                    // After completion, playMode goes back to loudspeaker, so the next item never
                    // starts on the earpiece.
                    mediaPlayer.setOnCompletionListener(
                            new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer) {
                                    // Post finished state
                                    handler.removeCallbacks(progressUpdater);
                                    postPrepared(AudioService.this.mediaId, pos, mediaPlayer.getDuration());
                                    visualizer.setEnabled(false);
                                    releasePlayer();
                                    AudioService.this.playMode = 1;
                                }
                            });
                    mediaPlayer.setOnErrorListener(
                            new MediaPlayer.OnErrorListener() {
                                @Override
                                public boolean onError(MediaPlayer mp, int what, int extra) {
                                    // Post media error
                                    postError(mediaId, pos);
                                    releasePlayer();
                                    // Returning false makes MediaPlayer also call the completion
                                    // listener after an error.
                                    return false;
                                }
                            });
                } else {
                    // Post media error and give the focus back
                    postError(mediaId, pos);
                    audioManager.abandonAudioFocus(this);
                }
            } else {
                // When focus is denied, only a toast is shown and no event is posted.
                Toast.makeText(this, R.string.media_player_error, Toast.LENGTH_SHORT).show();
            }
        }
        // These are updated on every path, including failures, and drive the pause toggle check
        // above.
        lastPosition = pos;
        lastMediaId = mediaId;
    }
}
