/*
 * Keeps the app's Firebase registration token current: whenever Firebase reports a token refresh,
 * the new token is read and saved through Preference with this service as the context.
 */
package com.ixrolix.waiter.service;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.ixrolix.waiter.common.Preference;

public class MyAndroidFirebaseInstanceIdService extends FirebaseInstanceIdService {
    private static final String TAG = "MyAndroidFCMIIDService";

    @Override
    public void onTokenRefresh() {

        //Get hold of the registration token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        Preference.setFcmToken(MyAndroidFirebaseInstanceIdService.this, refreshedToken);
    }
}
