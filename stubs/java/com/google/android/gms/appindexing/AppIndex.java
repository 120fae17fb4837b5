/*
 * Stand-in for Google's App Indexing API (play-services-appindexing is not served here): an Api
 * that a GoogleApiClient can be built with; its client never connects to anything.
 */
package com.google.android.gms.appindexing;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

import java.lang.reflect.Proxy;

public final class AppIndex {
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("AppIndex.API",
            new Api.AbstractClientBuilder<Api.Client, Api.ApiOptions.NoOptions>() {
                @Override
                public Api.Client buildClient(Context context, Looper looper, ClientSettings settings,
                                              Api.ApiOptions.NoOptions options,
                                              GoogleApiClient.ConnectionCallbacks callbacks,
                                              GoogleApiClient.OnConnectionFailedListener failedListener) {
                    // Every method answers its type's default: never connected, nothing required.
                    return (Api.Client) Proxy.newProxyInstance(AppIndex.class.getClassLoader(),
                            new Class<?>[]{Api.Client.class}, (proxy, method, args) ->
                                    method.getReturnType() == boolean.class ? Boolean.FALSE
                                            : method.getReturnType() == int.class ? 0 : null);
                }
            }, new Api.ClientKey<>());

    private AppIndex() {
    }
}
