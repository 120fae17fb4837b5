package com.ixrolix.waiter.common;

import android.content.Context;

import com.ixrolix.waiter.AppController;
import com.ixrolix.waiter.util.CommonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Headers sent with every server request. Volley asks for them on its network thread, where a
 * fragment's activity may already be gone, so a null context falls back to the application.
 */
public class BuildParams {

    private final Context context;

    public BuildParams(Context context) {
        this.context = context != null ? context : AppController.getInstance();
    }

    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("appVersion", CommonUtil.getVersionName(context));
        headers.put("appVersionCode", String.valueOf(CommonUtil.getVersionCode(context)));
        return headers;
    }
}
