/*
 * Screens reach this one instance by casting getApplicationContext, so its public fields act as
 * state shared across the whole process. The server roots and credentials are read from string
 * resources in onCreate, which runs before any activity is created. The token, category visibility
 * maps, last position and cached list are plain fields that screens read and write directly. The
 * dialog helpers all go through one private builder.
 */
package lv.alsaren.TrisPlusKarte;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

import lv.alsaren.TrisPlusKarte.model.CategoryItem;

/**
 * Global state shared by all screens (token, server settings, category filter, position) and the
 * common alert, toast and formatting helpers.
 */
public class MainApplication extends Application {

    /**
     * Stays "" until a token is fetched; MainActivity treats "" as having no token.
     */
    public String access_token = "";
    public String api_root, api_root2, api_username, api_password;

    public boolean review_sent = false;

    // category id -> "Y" shown, "N" hidden; categoryVisib2 is the filter screen's snapshot
    public HashMap<Integer, String> categoryVisib = new HashMap<>();
    public HashMap<Integer, String> categoryVisib2 = new HashMap<>();
    public HashMap<Integer, CategoryItem> categoryHashMap = new HashMap<>();
    public boolean without_filter = true;

    public double act_latitude = 0.0;
    public double act_longitude = 0.0;

    public JSONObject allList = new JSONObject();

    @Override
    public void onCreate() {
        super.onCreate();
        // Read only once here. Tests overwrite api_root and api_root2 afterwards, so code must
        // read these fields rather than the resources.
        api_root = getString(R.string.api_root);
        api_root2 = getString(R.string.api_root2);
        api_username = getString(R.string.api_username);
        api_password = getString(R.string.api_password);
    }

    /**
     * Returns "?" followed by key=value pairs joined with "&", each side URL-encoded as UTF-8. For
     * example, a single pair q="a b" gives "?q=a+b", and no pairs give "". Pairs appear in
     * whatever order the key set yields.
     */
    public String getQuery(ContentValues values) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        for (String key : values.keySet()) {
            result.append(result.length() == 0 ? "?" : "&");
            result.append(URLEncoder.encode(key, "UTF-8")).append("=");
            result.append(URLEncoder.encode(values.getAsString(key), "UTF-8"));
        }
        return result.toString();
    }

    /**
     * Looks up a string resource by its name at run time. An unknown name makes getIdentifier
     * return 0, and getString(0) then throws Resources.NotFoundException.
     */
    public String getStr(Context context, String name) {
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Every alert has a single OK button that only dismisses it. The context must be an activity
     * that can show a window, not this application.
     */
    private void alert(Context context, int message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.text_Ok, null)
                .show();
    }

    public void needInternetAlert(Context context) {
        alert(context, R.string.msg_need_internet);
    }

    public void serverConnectionError(Context context) {
        alert(context, R.string.msg_server_connection_error);
    }

    public void reviewSent(Context context) {
        alert(context, R.string.msg_review_sent);
    }

    /**
     * Keeps only the screen-size bits of screenLayout, so large and xlarge screens count as
     * tablets and small and normal ones do not.
     */
    public boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Reformats text in the "yyyy-MM-dd HH:mm:ss" pattern into "dd.MM.yyyy". parse reads from the
     * start of the string, so trailing characters after a valid prefix are ignored.
     */
    public String parseDateToddMMyyyy(String time) {
        try {
            return new SimpleDateFormat("dd.MM.yyyy", Locale.US)
                    .format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time));
        } catch (ParseException | NullPointerException e) {
            // Unparsable or null input is handed back unchanged rather than blanked.
            return time;
        }
    }

    /**
     * Cuts every trailing '.' and ',' but nothing inside the text: "56.9560." gives "56.9560",
     * "1.,," gives "1", and ".," gives "".
     */
    public String removeFromEnd(String text) {
        int end = text.length();
        while (end > 0 && (text.charAt(end - 1) == '.' || text.charAt(end - 1) == ',')) end--;
        return text.substring(0, end);
    }
}
