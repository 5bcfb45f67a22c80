package co.normelia.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.normelia.android.utils.HostSelectionInterceptor;
import co.normelia.standin.ApiServer;
import co.normelia.standin.PusherServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: starts the API and Pusher stand-ins on loopback, starts the app
 * under Robolectric from the launcher activity of the manifest, and prints what the screen shows.
 * Not a test (surefire runs it only when named): {@code mvn -q test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ApiServer api = new ApiServer().start();
        PusherServer pusher = new PusherServer().start();
        api.setEventPublisher(pusher);
        System.setProperty(HostSelectionInterceptor.API_URL_PROPERTY, api.baseUrl());
        System.setProperty(NormeLiaApplication.PUSHER_URL_PROPERTY, "ws://127.0.0.1:" + pusher.port());
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
            ResolveInfo launcher = context.getPackageManager().resolveActivity(main, 0);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> launcherClass = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
            Activity activity = Robolectric.buildActivity(launcherClass, main).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== " + launcherClass.getSimpleName() + " (API stand-in at " + api.baseUrl() + ") ==");
            print(activity.getWindow().getDecorView(), "");
        } finally {
            System.clearProperty(HostSelectionInterceptor.API_URL_PROPERTY);
            System.clearProperty(NormeLiaApplication.PUSHER_URL_PROPERTY);
            pusher.stop();
            api.stop();
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
