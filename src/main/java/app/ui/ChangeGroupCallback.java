/*
 * Finishes a bridge task when a group page fetch started by GroupChangeHandler.changeGroup ends:
 * on success the task runs with true and the new config goes to WebViewFragment.dispatchEvent, and
 * on error it runs with false.
 */
package app.ui;

import app.config2.GroupConfigCallback;
import app.config2.WebAppConfig;

public class ChangeGroupCallback implements GroupConfigCallback {

	public final GroupChangeHandler owner;
	public final NativeBridge.BridgeCallback task;

	public ChangeGroupCallback(GroupChangeHandler owner, NativeBridge.BridgeCallback task) {
		this.owner = owner;
		this.task = task;
	}

	@Override
	public void onSuccess(WebAppConfig config) {
		this.task.result = true;
		this.task.run();
		// The event is dispatched only after the task has run with its result.
		WebViewFragment.dispatchEvent(this.owner.host, config);
	}

	@Override
	public void error() {
		this.task.result = false;
		this.task.run();
	}

}
