package com.galvelio.diniya16;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.ListActivity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.actionbarsherlock.view.Menu;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays Android's part for the app under Robolectric: AudioService is created and its binder
 * registered for bindService, activities start from their launcher intent, and every started
 * service is delivered (IntentServices one intent at a time, the long-lived services through
 * onStartCommand on their one instance). Every media source plays for TRACK_MILLIS.
 * It also holds the drawn-row check that the screen tests share.
 */
public class AppHost {

    static final int TRACK_MILLIS = 5000;

    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<Class<?>, Service> services = new HashMap<>();
    private int startId;

    public AppHost() {
        DataSource.setFileDescriptorTransform((fd, offset) -> "fd@" + offset);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(TRACK_MILLIS, 0));
        Service audio = service(AudioService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                audio.onBind(new Intent(app, AudioService.class)));
    }

    public <T extends Activity> ActivityController<T> launch(Class<T> cls) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, cls);
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        settle();
        return controller;
    }

    public AudioService audioService() {
        return (AudioService) services.get(AudioService.class);
    }

    /** Idles the main looper and delivers started services until nothing is pending. */
    public void settle() {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedService();
            if (next == null) {
                return;
            }
            deliver(next);
        }
    }

    public void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    /** Settles until the condition holds, for work that reports from a background thread. */
    public void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            settle();
            Thread.sleep(10);
        }
    }

    /** The ActionBarSherlock menu the screen received in onCreateOptionsMenu. */
    public static Menu menu(Activity activity) {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mSherlock"), "mMenu");
    }

    public void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    public void tapRow(ListActivity activity, int position) {
        shadowOf(activity.getListView()).performItemClick(position);
        settle();
    }

    /** The title of the row the list has drawn at a position. */
    public static String drawnTitle(ListView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(android.R.id.text1)).getText().toString();
    }

    /**
     * With shuffle on by the indicator box: turns it off and on, a few times at most, until the
     * adapter's first item is not the row first drawn, then checks that each drawn row shows the
     * adapter's item at its position.
     */
    public void assertDrawnRowsFollowShuffle(ListActivity activity, String firstDrawn) {
        ListView list = activity.getListView();
        for (int i = 0; i < 5 && firstDrawn.equals(((AudioItem) list.getAdapter().getItem(0)).getTitle()); i++) {
            click(activity, R.id.indicator_shuffle_box);
            click(activity, R.id.indicator_shuffle_box);
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            assertEquals(((AudioItem) list.getAdapter().getItem(i)).getTitle(), drawnTitle(list, i));
        }
    }

    /** Long-presses a row and picks an entry of its context menu. */
    public void contextMenu(ListActivity activity, int position, int entry) {
        activity.getListView().showContextMenuForChild(activity.getListView().getChildAt(position));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
        settle();
    }

    /** Picks an item of a context group the screens never add to the menu; true when handled. */
    public boolean contextGroup(Activity activity, int group, int position) {
        RoboMenuItem item = new RoboMenuItem(position);
        item.setGroupId(group);
        boolean handled = activity.onContextItemSelected(item);
        settle();
        return handled;
    }

    /** The title of an entry of the context menu shown last. */
    public static String contextItemTitle(int entry) {
        return ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(entry).toString();
    }

    /** The actions of the AudioCacheService broadcasts sent so far, without their prefix. */
    public List<String> cacheBroadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            actions.add(intent.getAction().replace("com.galvelio.diniya16.AudioCache.broadcast.", ""));
        }
        return actions;
    }

    /** Serves the text at the path on localhost once release opens (null: at once); the caller stops it. */
    public static HttpServer serve(String path, String type, String text, CountDownLatch release) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext(path, exchange -> {
            try {
                if (release != null) {
                    release.await(10, TimeUnit.SECONDS);
                }
            } catch (InterruptedException e) {
                // answer at once
            }
            byte[] body = text.getBytes(StandardCharsets.ISO_8859_1);
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void deliver(Intent intent) {
        // Only bindService sends START; the binding is already registered.
        if ("com.galvelio.diniya16.audio.action.START".equals(intent.getAction()) || intent.getComponent() == null) {
            return;
        }
        Class<?> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (IntentService.class.isAssignableFrom(cls)) {
            Robolectric.buildIntentService((Class) cls, intent).create().handleIntent().destroy();
        } else {
            service((Class<Service>) cls).onStartCommand(intent, 0, ++startId);
        }
    }

    /** The one instance of a long-lived service, created on first use. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T extends Service> T service(Class<T> cls) {
        return (T) services.computeIfAbsent(cls, c -> (Service) Robolectric.buildService((Class) c).create().get());
    }
}
