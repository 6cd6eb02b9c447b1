/*
 * Shows a full-screen viewer. onCreate keeps the screen on, hides the action bar, applies
 * immersive system UI flags and adds a ViewerFragment to a container built in code. The fragment's
 * callbacks go to a ViewerSessionHandler built with the inherited group session, which is also
 * written into the fragment's arguments. The scope id and UI flags are stored for the static
 * accessors.
 */
package com.dallania.ui.viewer;

import android.support.v7.app.ActionBar;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import app.fragment.ForumLauncher;
import app.fragment.SystemUiListener;
import app.fragment.ViewerFragment;
import app.fragment.ViewerSessionHandler;
import app.ui.ScopedActivity;
import app.config2.Rule;
import content.model.Container;
import content.model.DatedEntry;
import content.model.MediaRef;

import com.norvivel.isnacademy.R;

public class MWCViewerActivity extends ScopedActivity implements ViewerFragment.ViewerListener {
	public ForumLauncher presenter;
	public int scopeId;
	public int systemUiFlags;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		View decorView = getWindow().getDecorView();
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
			actionBar.hide();
		systemUiFlags = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		// The immersive flags exist only from KitKat on, so earlier versions get just the base
		// flags.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			systemUiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		decorView.setSystemUiVisibility(systemUiFlags);

		decorView.setOnSystemUiVisibilityChangeListener(new SystemUiListener(this, decorView));

		// The presenter is created before the fragment is added, so fragment callbacks always have
		// a target.
		presenter = new ViewerSessionHandler(this, this, groupSession);

		LinearLayout view = new LinearLayout(this);
		// A fixed id lets the transaction target this container and lets a restored fragment
		// reattach to it.
		view.setId(R.id.viewerActivityContainer);
		addContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		scopeId = scope.id;

		FragmentManager fragmentManager = getSupportFragmentManager();
		// After recreation the manager already holds the tagged fragment, so adding another would
		// duplicate it.
		if (fragmentManager.findFragmentByTag("viewer") == null) {
			Fragment fragment = new ViewerFragment();
			Bundle arguments = new Bundle();
			arguments.putSerializable("scope", scope);
			groupSession.writeToBundle(arguments);
			fragment.setArguments(arguments);
			fragmentManager.beginTransaction().add(view.getId(), fragment, "viewer").commit();
		}

		// The result is set at creation with the launching intent, so finishing without another
		// setResult returns this code.
		setResult(65536, getIntent());
	}

	public static int getSystemUiFlags(MWCViewerActivity activity) {
		return activity.systemUiFlags;
	}

	public static int getScopeId(MWCViewerActivity activity) {
		return activity.scopeId;
	}

	@Override
	public void onItemLoaded(DatedEntry item, MediaRef document, Container context) {
		presenter.onItemLoaded(item, document, context);
	}

	@Override
	public void onSlideTapped(Rule link, int slideRef) {
		presenter.onSlideTapped(link, slideRef);
	}

	@Override
	public void onFinished() {
		((ViewerSessionHandler)presenter).onFinished();
	}
}
