/*
 * The start: plays the device's part for the app here. It starts the stand-in game-box server, points
 * the JVM's HTTP proxy at it, has Robolectric (the host) create the manifest's application and start
 * its launcher activity, answers the first-launch privacy dialog and the storage permission as a user
 * would, lets the app run until the home screen has loaded, then prints the texts the screen shows
 * and writes a screenshot to target/start-screen.png. The app's own classes do the rest.
 */
package standin;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import com.bellebex.gamebox.R;
import com.bellebex.gamebox.ui.HomeActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        try {
            Shadows.shadowOf(RuntimeEnvironment.getApplication())
                    .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            FragmentActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            runUntil(() -> home.getSupportFragmentManager().findFragmentByTag("隐私政策") != null);
            DialogFragment privacy = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("隐私政策");
            if (privacy != null && privacy.getView() != null) {
                System.out.println("== 隐私政策 ==");
                printTexts(privacy.getView());
                privacy.getView().findViewById(R.id.tv_agree).performClick();
            }
            RecyclerView labels = home.findViewById(R.id.rv_home_label);
            runUntil(() -> labels.getAdapter() != null && labels.getAdapter().getItemCount() > 0
                    && ((TextView) home.findViewById(R.id.tv_recommend_name)).length() > 0);
            System.out.println("== " + home.getTitle() + " ==");
            printTexts(home.getWindow().getDecorView());
            screenshot(home, "target/start-screen.png");
        } finally {
            server.stop();
        }
    }

    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private static void screenshot(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + path);
    }
}
