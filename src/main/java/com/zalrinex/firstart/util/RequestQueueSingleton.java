/*
 * Lazily creates one Volley queue for the process and lets callers add requests to it.
 */
package com.zalrinex.firstart.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 全局唯一的 Volley 请求队列, 建在 Application 的 Context 上
 */
public class RequestQueueSingleton {

    private static RequestQueueSingleton mInstance;
    private final RequestQueue mRequestQueue;

    private RequestQueueSingleton(Context ctx) {
        // Using the application context keeps the long-lived queue from holding an Activity.
        mRequestQueue = Volley.newRequestQueue(ctx.getApplicationContext());
    }

    /**
     * synchronized prevents two instances, and ctx is used only on the first call.
     */
    public static synchronized RequestQueueSingleton getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new RequestQueueSingleton(ctx);
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        mRequestQueue.add(req);
    }
}
