/*
 * Drives the dialogs, list decorations, tinted layout, rotate animation, video fragment and update
 * dialog inside Host, a bare AppCompatActivity that also takes VideoListener calls. Every callback
 * under test appends to the shared list heard, and each test compares the string form of heard
 * with the sequence it expects. host() clears heard first, and videoFragment clears it itself
 * because it builds Host through a controller. click and list end in idle(), so listeners and
 * layout have run before the assertions. The graphics tests draw real pixels in native mode to
 * check colours.
 */
package com.dallefen.splitter.views;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallefen.friends.R;
import com.dallefen.splitter.AppTest;
import com.dallefen.splitter.Screens;
import com.dallefen.splitter.model.realms.ContactNumber;
import com.dallefen.splitter.model.realms.Status;
import com.dallefen.splitter.utils.DataRepository;
import com.dallefen.splitter.utils.RotateAnimator;
import com.dallefen.splitter.views.backgroundtintlayouts.LinearLayoutWithBackgroundTint;
import com.dallefen.splitter.views.dialogs.ChooseNumberDialogBuilder;
import com.dallefen.splitter.views.dialogs.DeleteMessagesDialogBuilder;
import com.dallefen.splitter.views.dialogs.GroupTitleDialogBuilder;
import com.dallefen.splitter.views.dialogs.IgnoreBatteryDialogBuilder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.adapters.ContactDetailsAdapter;
import app.ads.UpdateDialogFragment;
import app.ads.VideoFragment;
import app.listeners.VideoListener;
import io.realm.RealmList;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ComponentsTest extends AppTest {
    /**
     * Static so that Host and the test's lambdas share one list. It lives across tests, so it is
     * cleared at each start.
     */
    private static final List<Object> heard = new ArrayList<>();

    /**
     * The VideoFragment attached to it reports control visibility through these two methods.
     */
    public static class Host extends AppCompatActivity implements VideoListener {
        public void onControlsHidden() { heard.add("hidden"); }
        public void onControlsShown() { heard.add("shown"); }
    }

    /**
     * setup takes the new activity through creation and resume, so dialogs and fragments can be
     * shown on it straight away.
     */
    private static Host host() {
        heard.clear();
        return Robolectric.buildActivity(Host.class).setup().get();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void click(View v) {
        v.performClick();
        idle();
    }

    /**
     * Numbers run 555000, 555001 and so on, so the last of two rows is 555001.
     */
    private static RealmList<ContactNumber> numbers(int n) {
        RealmList<ContactNumber> list = new RealmList<>();
        for (int i = 0; i < n; i++) list.add(new ContactNumber("55500" + i));
        return list;
    }

    /**
     * Decorations go on before the adapter, and the list becomes the content view, so idle lays
     * out children whose insets and pixels can then be read.
     */
    private static RecyclerView list(Host a, RecyclerView.LayoutManager lm, ContactDetailsAdapter ad, RecyclerView.ItemDecoration... d) {
        RecyclerView rv = new RecyclerView(a);
        rv.setLayoutManager(lm);
        for (RecyclerView.ItemDecoration i : d) rv.addItemDecoration(i);
        rv.setAdapter(ad);
        a.setContentView(rv);
        idle();
        return rv;
    }

    @Test // a tapped number is reported and closes; delete in both forms
    public void chooseNumberAndDelete() {
        ChooseNumberDialogBuilder c = new ChooseNumberDialogBuilder(host(), numbers(2));
        c.setListener(heard::add);
        AlertDialog d = c.show();
        ViewGroup rows = (ViewGroup) shadowOf(d).getView();
        // Clicking the last row must report 555001 and close the dialog.
        click(rows.getChildAt(rows.getChildCount() - 1));
        assertFalse(d.isShowing());
        // The two-argument form has a checkbox and an OK button. With the box checked, OK reports
        // true.
        DeleteMessagesDialogBuilder b = new DeleteMessagesDialogBuilder(d.getContext(), true);
        b.setConfirmListener(heard::add);
        d = b.show();
        ((CheckBox) d.findViewById(R.id.chb_delete_from_phone)).setChecked(true);
        click(d.getButton(AlertDialog.BUTTON_POSITIVE));
        // The three-argument form shows a list of items. Clicking item 2 reports the index with
        // false, which heard records as 2false.
        b = new DeleteMessagesDialogBuilder(d.getContext(), false, true);
        b.setItemListener((item, phone) -> heard.add(item + "" + phone));
        b.show();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("[555001, true, 2false]", heard.toString());
    }

    @Test // title: OK needs text, counter, trim; battery: OK, cancel with checkbox
    public void groupTitleAndIgnoreBattery() {
        Host h = host();
        GroupTitleDialogBuilder g = new GroupTitleDialogBuilder(h, "");
        g.setListener(heard::add);
        AlertDialog d = g.show();
        View ok = d.getButton(AlertDialog.BUTTON_POSITIVE);
        EditText et = d.findViewById(R.id.et_group_title);
        assertFalse(ok.isEnabled());
        et.setText(" Trip ");
        assertEquals("19", text(d.getWindow().getDecorView(), R.id.tv_et_length));
        assertTrue(ok.isEnabled());
        et.setText("");
        assertFalse(ok.isEnabled());
        et.setText(" Trip ");
        // OK with " Trip " typed must report Trip, so the spaces are gone before the listener gets
        // the title.
        click(ok);
        IgnoreBatteryDialogBuilder b = new IgnoreBatteryDialogBuilder(h);
        b.setListener(new IgnoreBatteryDialogBuilder.IgnoreBatteryListener() {
            public void onOk() { heard.add("ok"); }
            public void onCancel(boolean dont) { heard.add(dont); }
        });
        d = b.show();
        // The battery message must include the app name string.
        assertTrue(text(d.getWindow().getDecorView(), R.id.tv_message).contains(h.getString(R.string.app_name)));
        click(d.getButton(AlertDialog.BUTTON_POSITIVE));
        d = b.show();
        ((CheckBox) d.findViewById(R.id.chb_dont_show)).setChecked(true);
        // With the box checked, Cancel reports true.
        click(d.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals("[Trip, ok, true]", heard.toString());
    }

    @Test // header gaps above their positions, painted; grid spacing with and without edges
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void decorations() {
        Host h = host();
        StickyHeaderItemDecoration d = new StickyHeaderItemDecoration(h);
        d.setHeaders(0, 2, "Recent", "Viewed");
        RecyclerView rv = list(h, new LinearLayoutManager(h), new ContactDetailsAdapter(numbers(3)), d);
        // Rows 0 and 2 carry headers. The first and last of three rows need the same positive top
        // inset and the middle row none, and the backreference forces the two heights to be equal.
        assertTrue(insets(rv).matches("0 0 ([1-9]\\d*) 0 \\| 0 0 0 0 \\| 0 0 \\1 0"));
        Bitmap bmp = Bitmap.createBitmap(rv.getWidth(), rv.getHeight(), Bitmap.Config.ARGB_8888);
        rv.draw(new Canvas(bmp));
        // The pixel just above the third row lies in its header gap and must be painted
        // 0xFFEEEEEE.
        assertEquals(0xFFEEEEEE, bmp.getPixel(1, rv.getChildAt(2).getTop() - 1));
        rv = list(h, new GridLayoutManager(h, 3), new ContactDetailsAdapter(numbers(6)), new SpacingItemDecoration(3, 30, false));
        // The expected values fit left = c×30/3 and right = 30−(c+1)×30/3 for column c, giving
        // 0/20, 10/10 and 20/0. Only the second row gets a top of 30.
        assertEquals("0 20 0 0 | 10 10 0 0 | 20 0 30 0", insets(rv));
        rv = list(h, new GridLayoutManager(h, 3), new ContactDetailsAdapter(numbers(6)), new SpacingItemDecoration(3, 30, true));
        // With edges the values fit left = 30−c×10 and right = (c+1)×10, so the outer edges get
        // the full 30. First-row items get a top of 30 and every item a bottom of 30, hence top 0
        // on the last item.
        assertEquals("30 10 30 30 | 20 20 30 30 | 10 30 0 30", insets(rv));
    }

    /**
     * Gives left, right, top and bottom decoration sizes for the first, second and last child,
     * separated by " | ".
     */
    private static String insets(RecyclerView rv) {
        RecyclerView.LayoutManager lm = rv.getLayoutManager();
        StringBuilder s = new StringBuilder();
        for (int i : new int[]{0, 1, rv.getChildCount() - 1}) {
            View c = rv.getChildAt(i);
            s.append(i > 0 ? " | " : "").append(lm.getLeftDecorationWidth(c) + " " + lm.getRightDecorationWidth(c) + " "
                    + lm.getTopDecorationHeight(c) + " " + lm.getBottomDecorationHeight(c));
        }
        return s.toString();
    }

    @Test // the tint colours the background; the spin's end reports the latest target
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tintAndRotation() {
        Host h = host();
        // A green background with a red tint attribute. The centre pixel drawn below must come out
        // red, not green.
        LinearLayoutWithBackgroundTint tinted = new LinearLayoutWithBackgroundTint(h, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.background, "#FF00FF00").addAttribute(R.attr.tintColor, "#FFFF0000").build());
        tinted.layout(0, 0, 10, 10);
        Bitmap bmp = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        tinted.draw(new Canvas(bmp));
        assertEquals(Color.RED, bmp.getPixel(5, 5));
        // Built without attributes, the layout has no background.
        assertNull(new LinearLayoutWithBackgroundTint(h).getBackground());
        RotateAnimator animator = new RotateAnimator(heard::add);
        // The animation prepared for 90 is never started. The callback must get only 180, the
        // later target.
        animator.prepareAnimation(90);
        tinted.startAnimation(animator.prepareAnimation(180));
        Animation a = tinted.getAnimation();
        // The start time 0 and a transformation at 1000 ms take the animation past its end, which
        // fires the callback. This relies on it lasting at most 1000 ms.
        a.initialize(10, 10, 10, 10);
        a.setStartTime(0);
        a.getTransformation(1000, new Transformation());
        assertEquals("[180]", heard.toString());
    }

    @Test // plays the local file; controls hide, a tap shows them; pause, resume; rotated, shows it again
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void videoFragment() throws Exception {
        heard.clear();
        ActivityController<Host> c = Robolectric.buildActivity(Host.class).setup();
        Host h = c.get();
        String path = h.getFilesDir() + "/s1.mp4";
        Status status = new Status("s1", "u1", 0, "", null, path, 2, 30000);
        // The status is registered for u1 before the fragment is created from it.
        DataRepository.getInstance().addUserStatus("u1", status);
        VideoFragment f = VideoFragment.newInstance(h, status);
        h.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        View v = f.getView(), play = v.findViewById(R.id.btn_play_video), seek = v.findViewById(R.id.seekbar_video), video = v.findViewById(R.id.video_view);
        assertEquals(status.getDurationText(), text(v, R.id.tv_seekbar_total));
        play.performClick();
        ShadowVideoView sv = shadowOf((VideoView) video);
        sv.setDuration(30000);
        // The prepared callback is invoked by hand after a duration is set, and that is when the
        // seek bar is expected to take 30000 as its max.
        sv.getOnPreparedListener().onPrepared(null);
        assertEquals(path, sv.getVideoURIString());
        assertEquals(30000, ((SeekBar) seek).getMax());
        Screens.save(h, "video");
        // Two seconds of main-looper time pass with no touch, after which the controls must be
        // hidden.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, seek.getVisibility());
        // A down and an up at the same point form a tap, which must show the controls again and
        // log shown after hidden.
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(View.VISIBLE, seek.getVisibility());
        assertEquals("[hidden, shown]", heard.toString());
        // Each press of play toggles between pause and start.
        play.performClick();
        assertEquals(ShadowVideoView.PAUSE, sv.getCurrentVideoState());
        play.performClick();
        assertEquals(ShadowVideoView.START, sv.getCurrentVideoState());
        // recreate rebuilds the activity, and the restored fragment must still show the total
        // duration.
        assertEquals(status.getDurationText(), text(c.recreate().get().findViewById(android.R.id.content), R.id.tv_seekbar_total));
    }

    @Test // a forced update (no cancel) stays open on Back
    public void forcedUpdateDialogStaysOnBack() {
        UpdateDialogFragment d = new UpdateDialogFragment();
        Bundle args = new Bundle();
        // false asks for the form without a cancel button, and Back on its dialog must leave it
        // showing.
        args.putBoolean("display_cancel_btn", false);
        d.setArguments(args);
        d.show(host().getSupportFragmentManager(), "update");
        idle();
        d.getDialog().onBackPressed();
        idle();
        assertTrue(d.getDialog().isShowing());
    }
}
