/*
 * Profile editing screen. It shows the stored name, status, phone and photo, lets the user edit
 * name and status behind per-field edit buttons, and replaces the photo by crop and upload. An
 * edit button unlocks its field and shows the save button. saveProfile compares the trimmed text
 * with the last saved values, sends each changed, non-empty field to Firebase, and on success
 * stores it locally and hides the save button. A cropped image is compressed to a temp file,
 * uploaded, then displayed.
 */
package com.dallefen.splitter.activities.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityOptionsCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.dallefen.friends.R;
import com.dallefen.splitter.activities.ProfilePhotoActivity;
import com.dallefen.splitter.utils.Base64Utils;
import com.dallefen.splitter.utils.DefaultAvatars;
import com.dallefen.splitter.utils.FileUtils;
import com.dallefen.splitter.utils.FirebaseHelper;
import com.dallefen.splitter.utils.ImagePicker;
import com.dallefen.splitter.utils.NetworkUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

public class ProfilePreferenceFragment extends PreferenceFragment {
    private CircleImageView profileImage;
    private ImageButton changePhotoButton, editUsernameButton, editStatusButton;
    private FloatingActionButton saveButton;
    private TextView phoneText;
    private EditText usernameEdit, statusEdit;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Last confirmed values, trimmed; set when the view is built and replaced only by a successful
     * save callback.
     */
    private String username, status;


    /**
     * Set by the first successful save callback and cleared by either edit button, so a save that
     * updates both name and status shows the success snackbar only once.
     */
    private boolean updateNotified = false;


    private void showSnackbar(CharSequence message) {
        try {
            // Any exception while making or showing the snackbar is logged rather than thrown.
            Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e("Snack bar Error", e.getMessage());
        }
    }

    private void pickImage() {
        ImagePicker.getInstance().start(getActivity(), this);
    }

