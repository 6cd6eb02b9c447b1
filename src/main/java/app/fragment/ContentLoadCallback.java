/*
 * Passes the outcome of a content download to a ViewerFragment through the fragment's static
 * helpers. A request that starts with errorCode 0 gives the fragment a result set. That result is
 * either the cache manager's ordered queue, or the GroupSlot child of the container that the
 * scope's first rule points to. onError chooses between showing a network error and ending the
 * load, and onComplete reports the start to the fragment. The other callbacks do nothing.
 */
package app.fragment;

import app.billing.error.BillingException;
import app.config2.Rule;
import app.download.Request;
import app.download.ResultListener;
import app.plist.parse.CacheManager;
import content.model.Container;
import content.model.GroupSlot;

public class ContentLoadCallback implements ResultListener {

        public final ViewerFragment controller;

        public ContentLoadCallback(ViewerFragment controller) {
            this.controller = controller;
        }

        @Override
        public void onStart(Request r) {
            // Any nonzero errorCode returns here, so no result is set and no helper is called.
            if(r.errorCode!=0)
                return;
            GroupSlot conf;
            // When level is exactly 7, the cache queue becomes the result instead of the
            // resource lookup.
            if(r.level == 7) {
                ViewerFragment.setResults(controller, CacheManager.getInstance().ordered);
            } else {
                Rule mediaConf = ViewerFragment.getScope(controller).getRule(0);
                Container c;
                try {
                    // If the module lookup throws a BillingException, loading is ended through
                    // callOnLoaded and the method returns, so setResults is not reached.
                    c = (Container) CacheManager.getInstance().modules.findById(mediaConf.conf);
                }catch (BillingException e) {
                    ViewerFragment.callOnLoaded(controller);
                    return;
                }
                // Only the container's GroupSlot child is given to the fragment; the cast expects
                // findById to return a Container.
                conf = (GroupSlot) c.findChild(GroupSlot.class);
                ViewerFragment.setResults(controller, conf);
            }

        }

        @Override
        public void onBitmap(Request r) {

        }

        @Override
        public void onSuccess(Request r) {

        }

        @Override
        public void onError(Request r) {
            // Only an errorCode equal to ERROR_NETWORK shows the network error. Any other code
            // just ends loading.
            if(r.errorCode== Request.ERROR_NETWORK) {
                ViewerFragment.callShowNetworkError(controller);
            }else {
                ViewerFragment.callOnLoaded(controller);
            }
        }

        @Override
        public void onHeaders(Request r) {

        }

        @Override
        public void onPartReceived(Request r) {

        }

        @Override
        public void onProgress(Request r) {

        }

        @Override
        public void onComplete(Request r) {
            ViewerFragment.callOnStarted(controller);
        }

    }
