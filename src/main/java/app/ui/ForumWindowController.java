/*
 * Answers bridge calls from the forum web page by acting on the fragment's hosting activity, which
 * must implement ForumWindowListener. A group change reports its result through the bridge
 * callback, either at once or when the group page fetch completes, while changeGroup itself always
 * returns noResult.
 */
package app.ui;

import android.content.Context;

import app.config2.WebAppConfig;
import app.util.support.CommonUtils;

public class ForumWindowController extends WebHost {
    public final ForumFragment fragment;
    @Override
    public NativeBridge.BridgeResult changeGroup(final NativeBridge.BridgeCallback callback, Long groupId) {
        // When group selection is turned off, the callback gets false at once and nothing else
        // changes.
        if(!fragment.settings.groupSelectEnabled) {
            callback.result=false;
            callback.run();
            return NativeBridge.noResult;
        }
        // groupId is unboxed here, so it must not be null. A non-zero id is fetched asynchronously
        // and RegionLoadCallback completes the callback. An id of 0 clears the current group and
        // reports true at once.
        if(groupId!=0) {
            CommonUtils.fetchGroupPage(context, groupId.intValue(), new RegionLoadCallback(this, callback));
        } else {
            CommonUtils.clearCurrentGroup(context);
            ForumWindowListener prev= (ForumWindowListener) fragment.getActivity();
            if(prev!=null) prev.showContent();
            callback.result=true;
            callback.run();
        }
        return NativeBridge.noResult;
    }

    public ForumWindowController(ForumFragment forumWindow, Context context, WebAppConfig session) {
        super(context, session);
        this.fragment=forumWindow;
    }

    @Override
    public void closeWindow(NativeBridge.BridgeCallback callback) {
        // getActivity returns null once the fragment is detached, and in that case the call is
        // skipped.
        ForumWindowListener prev= (ForumWindowListener) fragment.getActivity();
        if(prev!=null) prev.dismiss();
    }

    @Override
    public void openWindowURL(NativeBridge.BridgeCallback callback, String url) {
        ForumWindowListener prev= (ForumWindowListener) fragment.getActivity();
        if(prev!=null) prev.openUrl(url);
    }
}
