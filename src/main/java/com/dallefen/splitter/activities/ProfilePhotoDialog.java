package com.dallefen.splitter.activities;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.dallefen.friends.R;
import com.dallefen.splitter.model.realms.User;
import com.dallefen.splitter.utils.Base64Utils;
import com.dallefen.splitter.utils.DataRepository;
import com.dallefen.splitter.utils.DefaultAvatars;

import java.io.File;

/**
 * The photo of the user named by the "uid" extra: the local photo when its file exists, else the
 * Base64 thumb, else the default avatar.
 */
public class ProfilePhotoDialog extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_photo_dialog);
        User user = DataRepository.getInstance().getUser(getIntent().getStringExtra("uid"));
        ImageView photoView = findViewById(R.id.img_profile_photo);
        TextView nameView = findViewById(R.id.tv_name);

        String localPhoto = user != null ? user.getUserLocalPhoto() : null;
        if (localPhoto != null && new File(localPhoto).exists()) {
            Glide.with(this).load(new File(localPhoto)).into(photoView);
        } else {
            String thumb = user != null && user.getThumbImg() != null ? user.getThumbImg() : DefaultAvatars.getDefaultAvatar();
            Glide.with(this).asBitmap().load(Base64Utils.decode(thumb)).into(photoView);
        }
        if (user != null) {
            nameView.setText(user.getUserName());
        }
    }
}
