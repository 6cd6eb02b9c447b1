/*
 * Web host for a WebViewFragment that answers two bridge calls. changeGroup fails the task at once
 * for id 0 and otherwise fetches the group page, letting ChangeGroupCallback finish the task.
 * scanQRCode hands the task to the hosting activity, which must implement ProductListener.
 */
package app.ui;

import android.content.Context;

import app.util.support.CommonUtils;

public class GroupChangeHandler extends WebHost {

  public final WebViewFragment host;

  public GroupChangeHandler(WebViewFragment owner, Context context) {
    super(context);
    this.host = owner;
  }

  @Override
  public NativeBridge.BridgeResult changeGroup(NativeBridge.BridgeCallback task, Long arg) {
    // arg is unboxed for this comparison, so a null id throws NullPointerException, while 0 fails
    // the task without a fetch.
    if (arg == 0) {
      task.result = false;
      task.run();
    } else {
      CommonUtils.fetchGroupPage(context.getApplicationContext(), arg.intValue(), new ChangeGroupCallback(this, task));
    }
    // noResult is returned because the real answer arrives later, when the task is run.
    return NativeBridge.noResult;
  }

  @Override
  public NativeBridge.BridgeResult scanQRCode(NativeBridge.BridgeCallback task) {
    ((ProductListener) host.getActivity()).onResult(task);
    return NativeBridge.noResult;
  }

}
