/*
 * Builds a top bar of rounded buttons in two horizontal groups, one pinned to the left edge and
 * one to the right, inside a full-width RelativeLayout. The constructor always puts the doneLabel
 * button, with code 1, on the left, and addButton adds more buttons to either group. Each button
 * carries an action code that its click listener passes to the listener set with setEvent. That
 * listener must be a ControlActions and must be set before any click.
 */
package app.fragment;

import android.content.Context;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norvivel.isnacademy.R;

import java.util.ArrayList;

import app.util.support.CommonUtils;

@SuppressWarnings("unused")
public class ControlBar extends FrameLayout
{
  interface ControlListener
  {
  }

  public ControlListener listener;

  /**
   * Pairs a button with the action code reported when it is clicked.
   */
  static class ButtonEntry
  {
    public Button button;
    public int action;
  }

  public LinearLayout rightBox;
  public LinearLayout leftBox;
  public ArrayList<ButtonEntry> buttons = new ArrayList<ButtonEntry>();
  /**
   * LEFT_GROUP and DEFAULT_GROUP share the value 1, so the doneLabel button's action code equals
   * the left group number.
   */
  public static int LEFT_GROUP = 1;
  public static int RIGHT_GROUP = 2;
  public static int DEFAULT_GROUP = 1;

  public final ButtonEntry createButton(int name, int code)
  {
    Button button = new Button(getContext());
    button.setText(name);
    button.setTextSize(15);
    button.setMinHeight(0);

    // Sizes are given in dp and converted to pixels for the current display, so buttons look alike
    // across screen densities.
    int smallMargin = CommonUtils.dpToPx(getContext(), 5);
    int cornerradius = CommonUtils.dpToPx(getContext(), 7);
    int buttonheight = CommonUtils.dpToPx(getContext(), 39);

    button.setGravity(Gravity.CENTER);
    int buttonInnerMargin = CommonUtils.dpToPx(getContext(), 7);
    button.setPadding(buttonInnerMargin, 0, buttonInnerMargin, 0);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        LayoutParams.WRAP_CONTENT, buttonheight);

    params.setMargins(smallMargin, 0, 0, 0);
    // The eight radii are the x and y values for each of the four outer corners; with no inset or
    // inner radii, the shape is a solid rounded rectangle.
    float[] rounds = new float[]{cornerradius, cornerradius, cornerradius,
        cornerradius, cornerradius, cornerradius, cornerradius,
        cornerradius};
    RoundRectShape shape = new RoundRectShape(rounds, null, null);
    ButtonBackground background = new ButtonBackground(this, shape);
    button.setLayoutParams(params);
    button.setBackground(background);

    ButtonEntry entry = new ButtonEntry();
    entry.button = button;
    entry.action = code;
    button.setOnClickListener(new ButtonClickListener(this, entry));
    return entry;
  }

  public ControlBar(Context context)
  {
    super(context);
    RelativeLayout.LayoutParams controls = new RelativeLayout.LayoutParams(
        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    RelativeLayout container = new RelativeLayout(getContext());
    container.setLayoutParams(controls);
    this.addView(container);

    leftBox = new LinearLayout(getContext());
    leftBox.setOrientation(LinearLayout.HORIZONTAL);
    rightBox = new LinearLayout(getContext());
    rightBox.setOrientation(LinearLayout.HORIZONTAL);

    RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(
        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    // -1 is RelativeLayout.TRUE, which switches the alignment rule on.
    leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
    leftBox.setLayoutParams(leftParams);

    RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(
        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
    rightBox.setLayoutParams(rightParams);

    ButtonEntry done = createButton(R.string.doneLabel, DEFAULT_GROUP);
    leftBox.addView(done.button);
    container.addView(leftBox);
    container.addView(rightBox);
  }

  public void addButton(int name, int code, int position)
  {
    // Every added button is recorded in buttons, unlike the doneLabel button; a position other
    // than LEFT_GROUP or RIGHT_GROUP records it without placing it in either box.
    ButtonEntry button = createButton(name, code);
    buttons.add(button);

    if (position == LEFT_GROUP)
    {
      leftBox.addView(button.button);
    }
    else if (position == RIGHT_GROUP)
    {
      rightBox.addView(button.button);
    }
  }

  public void setEvent(ControlListener es)
  {
    this.listener = es;
  }
}
