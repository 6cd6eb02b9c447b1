/*
 * Runs when Firebase issues a new instance ID token. It reads the token, looks up the current
 * group config and, if one exists, passes the token to PushManager.sendToken together with a
 * WebAppConfig built from that group.
 */
package com.dallania.firebase;

import app.config.PushManager;
import app.config2.GroupConfig;
import app.config2.WebAppConfig;
import app.util.support.CommonUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MWCFirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        GroupConfig config = CommonUtils.findCurrentGroup(getApplicationContext());
        // With no current group, the refreshed token is not sent anywhere.
        if (config != null) {
            WebAppConfig appConfig = new WebAppConfig(config);
            PushManager.sendToken(getApplicationContext(), appConfig, refreshedToken);
        }
    }
}
