package lv.alsaren.TrisPlusKarte;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * Volley request with a text answer: params go as a form body on POST, headers as request headers.
 */
public class CustomRequestS extends StringRequest {
    private Map<String, String> params;
    private Map<String, String> headers;

    public CustomRequestS(int method, String url, Map<String, String> params,
                          Response.Listener<String> listener, Response.ErrorListener errorListener,
                          Map<String, String> headers) {
        super(method, url, listener, errorListener);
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
}
