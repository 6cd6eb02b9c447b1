/*
 * Completes a group switch that ActivityBridge.changeGroup started. On success it packs the new
 * config into the activity's result intent, finishes the activity and tells the page true. On
 * failure it only tells the page false.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;

import app.config2.GroupConfigCallback;
import app.config2.WebAppConfig;

public class NewConfigCallback implements GroupConfigCallback {
    public final NativeBridge.BridgeCallback resultHolder;
    public final ActivityBridge bridge;

    /**
     * Failure leaves the activity open and reports false.
     */
    @Override
    public void error(){
        resultHolder.result = false;
        resultHolder.run();
    }

    public NewConfigCallback(ActivityBridge bridge, NativeBridge.BridgeCallback resultHolder) {
        this.bridge = bridge;
        this.resultHolder = resultHolder;
    }

    @Override
    public void onSuccess(WebAppConfig config) {
        Intent data = this.bridge.owner.getIntent();
        Bundle configData = new Bundle();

        // The config travels as a Bundle under the "newconfig" extra of the activity's own intent.
        config.writeToBundle(configData);
        data.putExtra("newconfig", configData);

        // The result code 327680 marks a new group config; the group-cleared path in changeGroup
        // uses 262144 instead.
        this.bridge.owner.setResult(327680, data);
        this.bridge.owner.finish();

        // The page is told true only after finish has been requested.
        this.resultHolder.result = true;
        this.resultHolder.run();
    }
}
