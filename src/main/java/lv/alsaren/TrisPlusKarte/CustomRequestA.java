/*
 * Turns a response body into a JSONArray. The shared text helper decodes the bytes in the charset
 * the headers name, and the result is delivered together with a cache entry built from the
 * response headers.
 */
package lv.alsaren.TrisPlusKarte;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/** Request with a JSONArray answer. */
public class CustomRequestA extends CustomRequest<JSONArray> {

    public CustomRequestA(int method, String url, Map<String, String> params,
                          Response.Listener<JSONArray> listener, Response.ErrorListener errorListener,
                          Map<String, String> headers) {
        super(method, url, params, listener, errorListener, headers);
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        try {
            return Response.success(new JSONArray(text(response)), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            // A body that is not a JSON array, or a charset Java does not support, becomes a
            // ParseError, so the error listener is called instead of the response listener.
            return Response.error(new ParseError(e));
        }
    }
}
