/*
 * Shows a caption line over the video, polling playback about every 200 ms through its own
 * handler. setViewerPlayer stores the position provider and starts the loop. Each message looks up
 * the current item's caption list in the collection and switches lists when they differ. It then
 * shows the last caption whose time has been reached. stopUpdates ends the loop by removing
 * pending messages.
 */
package app.fragment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import content.model.ItemGroup;
import content.model.ParamList;

@SuppressWarnings("StatementWithEmptyBody")
public class CaptionView extends FrameLayout implements Handler.Callback {
  public interface PositionListener {
  }

  public PositionListener listener;
  public final Handler handler = new Handler(this);
  public TextView textView;
  public ParamList paramList = null;
  public ParamList.Param current;

  /**
   * Captions are assumed sorted by value, so the scan keeps the last one at or before position and
   * stops at the first later one. With values 0, 5000, 9000 and position 6000, the 5000 entry
   * wins. Before the first value, or with no list, no caption is active.
   */
  public void updatePosition(long position) {
    ParamList.Param active = null;
    if (paramList != null) {
      for (ParamList.Param param : paramList.params) {
        if (param.value <= position) {
          active = param;
        }
        else {
          break;
        }
      }
    }

    // Redraws only when the active caption changed, compared with equals.
    if ((current != null && !current.equals(active))
        || (current == null && active != null)) {
      showParam(active);
    }

    current = active;
  }

  @Override
  public boolean handleMessage(Message msg) {
    if (msg.what == 1) {
      CaptionPositionProvider tmp = (CaptionPositionProvider) listener;
      SlideItem item =
          VideoPlayerView.getPlayer(tmp.videoView).getCurrentItem();
      ParamList params = ((ItemGroup) tmp.collection.getItem(item.index)).params;
      if (params == null || params.equals(paramList)) {
        if (params == null && paramList != null) {
          params = null;
          setParams(params, tmp.getPosition());
        }
        else {
          updatePosition(tmp.getPosition());
        }
      }
      else {
        setParams(params, tmp.getPosition());
      }

      // Reschedules itself, so polling goes on until stopUpdates removes the pending message.
      handler.sendMessageDelayed(handler.obtainMessage(1), 200);
    }

    return true;
  }

  public final void showParam(ParamList.Param param) {
    if (param == null) {
      textView.setText("");
      textView.setVisibility(View.INVISIBLE);
    }
    else {
      textView.setText(param.name);
      textView.setVisibility(View.VISIBLE);
    }
  }

  public CaptionView(Context context) {
    super(context);
    textView = new TextView(context);
    textView.setBackgroundColor(0x7F000000);
    textView.setTextSize(20);
    textView.setTextColor(0xFFFFFFFF);
    textView.setGravity(Gravity.CENTER_HORIZONTAL);
    this.addView(textView);
  }

  public void stopUpdates() {
    handler.removeMessages(1);
  }

  public void setParams(ParamList params, long position) {
    paramList = params;
    updatePosition(position);
  }

  public void setViewerPlayer(PositionListener listener) {
    this.listener = listener;
    handler.sendEmptyMessage(1);
  }
}
