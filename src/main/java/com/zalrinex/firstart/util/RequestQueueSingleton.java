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
    private final Context mAppContext;
    private final RequestQueue mRequestQueue;

    private RequestQueueSingleton(Context appContext) {
        mAppContext = appContext;
        mRequestQueue = Volley.newRequestQueue(appContext);
    }

    public static synchronized RequestQueueSingleton getInstance(Context ctx) {
        Context appContext = ctx.getApplicationContext();
        // 一个新的 Application (如每个 Robolectric 测试) 用自己的队列
        if (mInstance == null || mInstance.mAppContext != appContext) {
            if (mInstance != null) {
                mInstance.mRequestQueue.stop();
            }
            mInstance = new RequestQueueSingleton(appContext);
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        mRequestQueue.add(req);
    }
}
