/*
 * Static helpers that send app HTTP calls through one lazily created Volley RequestQueue and
 * display images through a shared xUtils BitmapUtils. get and post wrap the URL, optional form
 * parameters, listener and result class in a VolleyRequest. addRequest then tags that request,
 * disables caching, sets a long no-retry timeout and queues it. Tags let cancelAll drop pending
 * requests in groups, and showErrorToast turns a Volley error type into a short Chinese message.
 */
package com.renrenix.fram.net;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.renrenix.fram.R;
import com.renrenix.fram.config.AppApplication;
import com.renrenix.fram.util.ViewUtil;

public class HttpUtil {

    private static final String TAG="httpUtil";
    private static final boolean SHOULD_CACHE = false;//是否使用缓存

    public static RequestQueue mRequestQueue;
    private static BitmapUtils bitmapUtils;
    private static BitmapDisplayConfig config;

    public static void addRequest(final Request<?> request, final Object tag) {
        // A null tag leaves the request untagged, so cancelAll can never reach it.
        if (tag != null) {
            request.setTag(tag);
        }
        // Built on first use from the application context, then reused by every later call.
        if (mRequestQueue==null)
            mRequestQueue= Volley.newRequestQueue(AppApplication.context);
        // SHOULD_CACHE is false, so Volley's response cache is bypassed.
        request.setShouldCache(SHOULD_CACHE);
        //设置超时，不重试
        request.setRetryPolicy(new DefaultRetryPolicy(500000,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(request);
    }

    public static void cancelAll(Object tag) {
        // Does nothing for a null tag or before any request has created the queue.
        if (tag!=null&&mRequestQueue!=null){
            mRequestQueue.cancelAll(tag);
        }
    }

    public static void get(final String url, final VolleyRequestListener volleyRequestListener
            , final Class resultClass, final Object tag) {
        // A GET sends no form parameters, hence null.
        final VolleyRequest volleyRequest = new VolleyRequest(Request.Method.GET, url, null
                , volleyRequestListener, resultClass);
        addRequest(volleyRequest,tag);
    }

    public static void post(final String url, final RequestParams requestParams, final VolleyRequestListener volleyRequestListener
            , final Class resultClass,final Object tag) {
        final VolleyRequest volleyRequest = new VolleyRequest(Request.Method.POST, url, requestParams
                , volleyRequestListener, resultClass);
        addRequest(volleyRequest,tag);
    }

    /**
     * 显示请求错误
     */
    public static void showErrorToast(final VolleyError volleyError) {
        String message = "";
        // A MessageError shows its own mMessage text instead of a fixed one.
        if (volleyError instanceof MessageError) {
            message = ((MessageError) volleyError).mMessage;
        } else if (volleyError instanceof TimeoutError) {
            message = "操作超时！";
        } else if (volleyError instanceof ServerError) {
            message = "服务器异常！";
        } else if (volleyError instanceof NoConnectionError) {
            message = "无法连接到服务器！";
        }else if (volleyError instanceof NetworkError){
            message = "网络异常！";
        } else if (volleyError instanceof BusyError){
            message = "服务器忙！";
        } else {
            message = "操作失败！";
        }
        // Every fixed branch sets non-empty text, so the toast is skipped only when a MessageError
        // carries null or empty mMessage.
        if (message!=null&&!"".equals(message))
            ViewUtil.showToast(message);
    }

    public static ImageLoader getImageLoader(){
        return mImageLoader;
    }
    private static ImageLoader mImageLoader;

    public static void LoaderImage(String url, ImageView imageView){
        // Created once from the application context and shared by every loader method.
        if (bitmapUtils == null){
            bitmapUtils = new BitmapUtils(AppApplication.getContext());
        }
        // One placeholder drawable serves as both the loading and the failure image; config is
        // rebuilt on each call and kept in the shared static field.
        Drawable drawable = AppApplication.getContext().getResources().getDrawable(R.mipmap.place_holder_big);
        config = new BitmapDisplayConfig();
        config.setLoadFailedDrawable(drawable);
        config.setLoadingDrawable(drawable);

        bitmapUtils.display(imageView, url, config);
    }

    public static void LoaderImage(String url, ImageView imageView, int bigImageRes){
        if (bitmapUtils == null){
            bitmapUtils = new BitmapUtils(AppApplication.getContext());
        }
        // Same as the two-argument loader but with a caller-chosen drawable resource as
        // placeholder.
        Drawable drawable = AppApplication.getContext().getResources().getDrawable(bigImageRes);
        config = new BitmapDisplayConfig();
        config.setLoadFailedDrawable(drawable);
        config.setLoadingDrawable(drawable);

        bitmapUtils.display(imageView, url, config);
    }

    public static BitmapUtils getBitmapUtils(){
        // Returns the shared instance, creating it on first call so callers can use BitmapUtils
        // directly.
        if (bitmapUtils == null){
            Drawable drawable = AppApplication.getContext().getResources().getDrawable(R.mipmap.place_holder_big);
            config = new BitmapDisplayConfig();
            config.setLoadFailedDrawable(drawable);
            config.setLoadingDrawable(drawable);
            bitmapUtils = new BitmapUtils(AppApplication.getContext());
        }
        return bitmapUtils;
    }

    public static void LoaderImageCallBack(String url, ImageView imageView, BitmapLoadCallBack<ImageView> callBack){
        if (bitmapUtils == null){
            bitmapUtils = new BitmapUtils(AppApplication.getContext());
        }
        Drawable drawable = AppApplication.getContext().getResources().getDrawable(R.mipmap.place_holder_big);
        config = new BitmapDisplayConfig();
        config.setLoadFailedDrawable(drawable);
        config.setLoadingDrawable(drawable);
        // Same setup as LoaderImage, but callBack receives the load outcome.
        bitmapUtils.display(imageView, url,config, callBack);
    }

}
