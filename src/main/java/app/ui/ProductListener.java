/*
 * Receives a billing store, and separately a bridge callback result.
 */
package app.ui;

import app.config2.WebAppConfig;

public interface ProductListener {
   void onStore(WebAppConfig billingStore);
   void onResult( NativeBridge.BridgeCallback callback );
}
