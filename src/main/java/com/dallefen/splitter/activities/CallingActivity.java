package com.dallefen.splitter.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dallefen.friends.R;
import com.dallefen.splitter.model.realms.User;
import com.dallefen.splitter.services.CallingServiceNew;
import com.dallefen.splitter.utils.CallManager;
import com.dallefen.splitter.utils.DataRepository;
import com.dallefen.splitter.utils.FirebaseHelper;
import com.dallefen.splitter.utils.MyApp;
import com.dallefen.splitter.utils.ProximityController;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The call screen. It binds CallingServiceNew, starts an outgoing call (phone-call-type 1) or
 * answers an incoming one (4) through the CallManager, shows the status text CallManager posts
 * and closes on "kill".
 */
public class CallingActivity extends AppCompatActivity implements ServiceConnection {

    private CallManager callManager;
    private int callType;
    private boolean isVideo;
    private String uid, callId, token;
    private boolean bound, muted, speakerOn, videoOff;

    private TextView statusText;
    private Button answerButton, muteButton, speakerButton, videoButton;
    private FrameLayout localVideo, remoteVideo;
    private ProximityController proximityController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calling);
        Intent intent = getIntent();
        callType = intent.getIntExtra("phone-call-type", 1);
        isVideo = intent.getBooleanExtra("is_video", false);
        uid = intent.getStringExtra("uid");
        callId = intent.getStringExtra("call-id");
        token = intent.getStringExtra("access_token");

        statusText = findViewById(R.id.tv_call_status);
        answerButton = findViewById(R.id.btn_answer_call);
        muteButton = findViewById(R.id.btn_mute);
        speakerButton = findViewById(R.id.btn_speaker);
        videoButton = findViewById(R.id.btn_video);
        localVideo = findViewById(R.id.local_video_container);
        remoteVideo = findViewById(R.id.remote_video_container);

        User user = uid == null ? null : DataRepository.getInstance().getUser(uid);
        ((TextView) findViewById(R.id.tv_call_name)).setText(user != null ? user.getUserName() : intent.getStringExtra("phone"));
        // an incoming call is answered here; an outgoing one starts as soon as the service is bound
        answerButton.setVisibility(callType == 1 ? View.GONE : View.VISIBLE);
        videoButton.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        speakerOn = isVideo;
        speakerButton.setSelected(speakerOn);

        answerButton.setOnClickListener(v -> answer());
        findViewById(R.id.btn_end_call).setOnClickListener(v -> hangUp());
        muteButton.setOnClickListener(v -> {
            muted = !muted;
            muteButton.setSelected(muted);
            if (callManager != null)
                callManager.muteAudio(muted);
        });
        speakerButton.setOnClickListener(v -> {
            speakerOn = !speakerOn;
            speakerButton.setSelected(speakerOn);
            if (callManager != null) {
                callManager.setSpeakerphone(speakerOn);
                callManager.getService().toggleBluetoothSco();
            }
        });
        videoButton.setOnClickListener(v -> {
            videoOff = !videoOff;
            videoButton.setSelected(videoOff);
            if (callManager == null)
                return;
            if (videoOff)
                callManager.muteVideo();
            else
                callManager.unmuteVideo();
        });

        // a voice call turns the screen off while the phone is held to the ear
        if (!isVideo) {
            proximityController = new ProximityController(this, new ProximityController.ProximityListener() {
                @Override
                public void onNear() {
                }

                @Override
                public void onFar() {
                }
            });
            proximityController.acquireWakeLock();
        }

        EventBus.getDefault().register(this);
        bound = bindService(new Intent(this, CallingServiceNew.class), this, BIND_AUTO_CREATE);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        callManager = (CallManager) service;
        if (callType == 1 && callId == null) {
            callManager.startCall(FirebaseHelper.getCurrentUid(), uid, isVideo, 1);
            callId = callManager.getChannelId();
        } else if (callId != null && callId.equals(callManager.getChannelId())) {
            // already answered from the notification
            answerButton.setVisibility(View.GONE);
        }
        callManager.setSpeakerphone(speakerOn);
        if (isVideo) {
            SurfaceView view = new SurfaceView(this);
            localVideo.addView(view);
            callManager.setupLocalVideo(view);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        callManager = null;
    }

    private void answer() {
        if (callManager == null)
            return;
        answerButton.setVisibility(View.GONE);
        callManager.getRinger().stopAll();
        callManager.getService().unregisterRingerReceiver();
        callManager.answerCall(token, callId, isVideo, callType, uid);
    }

    /*ends the call with the statuses the notification's END action writes*/
    private void hangUp() {
        if (callManager != null) {
            if (callId != null)
                FirebaseHelper.setCallStatus(callManager.isUiActive() ? 6 : callType == 1 ? 7 : 5, callId);
            callManager.endCall();
        }
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallEvent(String event) {
        switch (event) {
            case "kill":
                // the other side hung up or the call ended: it ends here as the End button ends it
                if (callManager != null)
                    callManager.endCall();
                finish();
                break;
            case "update_incoming_UI":
                answerButton.setVisibility(View.GONE);
                break;
            case "remoteUser":
                if (callManager != null) {
                    SurfaceView view = new SurfaceView(this);
                    remoteVideo.removeAllViews();
                    remoteVideo.addView(view);
                    callManager.setupRemoteVideo(view, this);
                }
                break;
            default:
                statusText.setText(event);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (proximityController != null)
            proximityController.releaseWakeLock();
        if (callManager != null && isFinishing()) {
            callManager.getService().unregisterRingerReceiver();
            callManager.getService().stopForeground(true);
        }
        if (bound)
            unbindService(this);
        if (isFinishing())
            MyApp.setActive(false);
        super.onDestroy();
    }
}
