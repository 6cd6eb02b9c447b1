/*
 * Binds one RuleNode to a click: the activity's content is made fully opaque and the node is
 * processed.
 */
package app.ui;

import android.view.View;

import com.dallania.ui.MultinavActivity;

import app.config2.RuleNode;

public class ItemClickListener implements View.OnClickListener {

	public final MultinavActivity activity;
	public final RuleNode item;

	public ItemClickListener(MultinavActivity activity, RuleNode item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onClick(View view) {
		activity.contentLayout.setAlpha(1f);
		activity.processModule(item);
		// The retry layout is then hidden and its click listener dropped, so it cannot fire again.
		activity.retryLayout.setVisibility( View.GONE );
		activity.retryLayout.setOnClickListener(null);
	}
}
