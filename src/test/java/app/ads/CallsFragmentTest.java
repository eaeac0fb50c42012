/*
 * Robolectric tests of the calls list on the main screen. open seeds the repository with one
 * contact and three call logs, starts MainActivity and returns its CallsFragment. row and icon
 * read the rows only after idling. The tests check what each row shows, a selection mode started
 * by a long press that ends in a confirmed delete, a host screen with no selection support, and
 * the checks a call-back tap must pass before CallingActivity starts.
 */
package app.ads;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dallefen.friends.R;
import com.dallefen.splitter.AppTest;
import com.dallefen.splitter.Screens;
import com.dallefen.splitter.activities.CallingActivity;
import com.dallefen.splitter.activities.main.MainActivity;
import com.dallefen.splitter.model.realms.CallLog2;
import com.dallefen.splitter.model.realms.User;
import com.dallefen.splitter.utils.Base64Utils;
import com.dallefen.splitter.utils.DataRepository;
import com.dallefen.splitter.utils.MyApp;
import com.dallefen.splitter.views.ComponentsTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class CallsFragmentTest extends AppTest {
    private MainActivity main;
    private RecyclerView rv;

    /**
     * Logs c1 and c3 belong to Bob, while c2 has no user and only a number. The tests expect the
     * rows in the order c1, c2, c3, so rows 0 and 2 are Bob's calls and row 1 shows a bare number.
     * Returns null when no CallsFragment is among the activity's fragments.
     */
    private CallsFragment open() {
        signIn("+1 555 0100");
        User bob = new User();
        bob.setUid("bob");
        bob.setUserName("Bob");
        bob.setThumbImg(Base64Utils.encodeFile("src/main/res/drawable-xxxhdpi/ic_group_add.png"));
        DataRepository.getInstance().save(bob);
        DataRepository.getInstance().save(new CallLog2("c1", bob, 1, 3000, "+1 555 0101", true));
        DataRepository.getInstance().save(new CallLog2("c2", null, 3, 2000, "+1 555 0199", false));
        DataRepository.getInstance().save(new CallLog2("c3", bob, 2, 1000, "+1 555 0101", false));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(1);
        // rv_calls is looked up after page 1, the calls page, is selected.
        rv = main.findViewById(R.id.rv_calls);
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof CallsFragment) return (CallsFragment) f;
        return null;
    }

    private View row(int i) {
        // Idling first lets queued main-looper work finish, so the adapter's rows exist before
        // getChildAt reads them.
        idle();
        return rv.getChildAt(i);
    }

    private static int icon(View row, int id) {
        // Returns the resource id the ImageView's drawable was built from, so icons are compared
        // by id rather than by pixels.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rowsShowNameOrNumberTypeButtonAndTime() throws Exception {
        open();
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals("Bob", ((TextView) row(0).findViewById(R.id.tv_username)).getText().toString());
        assertEquals("+1 555 0199", ((TextView) row(1).findViewById(R.id.tv_username)).getText().toString());
        assertEquals(R.drawable.ic_call_made, icon(row(0), R.id.call_type));
        assertEquals(R.drawable.ic_call_received, icon(row(1), R.id.call_type));
        // The two arrow icons are compared by their alpha masks, which fails if both ids point to
        // the same picture.
        assertFalse(((BitmapDrawable) main.getDrawable(R.drawable.ic_call_made)).getBitmap().extractAlpha()
                .sameAs(((BitmapDrawable) main.getDrawable(R.drawable.ic_call_received)).getBitmap().extractAlpha()));
        // Row 0 is c1, saved with true as its last argument, and gets the video button. Row 1,
        // saved with false, gets the phone button.
        assertEquals(R.drawable.ic_videocam_blue, icon(row(0), R.id.btn_call));
        assertEquals(R.drawable.ic_phone_blue, icon(row(1), R.id.btn_call));
        Screens.save(main, "calls");
        // Row 2 is read only after row(2) has idled, and its time text must be filled in.
        assertFalse(((TextView) row(2).findViewById(R.id.tv_call_time)).getText().toString().isEmpty());
    }

    @Test
    public void longPressSelectsAndDeleteAsksThenDeletes() {
        CallsFragment calls = open();
        // A long press followed by a plain tap on the same row selects it and then deselects it,
        // and an empty selection ends the action mode.
        row(0).performLongClick();
        row(0).performClick();
        assertNull(calls.actionMode);
        row(0).performLongClick();
        assertEquals("1", calls.actionMode.getTitle().toString());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.img_selected).getVisibility());
        // In selection mode a tap toggles a row. Tapping row 2 raises the count to 2, the two taps
        // on row 1 add it and then remove it, and no tap starts an activity.
        row(2).performClick();
        assertEquals("2", calls.actionMode.getTitle().toString());
        row(1).performClick();
        row(1).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        calls.actionMode.getMenu().performIdentifierAction(R.id.menu_item_delete, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete asks first, and only the dialog's positive button removes c1 and c3.
        idle();
        assertNull(calls.actionMode);
        assertEquals(1, DataRepository.getInstance().getCallLogs().size());
        assertEquals("c2", DataRepository.getInstance().getCallLogs().get(0).getCallId());
        // c2 is now in row 0, and because it has no user it falls back to the default avatar.
        assertEquals(R.drawable.default_avatar, icon(row(0), R.id.profile_image));
    }

    @Test // on a screen without an action mode host, a long press selects nothing
    public void longPressOnAnotherScreenDoesNotCrash() {
        signIn("+1 555 0100");
        DataRepository.getInstance().save(new CallLog2("c2", null, 3, 2000, "+1 555 0199", false));
        ComponentsTest.Host host = Robolectric.buildActivity(ComponentsTest.Host.class).setup().get();
        CallsFragment calls = new CallsFragment();
        // commitNow attaches the fragment at once, so rv_calls can be read straight after without
        // waiting for a pending transaction.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, calls).commitNow();
        rv = host.findViewById(R.id.rv_calls);
        row(0).performLongClick();
        assertNull(calls.actionMode);
    }

    @Test
    public void tapAndButtonCallBackUnlessOfflineBusyOrNotPermitted() {
        open();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // The active network is cleared to force the offline toast, then restored from the saved
        // value.
        shadowOf(cm).setActiveNetworkInfo(null);
        row(2).performClick();
        assertEquals(main.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(network);
        row(2).performClick();
        // With a network but without RECORD_AUDIO, the tap is refused with a permissions toast.
        assertEquals(main.getString(R.string.missing_permissions), ShadowToast.getTextOfLatestToast());
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        row(0).findViewById(R.id.btn_call).performClick();
        // A count of three toasts means the video button on row 0 also ended in a toast even with
        // audio granted. The later check that nothing was started confirms it began no call.
        assertEquals(3, ShadowToast.shownToastCount());
        // While MyApp reports an active call, a new call is refused. The flag is cleared right
        // after so the later taps are not blocked.
        MyApp.setActive(true);
        row(2).findViewById(R.id.btn_call).performClick();
        assertEquals(main.getString(R.string.there_is_active_call_currently), ShadowToast.getTextOfLatestToast());
        MyApp.setActive(false);
        // Row 1 is c2, which has no user, so tapping it starts nothing.
        row(1).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        row(2).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(CallingActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("bob", call.getStringExtra("uid"));
        // The default here is true, so the check only passes if is_video is present and false,
        // matching c3's false.
        assertFalse(call.getBooleanExtra("is_video", true));
    }
}
