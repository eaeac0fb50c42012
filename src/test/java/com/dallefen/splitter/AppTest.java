package com.dallefen.splitter;

import android.app.Application;

import com.dallefen.splitter.utils.MyApp;
import com.google.firebase.auth.FirebaseAuth;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's Robolectric tests. Each test gets a new MyApp, and with it an empty database, store and
 * sign-in; what lives in static state beyond that (EventBus subscribers, the active call) is released after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs a user in through the sign-in stand-in's own call; returns the uid. */
    protected static String signIn(String phone) {
        return FirebaseAuth.signIn(phone).getUid();
    }

    /** Runs what is queued on the main looper (listeners, Tasks, posted work). */
    protected static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    @After
    @SuppressWarnings("unchecked")
    public void releaseSubscribers() throws Exception {
        Field field = EventBus.class.getDeclaredField("typesBySubscriber");
        field.setAccessible(true);
        Map<Object, ?> subscribers = (Map<Object, ?>) field.get(EventBus.getDefault());
        for (Object subscriber : new ArrayList<>(subscribers.keySet())) {
            EventBus.getDefault().unregister(subscriber);
        }
        MyApp.setActive(false);
    }
}
