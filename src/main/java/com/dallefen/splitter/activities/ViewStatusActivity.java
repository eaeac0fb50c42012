package com.dallefen.splitter.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.dallefen.friends.R;
import com.dallefen.splitter.model.realms.Status;
import com.dallefen.splitter.model.realms.UserStatuses;
import com.dallefen.splitter.utils.Base64Utils;
import com.dallefen.splitter.utils.DataRepository;
import com.dallefen.splitter.utils.DisplayNameFormatter;
import com.dallefen.splitter.utils.FileUtils;
import com.dallefen.splitter.utils.FirebaseHelper;
import com.dallefen.splitter.utils.StatusUploader;
import com.dallefen.splitter.utils.TimeFormatter;
import com.dallefen.splitter.utils.UserRefs;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import app.ads.VideoFragment;
import app.listeners.VideoListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the statuses of the user in extra "uid" one after another: a text on its colour, an image,
 * or a video through VideoFragment. "Next" (or a tap on a text or an image) shows the next one; after
 * the last the screen closes. An image not on this device is loaded from its URL, a video is downloaded first.
 */
public class ViewStatusActivity extends AppCompatActivity implements VideoListener {

    private String uid;
    private List<Status> statuses = new ArrayList<>();
    private int index = -1;

    private ImageView imageView;
    private TextView textView;
    private FrameLayout videoContainer;
    private Button nextButton;

    private void showNext() {
        index++;
        Fragment video = getSupportFragmentManager().findFragmentById(R.id.video_container);
        if (video != null) getSupportFragmentManager().beginTransaction().remove(video).commitNow();
        if (index >= statuses.size()) {
            finish();
            return;
        }
        Status status = statuses.get(index);
        getSupportActionBar().setSubtitle(TimeFormatter.format(status.getTimestamp()));
        imageView.setVisibility(View.GONE);
        textView.setVisibility(View.GONE);
        videoContainer.setVisibility(View.GONE);
        if (status.getType() == 3) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(status.getTextStatus().getText());
            textView.setBackgroundColor(Color.parseColor(status.getTextStatus().getBackgroundColor()));
        } else if (FileUtils.fileExists(status.getLocalPath())) {
            showMedia(status);
        } else if (status.getType() == 1) {
            // an image's content is its download URL
            imageView.setVisibility(View.VISIBLE);
            Glide.with(this).load(status.getContent()).into(imageView);
        } else {
            // a video's content is its storage path: the thumbnail stands in until the file is here
            imageView.setVisibility(View.VISIBLE);
            Glide.with(this).asBitmap().load(Base64Utils.decode(status.getThumbImg())).into(imageView);
            final int shownIndex = index;
            File dir = new File(getFilesDir(), "statuses");
            dir.mkdirs();
            File file = new File(dir, status.getStatusId() + ".mp4");
            StatusUploader.downloadFile(status.getStatusId(), status.getContent(), file, path -> {
                if (path != null && shownIndex == index && !isFinishing()) showMedia(status);
            });
        }
        if (!uid.equals(FirebaseHelper.getCurrentUid()) && !status.isSeen()) markSeen(status);
    }

    private void showMedia(Status status) {
        if (status.getType() == 2) {
            imageView.setVisibility(View.GONE);
            videoContainer.setVisibility(View.VISIBLE);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.video_container, VideoFragment.newInstance(this, status)).commitNow();
        } else {
            imageView.setVisibility(View.VISIBLE);
            Glide.with(this).load(new File(status.getLocalPath())).into(imageView);
        }
    }

    // the first view of another user's status: seen here, and one more view counted for its owner
    private void markSeen(Status status) {
        DataRepository.getInstance().setStatusSeen(status.getStatusId());
        DatabaseReference viewsRef = UserRefs.statusViewsRef.child(uid).child(status.getStatusId());
        viewsRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Integer count = dataSnapshot.getValue(Integer.class);
                viewsRef.setValue(count == null ? 1 : count + 1);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_status);
        imageView = findViewById(R.id.image_status);
        textView = findViewById(R.id.tv_text_status_full);
        videoContainer = findViewById(R.id.video_container);
        nextButton = findViewById(R.id.btn_next_status);
        uid = getIntent().getStringExtra("uid");
        UserStatuses userStatuses = DataRepository.getInstance().getUserStatuses(uid);
        if (userStatuses != null) statuses.addAll(userStatuses.getFilteredStatuses());
        getSupportActionBar().setTitle(uid.equals(FirebaseHelper.getCurrentUid())
                ? getString(R.string.my_status) : DisplayNameFormatter.getDisplayName(this, uid));
        nextButton.setOnClickListener(v -> showNext());
        imageView.setOnClickListener(v -> showNext());
        textView.setOnClickListener(v -> showNext());
        showNext();
    }

    @Override
    public void onControlsHidden() {
        nextButton.setVisibility(View.GONE);
        getSupportActionBar().hide();
    }

    @Override
    public void onControlsShown() {
        nextButton.setVisibility(View.VISIBLE);
        getSupportActionBar().show();
    }
}
