package com.fentedex.netmaster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcelable;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentedex.netmaster.activity.GuideActivity;
import com.fentedex.netmaster.activity.GuideMiddleActivity;
import com.fentedex.netmaster.activity.MainActivity;
import com.fentedex.netmaster.service.WifiRemoteService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTrafficStats;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;
import standin.StandInServer;
import unnamed.ParcelableTransfer;
import unnamed.StickyEvent;

/**
 * The start command (README, "Start"): does the host's part for the app under Robolectric. It
 * starts the stand-in server, launches the manifest's launcher (SplashActivity) and opens each
 * screen the app starts, acting as a new user where a screen waits for one (the guide's button,
 * leaving the guide's result by back), until MainActivity shows; then it prints the screen's texts
 * and writes a PNG of it (system property "start.png", default target/start.png). Meanwhile it runs
 * the services the app starts and fires the alarms that fall due, as Android does. Its name keeps it
 * out of `mvn test`; run it with `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Test
    public void start() throws Exception {
        List<Activity> screens = new ArrayList<>();
        Activity shown = launch(screens);
        StringBuilder steps = new StringBuilder();
        for (Activity screen : screens) {
            steps.append(steps.length() > 0 ? " -> " : "").append(screen.getClass().getSimpleName());
        }
        System.out.println("Screens: " + steps);
        System.out.println("Shown: " + shown.getClass().getName());
        System.out.println("Texts on screen:");
        for (String text : screenTexts(shown)) {
            System.out.println("  " + text);
        }
        View screen = shown.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        String png = System.getProperty("start.png", "target/start.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen picture: " + png);
    }

    /**
     * Launches the app's launcher activity as the home screen does and follows the screens the app starts until
     * MainActivity is created; each screen is added to screens. Returns MainActivity, or the last
     * screen if the app stops starting screens.
     */
    public static Activity launch(List<Activity> screens) throws Exception {
        if (hosting != RuntimeEnvironment.getApplication()) {
            hosting = RuntimeEnvironment.getApplication();
            services.clear();
            relay = relay != null ? relay : new OneProcessRelay();
        }
        ShadowAlarmManager.setAutoSchedule(true);
        // The home screen's intent for the app: the manifest's MAIN/LAUNCHER activity.
        Context app = RuntimeEnvironment.getApplication();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        while (next != null) {
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(screen, next).setup().get();
            screens.add(activity);
            if (activity instanceof MainActivity) {
                runUntil(() -> false, 2000);
                break;
            }
            if (activity instanceof GuideActivity) {
                // The guide's button shows once its preparation thread has counted to 100.
                View button = activity.findViewById(R.id.speed_button);
                runUntil(() -> button.isShown(), 30000);
                button.performClick();
            } else if (activity instanceof GuideMiddleActivity) {
                // Back asks in a dialog whether to leave the guide's result; confirming opens the
                // main screen.
                activity.onBackPressed();
                Dialog dialog = ShadowDialog.getLatestDialog();
                dialog.findViewById(R.id.ok_button).performClick();
            }
            next = nextActivity(60000);
        }
        return activity;
    }

    /**
     * Runs the main looper in 100 ms steps, giving the app's worker threads real time between
     * steps, until done holds or maxMillis of looper time have passed. After a launch, each step
     * also runs the services started meanwhile and counts the traffic received.
     */
    public static boolean runUntil(BooleanSupplier done, long maxMillis) throws InterruptedException {
        for (long t = 0; t < maxMillis; t += 100) {
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (hosting == RuntimeEnvironment.getApplication()) {
                runStartedServices();
                // the device's received traffic: what came from the servers
                ShadowTrafficStats.setTotalRxBytes((int) StandInServer.sentBytes());
            }
        }
        return done.getAsBoolean();
    }

    /** The app that a launch runs as Android does, and its services running since, by class name. */
    private static Context hosting;
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static OneProcessRelay relay;

    /** The running service of that class, null if the app started none. */
    @SuppressWarnings("unchecked")
    public static <T extends Service> ServiceController<T> service(Class<T> type) {
        return (ServiceController<T>) services.get(type.getName());
    }

    /**
     * The host's part for services: each start the app asked for (an alarm's PendingIntent among
     * them) creates the service once and delivers the intent to its onStartCommand.
     */
    private static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent() == null || !app.getPackageName().equals(intent.getComponent().getPackageName())) {
                continue;
            }
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            try {
                if (service == null) {
                    Class<? extends Service> type = Class.forName(name).asSubclass(Service.class);
                    service = Robolectric.buildService(type, intent).create();
                    services.put(name, service);
                    // A bind to the running service gets its binder; LocalService's to the app's
                    // other process gets the relay that stands in for it here.
                    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type),
                            new ComponentName(app, type), type == WifiRemoteService.class ? relay : service.get().onBind(intent));
                }
                service.withIntent(intent).startCommand(0, services.size());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * The far end of LocalService's bind to WifiRemoteService, the app's other process. Here both
     * processes are this one, on one EventBus, so the relay posts an event sent to the other
     * process only (StickyEvent.postRemote) and drops one its sender also posted on the bus itself
     * (postRemoteAndLoal): that one has reached every subscriber. It makes no connection back, so
     * WifiRemoteService's relay carries nothing either.
     */
    public static final class OneProcessRelay extends ParcelableTransfer.Stub {
        private final Set<Object> postedHere = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

        OneProcessRelay() {
            EventBus.getDefault().register(this);
        }

        /** Each event posted on the bus, other than those bound for the other process. */
        public void onEvent(Object event) {
            if (!(event instanceof StickyEvent)) {
                postedHere.add(event);
            }
        }

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            return this; // LocalService hands over the event itself, as to a binder in its process
        }

        @Override
        public void transact(boolean sticky, Parcelable event) throws RemoteException {
            if (!postedHere.remove(event)) {
                super.transact(sticky, event);
            }
        }
    }

    /**
     * The next activity the app starts, waiting up to maxMillis of looper time; null if none.
     */
    public static Intent nextActivity(long maxMillis) throws InterruptedException {
        Intent[] next = new Intent[1];
        runUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, maxMillis);
        return next[0];
    }

    /**
     * The non-empty texts of the views that are shown and lie on the screen, in layout order.
     */
    public static List<String> screenTexts(Activity activity) {
        return screenTexts(activity.getWindow().getDecorView());
    }

    /**
     * The same for a window the app adds itself (an overlay), given its root view.
     */
    public static List<String> screenTexts(View root) {
        List<String> texts = new ArrayList<>();
        addTexts(root, texts);
        return texts;
    }

    private static void addTexts(View view, List<String> texts) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                addTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
