package app.ads;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dallefen.friends.R;
import com.dallefen.splitter.AppTest;
import com.dallefen.splitter.Screens;
import com.dallefen.splitter.activities.MyStatusActivity;
import com.dallefen.splitter.activities.ViewStatusActivity;
import com.dallefen.splitter.model.TextStatus;
import com.dallefen.splitter.model.realms.Status;
import com.dallefen.splitter.model.realms.User;
import com.dallefen.splitter.utils.DataRepository;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.listeners.StatusListener;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class StatusFragmentTest extends AppTest {

    public static class Host extends AppCompatActivity implements StatusListener {
        int addRequests;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new StatusFragment()).commitNow();
        }

        public void onAddStatusRequested() {
            addRequests++;
        }

        public void onStatusFragmentVisible() {
        }
    }

    static void post(String uid, String name, String text, long time, boolean seen) {
        User user = new User();
        user.setUid(uid);
        user.setUserName(name);
        DataRepository.getInstance().save(user);
        Status status = new Status(uid + time, uid, time, new TextStatus(text, "#3949AB"), 3);
        status.setSeen(seen);
        DataRepository.getInstance().addUserStatus(uid, status);
    }

    public static RecyclerView layout(RecyclerView list) {
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    private static List<String> rows(RecyclerView list) {
        layout(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        return names;
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ownRowAsksForAStatusThenShowsTheLatestAndOthersOpenTheViewer() throws Exception {
        String me = signIn("+1 555 0100");
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        Host host = controller.get();
        assertEquals("Tap to add status update", ((TextView) host.findViewById(R.id.tv_last_status_time)).getText().toString());
        host.findViewById(R.id.row_status_container).performClick();
        assertEquals(1, host.addRequests);

        post(me, "Me", "At work", System.currentTimeMillis(), false);
        post("u1", "Ann", "Hi", System.currentTimeMillis(), false);
        controller.pause().resume();
        TextView text = host.findViewById(R.id.tv_text_status);
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals("At work", text.getText().toString());
        assertEquals(View.GONE, host.findViewById(R.id.profile_image).getVisibility());
        Screens.save(host, "status");
        host.findViewById(R.id.row_status_container).performClick();
        assertEquals(me, shadowOf(host).getNextStartedActivity().getStringExtra("uid"));
        host.findViewById(R.id.btn_view_my_statuses).performClick();
        assertEquals(MyStatusActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        RecyclerView list = host.findViewById(R.id.rv_status);
        assertEquals(Arrays.asList("Ann"), rows(list));
        list.getChildAt(0).performClick();
        Intent viewer = shadowOf(host).getNextStartedActivity();
        assertEquals(ViewStatusActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("u1", viewer.getStringExtra("uid"));
        assertEquals(1, host.addRequests);
    }

    @Test
    public void unseenComeFirstUnderRecentUpdatesViewedBelowAndTheFilterKeepsMatchingNames() throws Exception {
        signIn("+1 555 0100");
        long now = System.currentTimeMillis();
        post("u1", "Ann", "a", now - 3000, false);
        post("u2", "Bob", "b", now - 1000, true);
        post("u3", "Cid", "c", now - 2000, false);
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        Host host = controller.get();
        RecyclerView list = host.findViewById(R.id.rv_status);
        Object headers = list.getItemDecorationAt(0);
        assertEquals(Arrays.asList("Cid", "Ann", "Bob"), rows(list));
        assertEquals(Arrays.asList(0, 2, "Recent updates", "Viewed updates"), Arrays.asList(field(headers, "firstPosition"),
                field(headers, "secondPosition"), field(headers, "firstText"), field(headers, "secondText")));

        // viewing Cid's and Ann's statuses moves them to the viewed section
        Robolectric.buildActivity(ViewStatusActivity.class, new Intent().putExtra("uid", "u3")).setup();
        Robolectric.buildActivity(ViewStatusActivity.class, new Intent().putExtra("uid", "u1")).setup();
        controller.pause().resume();
        assertEquals(Arrays.asList("Bob", "Cid", "Ann"), rows(list));
        assertEquals(Arrays.asList(-1, 0, "Viewed updates"), Arrays.asList(field(headers, "firstPosition"),
                field(headers, "secondPosition"), field(headers, "firstText")));

        ((StatusFragment) host.getSupportFragmentManager().getFragments().get(0)).setTitle("ci");
        assertEquals(Arrays.asList("Cid"), rows(list));
    }
}
