/*
 * Passes the clicked button's action code to the control bar's listener, which it casts to
 * ControlActions.
 */
package app.fragment;

import android.view.View;

public class ButtonClickListener implements View.OnClickListener
{
  public final ControlBar controls;
  public final ControlBar.ButtonEntry entry;

  public ButtonClickListener(ControlBar owner, ControlBar.ButtonEntry button)
  {
    controls = owner;
    entry = button;
  }

  @Override
  public void onClick(View view)
  {
    ((ControlActions) controls.listener).perform(entry.action);
  }
}
