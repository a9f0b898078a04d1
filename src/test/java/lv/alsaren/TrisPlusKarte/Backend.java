package lv.alsaren.TrisPlusKarte;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.RequestQueue;
import com.squareup.picasso.PicassoProvider;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the backend stand-in of stubs/backend once on a free port and points the app at it. */
public class Backend {
    private static int port;

    public static synchronized String root() throws Exception {
        if (port == 0) {
            final Process server = new ProcessBuilder("python3", "stubs/backend/server.py", "0")
                    .redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
            String line = out.readLine();
            port = Integer.parseInt(line.replace("listening on ", "").trim());
            new Thread(() -> {
                try {
                    while (out.readLine() != null) { }
                } catch (Exception ignored) {
                }
            }).start();
        }
        return "http://127.0.0.1:" + port;
    }

    /** The app as its start leaves it, with both roots at the stand-in. */
    public static MainApplication app() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        MainApplication gl = (MainApplication) RuntimeEnvironment.getApplication();
        gl.api_root = root();
        gl.api_root2 = root();
        return gl;
    }

    /** A token from the stand-in, as IntroActivity gets it. */
    public static MainApplication appWithToken() throws Exception {
        MainApplication gl = app();
        HttpURLConnection c = (HttpURLConnection) new URL(root() + "/api/oauth2/token").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("grant_type=password&username=" + gl.api_username
                + "&password=" + gl.api_password).getBytes("UTF-8"));
        gl.access_token = new org.json.JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"))
                .getString("access_token");
        return gl;
    }

    /** Runs the main looper until the condition holds (Volley answers on its own threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Runs leave (a screen opened and left) while the app's Volley queue holds its requests; they are answered after. */
    public static <T> T answeredAfter(Callable<T> leave) throws Exception {
        RequestQueue queue = VolleySingleton.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue();
        queue.stop();
        try {
            return leave.call();
        } finally {
            queue.start();
        }
    }

    public static String get(String path) throws Exception {
        return new String(new URL(root() + path).openStream().readAllBytes(), "UTF-8");
    }
}
