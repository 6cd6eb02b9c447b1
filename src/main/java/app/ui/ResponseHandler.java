/*
 * Listens to a download request made for a rule and reports the outcome to the web module
 * activity. Error notifies the module event and passes the request's error code, and success
 * notifies the module event alone. Start looks up a cached container by the rule's kind and id and
 * hands it to the host according to the rule's value. Bitmap, completion, header, part and
 * progress events are ignored.
 */
package app.ui;

import android.widget.Toast;
import app.config2.Rule;
import app.download.Request;
import app.download.ResultListener;
import app.plist.parse.CacheManager;
import content.model.Container;
import content.model.EntityList;

public class ResponseHandler implements ResultListener {

    public final Rule item;
    public final WebModuleActivity host;

    public ResponseHandler(WebModuleActivity activity, Rule rule) {
        host = activity;
        item = rule;
    }

    @Override
    public void onBitmap(Request request) {
    }

    @Override
    public void onComplete(Request request) {
    }

    @Override
    public void onError(Request request) {
        host.onModuleEvent(item);
        host.onModuleEventAt(item, request.errorCode);
    }

    @Override
    public void onHeaders(Request request) {
    }

    @Override
    public void onPartReceived(Request request) {
    }

    @Override
    public void onProgress(Request request) {
    }

    @Override
    public void onStart(Request request) {
        // A non-zero error code at start is reported with that code and stops there, with no plain
        // module event.
        if(request.errorCode != 0 ) {
            host.onModuleEventAt(item, request.errorCode);
            return;
        }
        EntityList entityList = CacheManager.getInstance().modules.filterByKind(item.ctype);
        try {
            // A lookup or cast that throws shows a short toast and still reports the module event.
            Container container = (Container) entityList.findById(item.conf);
            // Value 1 dispatches the container as scope content, and value 2 reports it as a scope
            // result. Any other value reports nothing at all.
            switch(item.value) {
                case 1:
                    host.dispatchScopeContent(item, container);
                    host.onModuleEvent(item);
                    break;
                case 2:
                    host.onScopeResult(item, container);
                    host.onModuleEvent(item);
                    break;
            }
        } catch(Exception e) {
            Toast.makeText(request.getContext(), "Unable to start correctly", Toast.LENGTH_SHORT).show();
            host.onModuleEvent(item);
        }
    }

    @Override
    public void onSuccess(Request request) {
        host.onModuleEvent(item);
    }
}
