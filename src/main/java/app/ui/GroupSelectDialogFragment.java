/*
 * Dialog fragment that shows a WebViewFragment for choosing a group, below a thin bar with a close
 * button. onCreateView builds a vertical layout of the bar and a container with id
 * groupActivityContainer2. onActivityCreated fills that container with the content fragment, and
 * onCreateDialog wraps everything in a PopupDialog without a title. When onStore is called, the
 * session is passed to the activity and the dialog dismisses itself. QR results from onResult are
 * passed on in the same way, but the dialog stays open.
 */
package app.ui;

import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.DialogFragment;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import app.config2.AppConfig;
import app.config2.WebAppConfig;
import app.util.support.CommonUtils;

import com.norvivel.isnacademy.R;

/**
 * Dialog holding the group selection page; ProductListener calls are relayed to getActivity(), which must
 * implement ProductListener or the casts throw ClassCastException.
 */
public class GroupSelectDialogFragment extends DialogFragment implements ProductListener {

  /**
   * Root view returned by onCreateView; it is built anew each time the view is created.
   */
  public LinearLayout contentLayout;

  // Adds the group selection content fragment unless it is already present
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    FragmentManager fragmentManager = getChildFragmentManager();
    FragmentTransaction ft = fragmentManager.beginTransaction();

    // After recreation the child fragment manager restores the earlier fragment itself, so adding
    // only when none is found avoids two stacked content fragments.
    if (fragmentManager.findFragmentById(R.id.groupActivityContainer2) == null) {
      WebViewFragment contentFragment = new WebViewFragment();

      ft.add(R.id.groupActivityContainer2, contentFragment, "groupselect");
      ft.commit();
    }
  }

  @Override
  public void onStore(WebAppConfig session) {
    ((ProductListener) getActivity()).onStore(session);
    // The activity receives the session first; only then does the dialog close.
    dismiss();
  }

  // Builds the dialog content: a close bar on top of the fragment container
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentLayout = new LinearLayout(getActivity());
    contentLayout.setOrientation(LinearLayout.VERTICAL);

    LinearLayout layout = new LinearLayout(getActivity());
    layout.setId(R.id.groupActivityContainer2);
    layout.setBackgroundColor(Color.BLACK);

    LinearLayout bar = new LinearLayout(getActivity());
    // The bar's height is 48dp converted to pixels, and its right gravity puts the close button at
    // the right end.
    bar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(getActivity(), 48)));
    bar.setOrientation(LinearLayout.HORIZONTAL);
    bar.setGravity(Gravity.RIGHT);

    Button close = new Button(getActivity());
    close.setOnClickListener(new DismissListener(this));
    close.setText(" ✕ ");
    close.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
    close.setPadding(0, 0, 0, 0);
    // The close glyph is white when screenMode is not a light color and black when it is, so it
    // contrasts with the bar, which is painted in that same color.
    close.setTextColor(CommonUtils.isLightColor(AppConfig.getInstance(getActivity()).screenMode) == false ? Color.WHITE : Color.BLACK);
    close.setBackgroundColor(Color.TRANSPARENT);
    close.setGravity(Gravity.CENTER);

    LinearLayout.LayoutParams params_close = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
    close.setLayoutParams(params_close);
    bar.addView(close);

    bar.setBackgroundColor(AppConfig.getInstance(getActivity()).screenMode);
    contentLayout.addView(bar);
    contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

    LinearLayout.LayoutParams containerLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    // With height MATCH_PARENT and weight 1, the container takes all the height the 48dp bar
    // leaves.
    containerLayout.weight = 1.f;
    layout.setLayoutParams(containerLayout);

    contentLayout.addView(layout);

    DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
    // The screen's pixel size goes through CommonUtils.dimenToPx; 10 is then subtracted and the
    // result goes through dpToPx to give the content's minimum height and width.
    int minheight = CommonUtils.dimenToPx(getActivity(), dm.heightPixels);
    int minwidth = CommonUtils.dimenToPx(getActivity(), dm.widthPixels);

    contentLayout.setMinimumHeight(CommonUtils.dpToPx(getActivity(), minheight - 10));
    contentLayout.setMinimumWidth(CommonUtils.dpToPx(getActivity(), minwidth - 10));
    return contentLayout;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
  }

  @Override
  public void onResult(NativeBridge.BridgeCallback task) {
    ((ProductListener) getActivity()).onResult(task);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    Dialog dialog = new PopupDialog(this, getActivity());
    // The title feature is requested right after construction because requestWindowFeature must
    // run before the dialog gets its content.
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    return dialog;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

}
