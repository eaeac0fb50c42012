/*
 * Plays one status's locally stored video in a VideoView, with a play/pause button, a seek bar,
 * time labels and controls that hide themselves. newInstance supplies the status and host
 * listener, and onAttach rebuilds both after the framework recreates the fragment. The play button
 * chooses between play, pauseVideo and resumeVideo by comparing currentPath. play starts a 100 ms
 * progress poll and a 2 s hide timer on two Handlers. The position is saved on pause or when the
 * page turns invisible and sought back on resume. Each show or hide of the controls is reported to
 * the VideoListener.
 */
package app.ads;

import android.content.Context;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dallefen.friends.R;
import com.dallefen.splitter.model.realms.Status;
import com.dallefen.splitter.utils.Base64Utils;
import com.dallefen.splitter.utils.DataRepository;
import com.dallefen.splitter.utils.DimensionUtils;
import com.dallefen.splitter.utils.DurationFormatter;

import app.listeners.VideoListener;

public class VideoFragment
extends Fragment {
    VideoView videoView;
    SeekBar seekBar;
    ImageButton playButton;
    ImageView thumbImage;
    TextView currentTimeText;
    TextView totalTimeText;
    LinearLayout seekbarContainer;
    Status status;
    VideoListener listener;
    /**
     * Both handlers use the looper of the thread that constructs the fragment; keeping them apart
     * lets the hide timer and the progress poll be cancelled separately.
     */
    Handler uiHandler = new Handler();
    Handler progressHandler = new Handler();
    /**
     * Path currently loaded in the player; empty means nothing is loaded.
     */
    String currentPath = "";
    /**
     * This fragment's own position, applied when it resumes.
     */
    private int savedPosition = -1;
    /**
     * True while the controls are hidden; read by the tap handler and by hideControlsTask.
     */
    private boolean controlsHidden = false;

    /**
     * The context must implement VideoListener, otherwise setListener throws ClassCastException.
     * The status id goes in the arguments, so a fragment the framework recreates finds its status.
     */
    public static VideoFragment newInstance(Context context, Status status) {
        VideoFragment fragment = new VideoFragment();
        fragment.setListener(context);
        fragment.setStatus(status);
        Bundle args = new Bundle();
        args.putString("status_id", status.getStatusId());
        fragment.setArguments(args);
        return fragment;
    }

    private void play(String path) {
        this.videoView.requestFocus();
        this.videoView.setVideoURI(Uri.parse(path));
        this.thumbImage.setVisibility(View.GONE);
        this.videoView.setVisibility(View.VISIBLE);
        // The duration is known only once the media is prepared. The seek bar max is set to it in
        // milliseconds so progress maps straight to seekTo; for example, a 30 s clip gives a max
        // of 30000.
        this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){

            @Override
            public void onPrepared(MediaPlayer mp) {
                int duration = VideoFragment.this.videoView.getDuration();
                VideoFragment.this.seekBar.setMax(duration);
                VideoFragment.this.totalTimeText.setText(DurationFormatter.format(duration));
            }
        });
        this.videoView.start();
        this.playButton.setImageResource(R.drawable.ic_pause);
        this.startProgressUpdates();
        this.scheduleHide();
        // Recording the path makes the next press of the play button pause or resume this video
        // instead of loading it again.
        this.currentPath = path;
    }

    private int getNavBarHeight() {
        Resources resources = this.getActivity().getResources();
        // Looks up the platform navigation_bar_height dimension by name. getIdentifier returns 0
        // when it does not exist, and then 8 dp converted to pixels is used instead.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return (int)DimensionUtils.dpToPx(8.0f, this.getActivity());
    }

    private void hideControls() {
        // Only the button, seek bar and both time labels are hidden; the visibility of
        // seekbarContainer itself is left alone.
        this.playButton.animate().alpha(0.0f).setDuration(300L).start();
        this.playButton.setVisibility(View.GONE);
        this.seekBar.setVisibility(View.GONE);
        this.currentTimeText.setVisibility(View.GONE);
        this.totalTimeText.setVisibility(View.GONE);
        this.listener.onControlsHidden();
        this.controlsHidden = true;
    }

    private void pauseVideo() {
        // Pausing keeps the position and switches the icon back to play.
        this.videoView.pause();
        this.playButton.setImageResource(R.drawable.ic_play_arrow);
    }

    private void resumeVideo() {
        // Continues the video already loaded rather than setting its URI again, and queues the
        // hide timer again.
        this.videoView.start();
        this.playButton.setImageResource(R.drawable.ic_pause);
        this.thumbImage.setVisibility(View.GONE);
        this.videoView.setVisibility(View.VISIBLE);
        this.scheduleHide();
    }

    private void scheduleHide() {
        // Each call queues another run. Whichever fires first cancels the rest, because the task
        // calls removeCallbacks on itself.
        this.uiHandler.postDelayed(this.hideControlsTask, 2000L);
    }

    private Runnable hideControlsTask = new Runnable(){

        @Override
        public void run() {
            // The controls hide only if the video is still playing and they are shown, so pausing
            // within the 2 s keeps them on screen.
            if (VideoFragment.this.videoView.isPlaying() && !VideoFragment.this.controlsHidden) {
                VideoFragment.this.hideControls();
            }
            VideoFragment.this.uiHandler.removeCallbacks(this);
        }
    };

    private void showControls() {
        this.playButton.animate().alpha(1.0f).setDuration(300L).start();
        this.playButton.setVisibility(View.VISIBLE);
        this.seekBar.setVisibility(View.VISIBLE);
        this.currentTimeText.setVisibility(View.VISIBLE);
        this.totalTimeText.setVisibility(View.VISIBLE);
        this.listener.onControlsShown();
        this.controlsHidden = false;
    }

    private void stopVideo() {
        this.playButton.setImageResource(R.drawable.ic_play_arrow);
        // Clearing the path makes the next play button press go through play and load the video
        // again, since suspend releases the player.
        this.currentPath = "";
        if (this.videoView != null) {
            this.videoView.suspend();
        }
    }

    private void startProgressUpdates() {
        this.progressHandler.postDelayed(this.progressUpdater, 100L);
    }

    private Runnable progressUpdater = new Runnable(){

        @Override
        public void run() {
            // Progress and the elapsed label both use the position in milliseconds, matching the
            // max set in onPrepared.
            VideoFragment.this.seekBar.setProgress(VideoFragment.this.videoView.getCurrentPosition());
            VideoFragment.this.currentTimeText.setText(DurationFormatter.format(VideoFragment.this.videoView.getCurrentPosition()));
            // The updater reposts itself every 100 ms and stops only when a removeCallbacks call
            // cancels it.
            VideoFragment.this.progressHandler.postDelayed(this, 100L);
        }
    };

    public void setListener(Context context) {
        // Throws ClassCastException if the context does not implement VideoListener.
        this.listener = (VideoListener)context;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A fragment the framework recreated has neither: its host listens, its status is stored.
        if (this.listener == null) this.setListener(context);
        if (this.status == null) this.status = DataRepository.getInstance().getStatus(this.getArguments().getString("status_id"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_video_view, container, false);
        this.videoView = v.findViewById(R.id.video_view);
        this.seekBar = v.findViewById(R.id.seekbar_video);
        this.playButton = v.findViewById(R.id.btn_play_video);
        this.thumbImage = v.findViewById(R.id.image_thumb);
        this.currentTimeText = v.findViewById(R.id.tv_seekbar_current);
        this.totalTimeText = v.findViewById(R.id.tv_seekbar_total);
        this.seekbarContainer = v.findViewById(R.id.seekbar_container);
        // keep the seek bar above the navigation bar
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)this.seekbarContainer.getLayoutParams();
        lp.bottomMargin = this.getNavBarHeight();
        this.seekbarContainer.setLayoutParams(lp);
        // status must already be set through newInstance or onAttach; the path is captured once
        // for the click handler and the thumbnail.
        final String localPath = this.status.getLocalPath();
        this.playButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // If this video is playing, the press pauses it. If it is loaded but paused or
                // finished, it resumes. Otherwise play loads it.
                if (VideoFragment.this.videoView.isPlaying() && localPath.equals(VideoFragment.this.currentPath)) {
                    VideoFragment.this.pauseVideo();
                } else if (localPath.equals(VideoFragment.this.currentPath)) {
                    VideoFragment.this.resumeVideo();
                } else {
                    VideoFragment.this.play(VideoFragment.this.status.getLocalPath());
                }
            }
        });
        this.videoView.setOnTouchListener((view, event) -> {
            // A tap toggles the controls and consumes every touch event.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                event.getX();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // Each tap-up queues the timer. When the controls are hidden, they are shown and a
                // second run is queued, and the first run to fire hides them and cancels the
                // other. When they are shown, they are hidden at once and every queued run is
                // cancelled.
                this.scheduleHide();
                if (this.controlsHidden) {
                    this.showControls();
                    this.scheduleHide();
                } else {
                    this.hideControls();
                    this.uiHandler.removeCallbacks(this.hideControlsTask);
                }
            }
            return true;
        });
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The poll stops during a drag so it does not pull the thumb back to the playing
                // position.
                VideoFragment.this.progressHandler.removeCallbacks(VideoFragment.this.progressUpdater);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Removing any queued update first keeps two polling loops from running once
                // startProgressUpdates posts again.
                VideoFragment.this.progressHandler.removeCallbacks(VideoFragment.this.progressUpdater);
                // Progress is a millisecond offset because the max is the duration.
                VideoFragment.this.videoView.seekTo(seekBar.getProgress());
                VideoFragment.this.startProgressUpdates();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });
        this.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

            @Override
            public void onCompletion(MediaPlayer mp) {
                // currentPath still matches after completion, so the next press goes through
                // resumeVideo.
                VideoFragment.this.showControls();
                VideoFragment.this.playButton.setImageResource(R.drawable.ic_play_arrow);
            }
        });
        // The thumbnail is decoded by Base64Utils from the local path string. The total label
        // shows the stored duration text until onPrepared replaces it with the measured duration.
        this.thumbImage.setImageBitmap(Base64Utils.decodeBitmap(localPath));
        this.totalTimeText.setText(this.status.getDurationText());
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        this.pauseVideo();
        this.showControls();
        // A position of 0 is not stored, so an earlier saved position survives a pause before
        // playback has moved.
        if (this.videoView != null && this.videoView.getCurrentPosition() != 0) {
            savedPosition = this.videoView.getCurrentPosition();
        }
        // pauseVideo leaves the progress poll running, so it is cancelled here.
        this.progressHandler.removeCallbacks(this.progressUpdater);
        System.out.println("ONPause ");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores this fragment's saved position whenever one exists.
        if (this.videoView != null && savedPosition != -1) {
            this.videoView.seekTo(savedPosition);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs only when the fragment becomes invisible and the view exists. The position is read
        // before suspend releases the player.
        if (!(isVisibleToUser || this.videoView == null)) {
            savedPosition = this.videoView.getCurrentPosition();
            this.stopVideo();
            this.showControls();
        }
        // The progress poll is cancelled on every visibility change, whether the fragment becomes
        // visible or not.
        if (this.progressHandler != null && this.progressUpdater != null) {
            this.progressHandler.removeCallbacks(this.progressUpdater);
        }
    }
}
