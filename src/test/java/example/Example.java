/*
 * Runs one page call chosen on the command line, then prints everything that came back. That means
 * each callback's ret and err, the latest toast, and each started intent with its extras. Nested
 * intents are indented one level deeper, and Uri extras are read back to count their bytes. If
 * none of these appear, it says nothing came back.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;

/**
 * The example host: calls one page call on a module and prints what came back. Not part of the
 * test run; see the README:
 * mvn -q test -Dtest=Example -Dmodule=CLASS -Dmethod=NAME [-Dparams=JSON] [-Dfeatures=JSON]
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    private Host host;

    @Test
    public void run() throws Exception {
        // System properties pick the module, method, params and feature config; params and
        // features default to {}.
        host = new Host(System.getProperty("features", "{}"));
        host.call(host.module(System.getProperty("module")), System.getProperty("method"),
                System.getProperty("params", "{}"));
        boolean nothing = true;
        for (JSONObject[] result : host.results) {
            System.out.println("callback ret=" + result[0] + " err=" + result[1]);
            nothing = false;
        }
        // Only the latest toast is printed, so earlier toasts from the same call are not shown.
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast " + ShadowToast.getTextOfLatestToast());
            nothing = false;
        }
        // Each getNextStartedActivity removes one intent, so the loop prints them in the order
        // they were started and stops at null.
        for (Intent intent; (intent = shadowOf(host.activity).getNextStartedActivity()) != null; ) {
            System.out.println("started" + describe(intent, "  "));
            nothing = false;
        }
        if (nothing) {
            System.out.println("nothing came back");
        }
    }

    private String describe(Intent intent, String indent) throws Exception {
        StringBuilder text = new StringBuilder(" action=" + intent.getAction() + " component="
                + intent.getComponent() + " type=" + intent.getType());
        Bundle extras = intent.getExtras();
        // getExtras is null for an intent without extras, so an empty key array is used in that
        // case.
        for (String key : extras == null ? new String[0] : extras.keySet().toArray(new String[0])) {
            Object value = extras.get(key);
            text.append('\n').append(indent).append(key).append(" =");
            if (value instanceof Intent) {
                // A chooser carries its target intent as an extra, which is described one level
                // deeper.
                text.append(describe((Intent) value, indent + "  "));
            } else if (value instanceof Uri) {
                // Uri extras are opened through the resolver, so the byte count shows whether the
                // shared image can really be read.
                text.append(' ').append(value).append(" (").append(bytes((Uri) value)).append(" bytes read back)");
            } else {
                text.append(' ').append(value);
            }
        }
        return text.toString();
    }

    private long bytes(Uri uri) throws Exception {
        try (InputStream in = host.activity.getContentResolver().openInputStream(uri)) {
            long count = 0;
            // Each read gets a fresh buffer; only the count n matters, not the bytes.
            for (int n; (n = in.read(new byte[8192])) != -1; ) {
                count += n;
            }
            return count;
        }
    }
}