    private void saveProfile() {
        // If neither field changed, the method only shows a snackbar and then falls through to
        // lock both fields again at the end.
        if (username.equals(usernameEdit.getText().toString().trim()) &&
                status.equals(statusEdit.getText().toString().trim())) {
            showSnackbar("User information already UpToDate");
        } else {
            if (!usernameEdit.getText().toString().trim().equals(username)) {
                // An empty name after trimming stops the whole save with a toast: the status is
                // not checked and the fields keep their current enabled state.
                if (!TextUtils.isEmpty(usernameEdit.getText().toString().trim())) {
                    //save changes
                    if (NetworkUtils.isConnected(getActivity())) {
                        // Kept only once the server has it, so a failed update is sent again on
                        // the next save.
                        String newName = usernameEdit.getText().toString().trim();
                        // A failed update shows the same no-connection message as being offline.
                        FirebaseHelper.setName(newName, (isSuccessful) -> {
                            String message;
                            if (isSuccessful) {
                                message = "User information updated";
                                username = newName;
                                DefaultAvatars.saveUsername(username);
                                usernameEdit.setText(username);
                                // The save button hides 150 ms later, the same delay the edit
                                // buttons use to show it.
                                new Handler().postDelayed(() -> saveButton.hide(), 150);
                                // A second success in the same edit session returns here, skipping
                                // a duplicate snackbar.
                                if (updateNotified) {
                                    return;
                                }

                                updateNotified = true;
                            } else {
                                message = getResources().getString(R.string.no_internet_connection);
                            }

                            showSnackbar(message);
                        });
                    } else {
                        showSnackbar(getResources().getString(R.string.no_internet_connection));
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.username_is_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // Checked independently of the name, so one save can send both updates, each with its
            // own callback.
            if (!statusEdit.getText().toString().trim().equals(status)) {
                if (!TextUtils.isEmpty(statusEdit.getText().toString().trim())) {
                    if (NetworkUtils.isConnected(getActivity())) {
                        // Kept only once the server has it, so a failed update is sent again on
                        // the next save.
                        String newStatus = statusEdit.getText().toString().trim();
                        FirebaseHelper.setStatus(newStatus, (isSuccessful) -> {
                            String message;
                            if (isSuccessful) {
                                message = "User information updated";
                                status = newStatus;
                                DefaultAvatars.saveStatus(status);
                                statusEdit.setText(status);
                                new Handler().postDelayed(() -> saveButton.hide(), 150);
                                if (updateNotified) {
                                    return;
                                }

                                updateNotified = true;
                            } else {
                                message = getResources().getString(R.string.no_internet_connection);
                            }

                            showSnackbar(message);
                        });
                    } else {
                        showSnackbar(getResources().getString(R.string.no_internet_connection));
                    }
                } else {
                    // An empty status stops here with a toast, but a name update sent above still
                    // goes ahead.
                    Toast.makeText(getActivity(), R.string.status_is_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }

        // Reached after a no-change save, or after updates were sent or refused while offline:
        // both edit buttons are re-enabled and both fields are locked.
        editUsernameButton.setEnabled(true);
        editStatusButton.setEnabled(true);
        usernameEdit.setEnabled(false);
        statusEdit.setEnabled(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only crop results are handled; other request codes are ignored.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                Uri resultUri = result.getUri();
                // The cropped image is compressed into a new temp file, and that file, not the
                // crop output, is what gets uploaded and displayed.
                File photoFile = FileUtils.createTempFile();


                Base64Utils.compressImage(resultUri.getPath(), photoFile, 30);
                FirebaseHelper.uploadFile(photoFile.getPath(), (isSuccessful) -> {
                    if (isSuccessful) {
                        // The image-changed snackbar appears 500 ms after the upload succeeds.
                        new Handler().postDelayed(() -> showSnackbar(getString(R.string.image_changed)), 500);
                        try {
                            // Loads straight from the temp file with disk and memory caches off,
                            // so the new image is read fresh; any exception here is only printed.
                            Glide.with(getActivity())
                                    .load(photoFile)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .skipMemoryCache(true)
                                    .into(profileImage);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.getError();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for this fragment to receive onOptionsItemSelected calls.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fagment_profile_settings, container, false);

        profileImage = view.findViewById(R.id.image_view_user_profile);
        changePhotoButton = view.findViewById(R.id.image_button_change_user_profile);
        usernameEdit = view.findViewById(R.id.tv_username);
        statusEdit = view.findViewById(R.id.tv_status);
        phoneText = view.findViewById(R.id.tv_phone_number);
        saveButton = view.findViewById(R.id.save_fab);
        editUsernameButton = view.findViewById(R.id.edit_username_btn);
        editStatusButton = view.findViewById(R.id.edit_status_btn);
        coordinatorLayout = view.findViewById(R.id.root);
        // Stored values are trimmed so that the comparisons in saveProfile match the trimmed edit
        // text.
        username = DefaultAvatars.getUsername().trim();
        status = DefaultAvatars.getStatus().trim();
        String phone = DefaultAvatars.getPhone().trim();
        // Read once when the view is built, and passed to the photo viewer on each tap.
        String photoPath = DefaultAvatars.getPhotoPath();

        statusEdit.setText(status);
        usernameEdit.setText(username);
        phoneText.setText(phone);

        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ProfilePhotoActivity.class);
                intent.putExtra("extra_profile_path", photoPath);
                // The scene transition shares the tapped view under the name profile_photo_trans,
                // which the opened screen must use for the shared element to animate.
                startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), v, "profile_photo_trans").toBundle());
            }
        });

        // The picker is started with this fragment, so the crop result arrives in onActivityResult
        // above.
        changePhotoButton.setOnClickListener(v -> pickImage());

        saveButton.setOnClickListener(v -> saveProfile());

        editUsernameButton.setOnClickListener(v -> {
            // Starting an edit resets updateNotified, so the next successful save shows its
            // snackbar again.
            updateNotified = false;
            editUsernameButton.setEnabled(false);
            usernameEdit.setEnabled(true);
            usernameEdit.requestFocus();
            try {
                // Puts the cursor after the saved name, which is the field's text at this point;
                // any exception from this is ignored.
                usernameEdit.setSelection(username.length());
            } catch (Exception ignored) {

            }

            // The save button appears after 150 ms, the same delay that saves use to hide it.
            new Handler().postDelayed(() -> saveButton.show(), 150);
        });

        editStatusButton.setOnClickListener(v -> {
            updateNotified = false;
            editStatusButton.setEnabled(false);
            statusEdit.setEnabled(true);
            statusEdit.requestFocus();

            try {
                // Puts the cursor after the saved status; any exception from this is ignored.
                statusEdit.setSelection(status.length());
            } catch (Exception ignored) {

            }

            new Handler().postDelayed(() -> saveButton.show(), 150);
        });

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //handle the back button
        if (item.getItemId() == android.R.id.home) {
            // Home is reported as handled here, so super is not called for it.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads the photo from the stored path every time the screen resumes, with caches off so
        // a file replaced at the same path shows its new content.
        Glide.with(getActivity())
                .load(Uri.fromFile(new File(DefaultAvatars.getPhotoPath())))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(profileImage);
    }
}
