/*
 * Generic Volley request that sends its parameters as a UTF-8 JSON body and turns the JSON reply
 * into the given response class. The constructor builds the body once from RequestParams. Volley
 * then calls getHeaders and getBody to send, parseNetworkResponse on a network thread to decode,
 * and deliverResponse or the error listener to report back. Replies are checked through
 * BaseResponse first, so only err_code "0" reaches onSuccess, while other codes and parse failures
 * go to onNetError.
 */
package com.renrenix.fram.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.jalvino.libraries.utils.JsonMapper;
import com.jalvino.libraries.utils.LogUtil;
import com.renrenix.fram.config.AppApplication;
import com.renrenix.fram.events.AccessTokenFailEvent;
import com.renrenix.fram.net.Response.BaseResponse;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class VolleyRequest<T> extends Request<T> {

    private final VolleyRequestListener mListener;
    private static final String PROTOCOL_CHARSET = "utf-8";
    private static final String PROTOCOL_CONTENT_TYPE = String.format(
            "application/json; charset=%s", PROTOCOL_CHARSET);

    private Class<T> mClass;
    private RequestParams parameters;
    private String mRequestBody;

    public VolleyRequest(int method, String url, RequestParams parameters, final VolleyRequestListener<T> listener, Class<T> clazz) {
        // Volley calls this listener both for network failures and for the error responses built
        // in parseNetworkResponse; a null listener makes failures silent.
        super(method, url, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    listener.onNetError(error);
                }
            }
        });
        this.mClass = clazz;
        this.parameters = parameters;
        // Runs before mListener is set; it needs only parameters, which is already assigned.
        generateParams();
        this.mListener = listener;
    }

    private void generateParams() {

        Map<String, Object> params = new HashMap<>();

        if (parameters != null) {
            Map<String, Object> paramMap = parameters.getUrlParams();
            params.putAll(paramMap);
        }
        // Serialises even when parameters is null, so such a request sends the JSON form of an
        // empty map rather than no body.
        mRequestBody = JsonMapper.toJson(params);
        LogUtil.i("http","requestBody = " + mRequestBody);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HttpHeader header = HttpHeader.getInstance(AppApplication.context);
        Map<String, String> headers = header.getHeaderMap();
        return headers;
    }


    /**
     * Returning null leaves out form parameters; the body comes only from the overridden getBody.
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return null;
    }

    @Override
    public byte[] getBody() {
        byte[] body = null;
        try {
            // Encodes with the fixed utf-8 name; if encoding fails the error is logged and a null
            // body is sent.
            body = mRequestBody == null ? null : mRequestBody.getBytes(PROTOCOL_CHARSET);
        } catch (UnsupportedEncodingException uee) {
            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
                    mRequestBody, PROTOCOL_CHARSET);
        }
        return body;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        T data = null;
        Response<T> result = null;
        try {
            String json = new String(
                    response.data, PROTOCOL_CHARSET);
            System.out.println(json);

            // The first parse reads only the shared error fields; if err_code is absent, the
            // equals call throws and the catch reports a ParseError.
            BaseResponse baseRsp = JsonMapper.fromJson(json, BaseResponse.class);
            if (baseRsp.err_code.equals("0")) {
                // A second parse of the same text into the requested class, done only on success
                // code "0".
                data = JsonMapper.fromJson(json, mClass);
            } else {
				//错误单独处理
                if (baseRsp.err_code.equals("20002")) {
                    // Code 20002 posts AccessTokenFailEvent on the default EventBus and blanks the
                    // message, so the listener's error carries an empty string.
                    EventBus.getDefault().post(new AccessTokenFailEvent());
                    baseRsp.err_msg = "";
                }

                result = Response.error(new MessageError(baseRsp.err_msg));
                return result;
            }
            result = Response.success(data,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            e.printStackTrace();
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    @Override
    protected void deliverResponse(T response) {
        // A null parse result or a missing listener drops the response without any callback.
        if (response != null && mListener != null) {
            try {
                mListener.onSuccess(response);

            } catch (IOException e) {
                // An IOException thrown by onSuccess is printed and swallowed, so it never reaches
                // Volley's error path.
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getBodyContentType() {
        return PROTOCOL_CONTENT_TYPE;
    }
}
