// Stand-in for play-services-appindexing's AppIndex (com.google.android.gms.appindexing): an API that can be added to a GoogleApiClient and does nothing.
package com.google.android.gms.appindexing;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

import java.lang.reflect.Proxy;

/**
 * App indexing is Google's service and can't be had here. The client built for API never
 * connects: every call on it is answered with false, 0 or null.
 */
public final class AppIndex {

    private static final Api.ClientKey<Api.Client> CLIENT_KEY = new Api.ClientKey<>();

    private static final Api.AbstractClientBuilder<Api.Client, Api.ApiOptions.NoOptions> CLIENT_BUILDER =
            new Api.AbstractClientBuilder<Api.Client, Api.ApiOptions.NoOptions>() {
                @Override
                public Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings,
                                              Api.ApiOptions.NoOptions options,
                                              GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                                              GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener) {
                    // A proxy, so the client fits whichever Api.Client methods this Play services
                    // version declares.
                    return (Api.Client) Proxy.newProxyInstance(Api.Client.class.getClassLoader(),
                            new Class<?>[]{Api.Client.class},
                            (proxy, method, args) -> {
                                Class<?> type = method.getReturnType();
                                if (method.getName().equals("equals")) {
                                    return proxy == args[0];
                                } else if (method.getName().equals("hashCode")) {
                                    return System.identityHashCode(proxy);
                                } else if (method.getName().equals("toString")) {
                                    return "AppIndex client";
                                } else if (type == boolean.class) {
                                    return false;
                                } else if (type == int.class) {
                                    return 0;
                                } else if (type == long.class) {
                                    return 0L;
                                }
                                return null;
                            });
                }
            };

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("AppIndex.API", CLIENT_BUILDER, CLIENT_KEY);

    private AppIndex() {
    }
}
