/*
 * Stand-in for xUtils 2's BitmapUtils (com.lidroid.xutils), which no registry here serves: a small
 * image loader with the members the app calls. Volley fetches and decodes each picture; the view
 * shows the loading drawable first, then the picture, or the failed drawable.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class BitmapUtils {

    private static RequestQueue queue;
    /** The address each view waits for, so that a recycled row shows only its newest picture. */
    private final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();
    private final List<ImageRequest> paused = new ArrayList<ImageRequest>();
    private boolean pause = false;

    public BitmapUtils(Context context) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
    }

    public <T extends View> void display(T container, String uri, BitmapDisplayConfig config) {
        display(container, uri, config, null);
    }

    public <T extends View> void display(T container, final String uri, final BitmapDisplayConfig config,
                                         BitmapLoadCallBack<T> callBack) {
        final ImageView view = (ImageView) container;
        wanted.put(view, uri);
        if (uri == null || uri.length() == 0) {
            view.setImageDrawable(config.getLoadFailedDrawable());
            return;
        }
        view.setImageDrawable(config.getLoadingDrawable());
        ImageRequest request = new ImageRequest(uri, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                if (uri.equals(wanted.get(view))) {
                    view.setImageBitmap(bitmap);
                }
            }
        }, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (uri.equals(wanted.get(view))) {
                    view.setImageDrawable(config.getLoadFailedDrawable());
                }
            }
        });
        if (pause) {
            paused.add(request);
        } else {
            queue.add(request);
        }
    }

    public void pauseTasks() {
        pause = true;
    }

    public void resumeTasks() {
        pause = false;
        for (ImageRequest request : paused) {
            queue.add(request);
        }
        paused.clear();
    }
}
