/*
 * Delivers the response body as plain text, decoded in the charset its headers name, along with a
 * cache entry built from those headers.
 */
package lv.alsaren.TrisPlusKarte;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/** Request with a text answer. */
public class CustomRequestS extends CustomRequest<String> {

    public CustomRequestS(int method, String url, Map<String, String> params,
                          Response.Listener<String> listener, Response.ErrorListener errorListener,
                          Map<String, String> headers) {
        super(method, url, params, listener, errorListener, headers);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            return Response.success(text(response), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }
}
