/*
 * Ultra-ptr's classic refresh header, offered under this package with its context constructor.
 */
package com.jalvino.libraries.refresh;

import android.content.Context;

public class PtrClassicDefaultHeader extends in.srain.cube.views.ptr.PtrClassicDefaultHeader {

    public PtrClassicDefaultHeader(Context context) {
        super(context);
    }
}
