/*
 * Volley error carrying caller-supplied text in public field mMessage.
 */
package com.renrenix.fram.net;

import com.android.volley.VolleyError;

public class MessageError extends VolleyError {
    public String mMessage;
    public MessageError(String message){
        mMessage = message;
    }
}
