/*
 * Volley POST request whose form fields come from the given map and whose reply body is parsed
 * into a JSONObject for the listener. Any failure to decode or parse is delivered to the error
 * listener as a ParseError.
 */
package alvilin.cllpl.com.myapplication.util;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POSTs the map as form fields and hands the JSON reply to the listener. A relative URL (a
 * BaseServerConfig path) is resolved against the server root.
 */
public class NormalPostRequest extends Request<JSONObject> {
    private final Map<String, String> mMap;
    private final Response.Listener<JSONObject> mListener;

    public NormalPostRequest(String url, Response.Listener<JSONObject> listener,
                             Response.ErrorListener errorListener, Map<String, String> map) {
        super(Method.POST, url.startsWith("http://") || url.startsWith("https://") ? url : ActivityUtil.getServerRoot() + url, errorListener);
        mListener = listener;
        mMap = map;
    }

    @Override
    protected Map<String, String> getParams() {
        return mMap;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, falling back to utf-8 when none is
            // given.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        mListener.onResponse(response);
    }
}
