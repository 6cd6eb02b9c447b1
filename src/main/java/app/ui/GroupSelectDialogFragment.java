package app.ui;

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
 * Dialog holding the group selection page; ActivityCallback calls are relayed to e(), which must
 * implement ActivityCallback or the casts throw ClassCastException.
 */
public class GroupSelectDialogFragment extends a.b.g.a.h implements ActivityCallback {

  public LinearLayout contentLayout;

  // Adds the group selection content fragment unless it is already present
  @Override
  public void a(Bundle savedInstanceState) {
    super.a(savedInstanceState);

    a.b.g.a.q fragmentManager = h();
    a.b.g.a.D ft = fragmentManager.a();

    // Adding only when nothing occupies the container keeps a repeated call from stacking a second
    // WebViewFragment.
    if (fragmentManager.a(R.id.groupActivityContainer2) == null) {
      WebViewFragment contentFragment = new WebViewFragment();

      ((a.b.g.a.c) ft).a(R.id.groupActivityContainer2, contentFragment, "groupselect", 1);
      ft.a();
    }
  }

  @Override
  public void onGroupSelected(WebAppConfig session) {
    ((ActivityCallback) e()).onGroupSelected(session);
    d(false);
  }

  // Builds the dialog content: a close bar on top of the fragment container
  @Override
  public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    e();

    contentLayout = new LinearLayout(e());
    contentLayout.setOrientation(LinearLayout.VERTICAL);

    LinearLayout layout = new LinearLayout(e());
    // This id must match the container the content fragment is added to.
    layout.setId(R.id.groupActivityContainer2);
    layout.setBackgroundColor(Color.BLACK);

    LinearLayout bar = new LinearLayout(e());
    bar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(e(), 48)));
    bar.setOrientation(LinearLayout.HORIZONTAL);
    bar.setGravity(Gravity.RIGHT);

    Button close = new Button(e());
    close.setOnClickListener(new DismissListener(this));
    close.setText(" ✕ ");
    close.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
    close.setPadding(0, 0, 0, 0);
    // The text is white on a dark screenMode and black on a light one, because the bar below uses
    // screenMode as its background.
    close.setTextColor(CommonUtils.isLightColor(AppConfig.getInstance(e()).screenMode) == false ? Color.WHITE : Color.BLACK);
    close.setBackgroundColor(Color.TRANSPARENT);
    close.setGravity(Gravity.CENTER);

    LinearLayout.LayoutParams params_close = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
    close.setLayoutParams(params_close);
    bar.addView(close);

    bar.setBackgroundColor(AppConfig.getInstance(e()).screenMode);
    contentLayout.addView(bar);
    contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

    LinearLayout.LayoutParams containerLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    // Weight 1 lets the container take the height left below the 48 dp bar.
    containerLayout.weight = 1.f;
    layout.setLayoutParams(containerLayout);

    contentLayout.addView(layout);

    DisplayMetrics dm = e().getResources().getDisplayMetrics();
    // The minimum size comes from the screen size in pixels, with 10 taken off before the dpToPx
    // conversion.
    int minheight = CommonUtils.dimenToPx(e(), dm.heightPixels);
    int minwidth = CommonUtils.dimenToPx(e(), dm.widthPixels);

    contentLayout.setMinimumHeight(CommonUtils.dpToPx(e(), minheight - 10));
    contentLayout.setMinimumWidth(CommonUtils.dpToPx(e(), minwidth - 10));
    return contentLayout;
  }

  @Override
  public void a(View view, Bundle savedInstanceState) {
  }

  @Override
  public void scanQRCode(NativeBridge.ResultCallback task) {
    ((ActivityCallback) e()).scanQRCode(task);
  }

  @Override
  public Dialog h(Bundle savedInstanceState) {

    // The no-title feature is requested before any content is set, which requestWindowFeature
    // requires.
    Dialog dialog = new PopupDialog(this, e());
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    return dialog;
  }

  @Override
  public void x() {
    super.x();
  }

}
