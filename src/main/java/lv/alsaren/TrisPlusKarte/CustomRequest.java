package lv.alsaren.TrisPlusKarte;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Volley request of the app: params go as a form body on POST, headers as request headers; the
 * subclasses read the answer as a JSONObject, a JSONArray or a String.
 */
abstract class CustomRequest<T> extends Request<T> {
    private Response.Listener<T> listener;
    private Map<String, String> params;
    private Map<String, String> headers;

    CustomRequest(int method, String url, Map<String, String> params, Response.Listener<T> listener,
                  Response.ErrorListener errorListener, Map<String, String> headers) {
        super(method, url, errorListener);
        this.listener = listener;
        this.params = params;
        this.headers = headers;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    /** The answer's text in the charset it names (UTF-8 when none). */
    static String text(NetworkResponse response) throws UnsupportedEncodingException {
        return new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
    }
}
