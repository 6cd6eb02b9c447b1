/*
 * Answers viewer callbacks for the viewer activity: the doneLabel action finishes it. A selection
 * builds a Rule from the scope id and the entry, video and item entity ids, then returns it as
 * "scope_info" in the activity's own intent with result code 65537 and finishes.
 */
package app.fragment;

import android.app.Activity;
import android.content.Intent;

import com.dallania.ui.viewer.MWCViewerActivity;

import app.config2.Rule;
import app.config2.WebAppConfig;
import content.model.Container;
import content.model.DatedEntry;
import content.model.MediaRef;

public class ViewerSessionHandler extends ForumLauncher
{
  public final MWCViewerActivity activity;

  @Override
  public void onFinished()
  {
    activity.finish();
  }

  @Override
  public void onSelectionRequested(DatedEntry entry, MediaRef video, Container item)
  {
    Rule rule = new Rule(MWCViewerActivity.getScopeId(activity), entry.entityId, 1,
        video.entityId, item.entityId);
    Intent intent = activity.getIntent();
    intent.putExtra("scope_info", rule);
    activity.setResult(65537, intent);
    activity.finish();
  }

  /**
   * viewer is kept for finishing and results; host goes only to ForumLauncher.
   */
  public ViewerSessionHandler(MWCViewerActivity viewer, Activity host, WebAppConfig config)
  {
    super(host, config);
    activity = viewer;
  }
}
