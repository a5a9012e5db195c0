/*
 * Callback pair for VolleyRequest: onNetError receives failures and onSuccess receives the parsed
 * reply; VolleyRequest catches any IOException that onSuccess throws.
 */
package com.renrenix.fram.net;

import com.android.volley.VolleyError;

import java.io.IOException;

public interface VolleyRequestListener<T> {

    public void onNetError(VolleyError error);

    public void onSuccess(T response) throws IOException;


}
