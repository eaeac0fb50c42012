/*
 * Lists the current user's own statuses and turns results from the camera, the media picker, the
 * image editor and the text screen into uploaded statuses. onCreate loads the statuses from
 * DataRepository and hands them, with the shared selectedStatuses list, to StatusAdapter. It then
 * asks the server once per status for its view count. A long press starts an ActionMode that this
 * activity serves as callback; taps then add or remove statuses from the selection, and ending the
 * mode clears it. The upload helpers and onStatusResult are static and need no instance, so
 * another screen can route its own results through them with its own request codes.
 */
package com.dallefen.splitter.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.ui.adapters.StatusAdapter;
import app.media.picker.PickedMedia;

import com.devlomi.hidely.hidelyviews.HidelyImageView;
import com.droidninja.imageeditengine.ImageEditor;
import com.dallefen.friends.R;
import com.dallefen.splitter.model.TextStatus;
import com.dallefen.splitter.model.realms.Status;
import com.dallefen.splitter.model.realms.UserStatuses;
import com.dallefen.splitter.model.types.MessageTypes;
import com.dallefen.splitter.utils.DataRepository;
import com.dallefen.splitter.utils.DurationFormatter;
import com.dallefen.splitter.utils.FileUtils;
import com.dallefen.splitter.utils.FirebaseHelper;
import com.dallefen.splitter.utils.MyApp;
import com.dallefen.splitter.utils.NetworkUtils;
import com.dallefen.splitter.utils.StatusUploader;
import com.dallefen.splitter.utils.StickerLauncher;
import com.dallefen.splitter.utils.UserRefs;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import io.realm.RealmResults;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MyStatusActivity extends AppCompatActivity implements ActionMode.Callback {

    private RecyclerView statusList;
    /**
     * Results of the current user's own statuses, loaded in loadStatuses and shared with the
     * adapter.
     */
    private RealmResults<Status> myStatuses;
   /**
    * Non-null only between onCreateActionMode and onDestroyActionMode; click handling and back
    * both branch on it.
    */
   ActionMode actionMode;
   private StatusAdapter statusAdapter;
    UserStatuses userStatuses;
    /**
     * The same list instance is given to StatusAdapter, so the adapter sees every add, remove or
     * clear made here on its next redraw.
     */
    List<Status> selectedStatuses = new ArrayList<>();

    /**
     * Marks the row, adds the status and shows the new selection size as the action mode title,
     * for example "2" after a second pick. It does not check for duplicates; the tap listener
     * avoids them by testing contains first.
     */
    private void selectStatus(HidelyImageView ivStatusSelected, View convertView, Status status) {
        ivStatusSelected.b();
        convertView.setBackgroundColor(getResources().getColor(R.color.light_blue));



        selectedStatuses.add(status);



        actionMode.setTitle(selectedStatuses.size() + "");


    }

    private void deselectStatus(HidelyImageView ivStatusSelected, View convertView, Status status) {
        selectedStatuses.remove(status);


        // Removing the last selected status ends the action mode instead of unmarking the row, and
        // onDestroyActionMode then clears the list and redraws every row.
        if (selectedStatuses.isEmpty()) {
            actionMode.finish();

        } else {



            ivStatusSelected.a();
            convertView.setBackgroundColor(Color.WHITE);
            actionMode.setTitle(selectedStatuses.size() + "");
        }


    }

    private static String saveToTempFile(String path) {

        // The picked image is copied into a new temp file and the upload reads that copy rather
        // than the picked path; a failed copy is rethrown as IllegalStateException out of
        // uploadImageStatus.
        File file = FileUtils.getTempFile(MessageTypes.SENT_IMAGE);

        try {
            FileUtils.copyFileFromPath(path, file);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + path, e);
        }
        return file.getPath();
    }

    private static void uploadImageStatus(Activity activity, String filePath) {
        // When offline, only a toast is shown and nothing is copied or uploaded.
        if (!NetworkUtils.isConnected(MyApp.getAppContext())) {
            Toast.makeText(activity, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(activity, R.string.uploading_status, Toast.LENGTH_SHORT).show();


        StatusUploader.uploadMedia(saveToTempFile(filePath), 1, false, new StatusUploader.ResultCallback() {
            @Override
            public void onResult(boolean result) {
                // The result toast uses the activity passed in, which the callback captures.
                if (result)
                    Toast.makeText(activity, R.string.status_uploaded, Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(activity, R.string.error_uploading_status, Toast.LENGTH_SHORT).show();
            }
        });


    }


    private static void uploadVideoStatus(Activity activity, String filePath) {
        if (!NetworkUtils.isConnected(MyApp.getAppContext())) {
            Toast.makeText(activity, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(activity, R.string.uploading_status, Toast.LENGTH_SHORT).show();
        // Videos are uploaded from their own path, without the temp copy made for images.
        StatusUploader.uploadMedia(filePath, 2, true, new StatusUploader.ResultCallback() {
            @Override
            public void onResult(boolean result) {
                if (result)
                    Toast.makeText(activity, R.string.status_uploaded, Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(activity, R.string.error_uploading_status, Toast.LENGTH_SHORT).show();
            }
        });


    }

    private void refreshStatusViewCounts() {
        // Skipped entirely when offline, so the counts stay as they are stored locally.
        if (!NetworkUtils.isConnected(this)) {
            return;
        }
        // Makes one single-value read per status, at the current user's node under statusViewsRef
        // keyed by that status id. A missing value leaves the stored count unchanged, and
        // cancellations are ignored.
        for (Status status : myStatuses) {
            UserRefs.statusViewsRef.child(FirebaseHelper.getCurrentUid())
                    .child(status.getStatusId())
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            if (dataSnapshot.getValue() != null) {
                                int count = dataSnapshot.getValue(Integer.class);
                                DataRepository.getInstance().updateViewCount(status.getStatusId(), count);
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });


        }
    }

    private void loadStatuses() {
        // Must run before the adapter is built in onCreate, because the adapter receives
        // myStatuses.
        userStatuses = DataRepository.getInstance().getUserStatuses(FirebaseHelper.getCurrentUid());
        myStatuses = userStatuses.getMyStatuses();
    }

    public static void uploadTextStatus(Activity activity, TextStatus statusObj) {
        if (!NetworkUtils.isConnected(MyApp.getAppContext())) {
            // The offline and starting toasts here use the application context, while the result
            // toasts use the given activity.
            Toast.makeText(MyApp.getAppContext(), R.string.no_internet_connection, Toast.LENGTH_SHORT).show();

        } else {
            Toast.makeText(MyApp.getAppContext(), R.string.uploading_status, Toast.LENGTH_SHORT).show();

            StatusUploader.saveStatus(statusObj, new StatusUploader.ResultCallback() {
                @Override
                public void onResult(boolean result) {
                    if (result)
                        Toast.makeText(activity, R.string.status_uploaded, Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(activity, R.string.error_uploading_status, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {


        if (item.getItemId() == R.id.menu_item_delete) {
            // When offline, deletion is refused before any dialog appears, and the action mode
            // stays open.
            if (!NetworkUtils.isConnected(this)) {
                Toast.makeText(this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
                return false;
            }
            AlertDialog.Builder deleteStatusBuilder = new AlertDialog.Builder(this);
            deleteStatusBuilder.setTitle(R.string.confirmation);
            deleteStatusBuilder.setMessage(R.string.delete_status_confirmation);
            deleteStatusBuilder.setNegativeButton(R.string.no, null);
            deleteStatusBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {


                    final ProgressDialog progressDialog = new ProgressDialog(MyStatusActivity.this);
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage(getString(R.string.deleting));
                    progressDialog.show();

                    // Taken before the dialog closes the action mode, which empties the list. The
                    // last callback to arrive, whether it succeeded or not, refreshes the list and
                    // dismisses the progress dialog.
                    final int[] pending = {selectedStatuses.size()};

                    // Each selected status is deleted by its id and type, and all the requests are
                    // started within this loop.
                    for (final Status status : selectedStatuses) {
                        StatusUploader.deleteStatus(status.getStatusId(),
                                status.getType(),
                                new StatusUploader.DeleteCallback() {
                                    @Override
                                    public void onDeleted(boolean success, String statusId) {
                                        // A one-element array lets every callback count down the
                                        // same value. With three statuses, only the third callback
                                        // reaches zero and refreshes the list.
                                        if (--pending[0] == 0) {
                                            statusAdapter.notifyDataSetChanged();
                                            progressDialog.dismiss();
                                        }

                                    }
                                });


                    }


                    // The mode is finished after the loop because ending it clears
                    // selectedStatuses through onDestroyActionMode; finishing first would leave
                    // nothing to delete.
                    mode.finish();
                }
            });
            deleteStatusBuilder.show();

        }


        return false;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes this screen's own request codes, the same ones the two buttons in onCreate use.
        onStatusResult(this, 9745, 9321, requestCode, resultCode, data);
    }

    /**
     * Makes the results of the text status screen (textRequest), the camera (cameraRequest) and the
     * image editor the user's status and uploads it; the main screen's Status tab hands its own here.
     */
    public static void onStatusResult(Activity activity, int textRequest, int cameraRequest, int requestCode, int resultCode, Intent data) {
        //result after editing text status

        if (requestCode == textRequest && resultCode == RESULT_OK) {

            // The text screen returns a TextStatus under "extra-text-status", which is uploaded as
            // it is.
            uploadTextStatus(activity, data.getParcelableExtra("extra-text-status"));
            //result after editing image
        } else if (requestCode == ImageEditor.RC_IMAGE_EDITOR && resultCode == RESULT_OK) {
            uploadImageStatus(activity, data.getStringExtra(ImageEditor.EXTRA_EDITED_PATH));
            //result from the camera screen, 103 means an error
        } else if (requestCode == cameraRequest &&
                (resultCode != 103)) {
            // Stays null only on branches that return before StickerLauncher is reached.
            String imageOrVideoPath = null;


            // A result of 101 carries one path that goes on to StickerLauncher below, while a
            // result of 102 is uploaded as a video at once.
            if (resultCode == 101) {
                imageOrVideoPath = data.getStringExtra("path_result");
            } else if (resultCode == 102) {
                imageOrVideoPath = data.getStringExtra("path_result");
                uploadVideoStatus(activity, imageOrVideoPath);
                return;
            } else if (resultCode == 104) {


                List<String> paths = PickedMedia.getPaths(data);


                // Every picked path must exist; one missing file stops the whole batch before
                // anything is uploaded.
                for (String path : paths) {
                    if (!FileUtils.fileExists(path)) {
                        Toast.makeText(activity, R.string.image_video_not_found, Toast.LENGTH_SHORT).show();

                        return;
                    }
                }


                // Only the first path decides whether the batch is treated as videos, and only its
                // duration is checked.
                if (FileUtils.isVideoFile(paths.get(0))) {

                    long duration = DurationFormatter.getDuration(activity, paths.get(0));
                    // toSeconds truncates, so 30,999 ms counts as 30 seconds and passes, while
                    // 31,000 ms gives 31 and is refused.
                    long seconds = TimeUnit.MILLISECONDS.toSeconds(duration);

                    if (seconds <= 30) {


                        // Once the first video passes, every picked path is uploaded as a video.
                        for (String path : paths) {
                            uploadVideoStatus(activity, path);
                        }
                    } else
                        Toast.makeText(activity, R.string.video_length_is_too_long, Toast.LENGTH_SHORT).show();

                    return;
                } else {
                    // Several images are each uploaded directly through the temp copy, while a
                    // single image goes on to StickerLauncher, as a result of 101 does.
                    if (paths.size() != 1) {
                        for (String path : paths) {
                            uploadImageStatus(activity, path);

                        }
                        return;
                    } else {
                        imageOrVideoPath = paths.get(0);
                    }
                }

            } else
                return;

            // Reached only for a result of 101 and for a single picked image.
            StickerLauncher.openStickers(activity, imageOrVideoPath);
        }

    }

    @Override
    public void onBackPressed() {
        // Back ends the action mode when one is open and leaves the screen only otherwise.
        if (actionMode == null)

            super.onBackPressed();
        else

           actionMode.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_status);
        statusList = findViewById(R.id.rv_my_status);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ImageButton fabCamera = findViewById(R.id.fab);
        ImageButton fabText = findViewById(R.id.fab_text_status);
        fabCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera screen is told to offer picking from the gallery and that it serves a
                // status; its result comes back with request code 9321.
                Intent intent = new Intent(MyStatusActivity.this, CameraActivity.class);
                intent.putExtra("camera-view-show-pick-image", true);
                intent.putExtra("isStatus", true);
                startActivityForResult(intent, 9321);
            }
        });

        fabText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyStatusActivity.this, TextStatusActivity.class);
                // The text screen's result comes back with request code 9745, the text code that
                // onActivityResult passes on.
                startActivityForResult(intent, 9745);
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        loadStatuses();

        statusAdapter = new StatusAdapter(myStatuses, selectedStatuses, this);
        statusList.setLayoutManager(new LinearLayoutManager(this));
        statusList.setAdapter(statusAdapter);


        statusAdapter.setStatusClickListener(new StatusAdapter.StatusClickListener() {
            @Override
            public void onStatusLongClick(View convertView, HidelyImageView ivStatusSelected, Status status) {
                // A long press starts selection only when no action mode is open. startActionMode
                // runs onCreateActionMode, which sets actionMode before selectStatus uses it.
                if (actionMode == null) {
                    startActionMode(MyStatusActivity.this);
                    selectStatus(ivStatusSelected, convertView, status);
                }
            }

            @Override
            public void onStatusClick(View convertView, HidelyImageView imageView, Status status) {
                if (actionMode == null) {
                    // Outside selection, a tap opens the viewer for the current user's statuses;
                    // only the uid is passed, not the tapped status.
                    Intent intent = new Intent(MyStatusActivity.this, ViewStatusActivity.class);
                    intent.putExtra("uid", FirebaseHelper.getCurrentUid());

                    startActivity(intent);
                } else {

                    // In selection mode a tap toggles the tapped status in or out of the
                    // selection.
                    if (!selectedStatuses.contains(status)) {
                        selectStatus(imageView, convertView, status);
                    } else
                        deselectStatus(imageView, convertView, status);
                }
            }
        });

        refreshStatusViewCounts();


    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        actionMode = mode;
        mode.getMenuInflater().inflate(R.menu.menu_action_my_statuses, menu);
        // The title starts at "1" because the mode is only started by a long press that selects
        // one status.
        mode.setTitle("1");

        return true;

    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        actionMode = null;
        // Clearing the shared list and redrawing resets every row's selected look, however the
        // mode ended.
        selectedStatuses.clear();
        statusAdapter.notifyDataSetChanged();

    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework that the menu was not changed.
        return false;
    }

}
