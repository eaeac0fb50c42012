package com.dallefen.splitter.activities;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.dallefen.friends.R;

/**
 * Shows the profile photo stored at the "extra_profile_path" extra, full screen.
 */
public class ProfilePhotoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_photo);
        ImageView photo = findViewById(R.id.img_profile_photo);
        Glide.with(this).load(getIntent().getStringExtra("extra_profile_path")).into(photo);
    }
}
