package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.MediaProvider;

/**
 * Plays the host engine's part under Robolectric: an Activity with storage permission granted, the
 * media provider, and a web view with the app's feature config; it calls a module's jsmethod_ and
 * collects each callback's ret and err.
 */
public class Host {
    /**
     * Built and set up at field initialisation, before the constructor body runs.
     */
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Callbacks may arrive on task threads while the test thread reads the list.
     */
    public final List<JSONObject[]> results = new CopyOnWriteArrayList<>();
    private final UZWebView webView;

    public Host(String features) throws Exception {
        // Granted up front; tests that need a denial revoke it themselves.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // insertImage writes through this provider under the authority "media".
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // each AsyncTask on a thread of its own, so that call() sees when it is done
        ShadowPausedAsyncTask.overrideExecutor(task -> new Thread(task).start());
        webView = new UZWebView(activity, new JSONObject(features));
    }

    public UZModule module(String className) throws Exception {
        return (UZModule) Class.forName(className).getConstructor(UZWebView.class).newInstance(webView);
    }

    /**
     * Calls jsmethod_NAME with the JSON params, then lets the module's threads and the main looper
     * finish: threads started since are done or waiting, and the looper has nothing left to run.
     */
    public void call(UZModule module, String method, String params) throws Exception {
        // Threads alive before the call are never waited on.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        UZModuleContext context = new UZModuleContext(new JSONObject(params), webView,
                (ret, err, delete) -> results.add(new JSONObject[]{ret, err}));
        module.getClass().getMethod("jsmethod_" + method, UZModuleContext.class).invoke(module, context);
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Polls every 10 ms for up to 20 s; idle() runs what tasks posted to the main looper.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            main.idle();
            // Done when no new thread is RUNNABLE or BLOCKED and the looper is idle; new threads
            // that are waiting count as done.
            if (!busy(before) && main.isIdle()) {
                return;
            }
        }
        throw new AssertionError("the module's threads did not finish");
    }

    private static boolean busy(Set<Thread> before) {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            Thread.State state = thread.getState();
            if (!before.contains(thread) && (state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED)) {
                return true;
            }
        }
        return false;
    }
}
