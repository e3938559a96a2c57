package com.bellebex.gamebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.bellebex.gamebox.ui.HomeActivity;
import com.bumptech.glide.Glide;
import com.bellebex.gamebox.ui.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Runs the app under Robolectric against a fresh stand-in server, which the JVM's HTTP proxy setting
 * points every http:// request at. Activities are started as the app starts them: the tests follow the
 * intents the app fires.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Granted before each test; tests of the refusal path deny them.
     */
    protected static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    protected StandInServer server;
    protected Application app;
    /**
     * Every activity the test started, destroyed in teardown.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    private final List<Throwable> crashes = new ArrayList<>();
    /**
     * The main thread's handler from before the test, restored in teardown.
     */
    private Thread.UncaughtExceptionHandler deviceHandler;

    @Before
    public void startServer() throws Exception {
        // What would kill the app on a device: an exception handed to the main thread's handler, as RxJava hands its own.
        deviceHandler = Thread.currentThread().getUncaughtExceptionHandler();
        // Records the exception instead of ending the process, so teardown fails the test with it.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        server = StandInServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        app = RuntimeEnvironment.getApplication();
        // utilcode keeps its SharedPreferences across Robolectric's per-test applications.
        SPUtils.getInstance().clear();
        shadowOf(app).grantPermissions(STORAGE);
        // As on a device, the public folders (DCIM, Download) lie in external storage, the FileProvider's
        // root; Robolectric keeps them apart, in new folders each test, while the FileProvider and Glide
        // keep what they resolved and loaded in statics.
        Path storage = RuntimeEnvironment.getTempDirectory().createIfNotExists("storage");
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        // Empties the FileProvider's private static root cache, so roots are resolved against this
        // test's folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Glide.tearDown();
    }

    @After
    public void stopServer() {
        // Destroyed newest first, the reverse of start order, skipping any the test already
        // destroyed.
        for (int i = started.size() - 1; i >= 0; i--) {
            if (!started.get(i).get().isDestroyed()) {
                started.get(i).pause().stop().destroy();
            }
        }
        // Runs work posted during destruction while the server is still up.
        idle();
        server.stop();
        // Restored before the assertion, so a failing test still leaves the original handler in
        // place.
        Thread.currentThread().setUncaughtExceptionHandler(deviceHandler);
        assertTrue("the app crashed: " + crashes, crashes.isEmpty());
    }

    /** Runs the main looper until the condition holds, waiting for the server's answers. */
    protected void idleUntil(String what, BooleanSupplier condition) {
        // At most 250 rounds with 20 ms sleeps between: about 5 s of wall time before it fails.
        for (int i = 0; i < 250; i++) {
            // Runs queued work first, so a condition met after one idle returns without sleeping.
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The sleep lets answers from other threads reach the main looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected <T extends Activity> T launch(Class<T> type) {
        return launch(new Intent(app, type), type);
    }

    protected <T extends Activity> T launch(Intent intent, Class<T> type) {
        // setup() takes the activity through create, start and resume.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        idle();
        return controller.get();
    }

    /** Destroys the activity, as the system does once the user has left it. */
    protected void destroy(Activity activity) {
        for (ActivityController<?> controller : started) {
            if (controller.get() == activity) {
                controller.pause().stop().destroy();
            }
        }
    }

    /** The home screen, past the first-launch privacy dialog. */
    protected HomeActivity launchHome() {
        // Both flags are set, so the first-launch screens do not appear.
        SPUtils.getInstance().put("firstRun", false);
        SPUtils.getInstance().put("First", false);
        HomeActivity home = launch(HomeActivity.class);
        RecyclerView labels = home.findViewById(R.id.rv_home_label);
        // The labels come from the server, so home is ready once the list has items.
        idleUntil("home labels", () -> labels.getAdapter().getItemCount() > 0);
        return home;
    }

    /** The next activity the app started, which must be of this type; the test then starts it. */
    protected <T extends Activity> T follow(Class<T> type) {
        Intent intent = nextIntent(type);
        return launch(intent, type);
    }

    protected Intent nextIntent(Class<? extends Activity> type) {
        // Takes the intent off Robolectric's queue, so each started activity is checked once.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no activity was started, expected " + type.getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Logs in through the login screen with the SMS code the server issued. */
    protected void login(LoginActivity login, String mobile) {
        type(login, R.id.et_phone, mobile);
        click(login, R.id.tv_obtain_v_code);
        // The code is issued asynchronously; wait until the server has one for this mobile.
        idleUntil("sms code", () -> server.codeFor(mobile) != null);
        type(login, R.id.et_v_code, server.codeFor(mobile));
        click(login, R.id.cb_agree);
        click(login, R.id.btn_login);
        // A successful login finishes the screen.
        idleUntil("login", login::isFinishing);
    }

    protected void loginFromScratch(String mobile) {
        login(launch(LoginActivity.class), mobile);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The item view at this adapter position, once the list has laid it out. */
    protected View row(RecyclerView list, int position) {
        idleUntil("row " + position, () -> {
            // An explicit pass, 480 px wide and at most 4000 px tall, makes the list create its
            // rows.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
            // At least 1 px tall, so a list measured at 0 still gets a layout pass.
            list.layout(0, 0, 480, Math.max(list.getMeasuredHeight(), 1));
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static Fragment fragment(FragmentActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
