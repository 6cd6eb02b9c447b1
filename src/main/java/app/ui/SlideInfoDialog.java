/*
 * Dialog that shows a media session's label as a title and, when the session has an item id and a
 * cached reference, that reference's title and URI, with Show and Cancel buttons beneath. The
 * views are built in the constructor: a dark root holding a header row, a weighted content column
 * and a button row. The activity's system UI flags are captured when the dialog is built and
 * written back whenever it is dismissed, so any change made to them while it is open is undone.
 * showSelected hands the entry and session to the listener's launcher and then dismisses.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvivel.isnacademy.R;

import app.fragment.ForumPickerCallback;
import app.util.support.CommonUtils;
import content.model.DatedEntry;
import content.model.MediaRef;
import content.model.Reference;

public class SlideInfoDialog extends Dialog implements DialogInterface.OnDismissListener{

    // Class definitions
    public interface SlideInfoListener {
        void onDismiss(SlideInfoDialog d);
    }

    // Local fields
    public SlideInfoListener listener;
    public TextView titleView;
    public TextView messageView;
    public LinearLayout header;
    public LinearLayout contentLayout;
    public LinearLayout root;
    public LinearLayout buttonRow;
    public Button showButton;
    public DatedEntry item;
    public MediaRef session;
    public Activity activity;

    /**
     * Starts as SYSTEM_UI_FLAG_VISIBLE but is overwritten in the constructor with the activity's
     * current flags.
     */
    public int savedUiVisibility= View.SYSTEM_UI_FLAG_VISIBLE;

    public SlideInfoDialog(Activity activity, DatedEntry item, MediaRef session, SlideInfoListener listener) {
        super(activity);

        this.listener = listener;
        this.item = item;
        this.session = session;
        this.activity = activity;
        // 20dp in pixels, used for the content margins on all sides and the button row's side and
        // bottom margins.
        final int padding = CommonUtils.dpToPx(activity,20);

        // Window features must be requested before content is added, so this comes before
        // addContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog listens to itself, so onDismiss runs for every way it closes, whether through
        // dismiss(), back or a touch outside.
        setOnDismissListener(this);

        root = new LinearLayout(activity);
        root.setBackgroundColor(Color.DKGRAY);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        addContentView(root, rootParams);

        header = new LinearLayout(activity);
        header.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams headerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        header.setLayoutParams(headerLayoutParams);

        contentLayout = new LinearLayout(activity);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Weight 1 gives the content column the height left after the header and button row,
        // keeping the buttons at the bottom.
        contentLayoutParams.weight = 1;
        contentLayoutParams.setMargins(padding, padding, padding, padding);
        contentLayout.setLayoutParams(contentLayoutParams);

        buttonRow = new LinearLayout(activity);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams buttonRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonRowParams.setMargins(padding, 0, padding, padding);
        buttonRow.setLayoutParams(buttonRowParams);

       // Adding order sets the vertical order: header, content, then buttons.
       root.addView(header);
        root.addView(contentLayout);
        root.addView(buttonRow);

        titleView = new TextView(activity);
        titleView.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleView.setLayoutParams(titleLayoutParams);
        titleView.setTextSize(20);
        contentLayout.addView(titleView);


        messageView = new TextView(activity);
        LinearLayout.LayoutParams messageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        messageView.setLayoutParams(messageLayoutParams);
        messageView.setTextSize(15);
        messageView.setTextColor(Color.WHITE);
        contentLayout.addView(messageView);


        showButton = new Button(activity);
        showButton.setText(R.string.slideinfo_show);
        // styleButton replaces the button's layout params, so it must run before addView and
        // before the params are read below.
        styleButton(showButton);
        showButton.setOnClickListener(new ShowButtonClickListener(SlideInfoDialog.this));
        buttonRow.addView(showButton);

        Button hideButton = new Button(activity);
        styleButton(hideButton);
        hideButton.setText(R.string.slideinfo_cancel);
        // The cast holds because styleButton set LinearLayout params; the 20dp left margin
        // replaces its 7dp one to space Cancel from Show.
        LinearLayout.LayoutParams hideButtonLayoutParams = (LinearLayout.LayoutParams)hideButton.getLayoutParams();
        hideButtonLayoutParams.setMargins(CommonUtils.dpToPx(activity,20), 0, 0, 0);
        hideButton.setOnClickListener(new HideButtonClickListener(SlideInfoDialog.this));
        buttonRow.addView(hideButton);

        // Read once the dialog is built and before it shows; onDismiss writes this value back.
        savedUiVisibility= activity.getWindow().getDecorView().getSystemUiVisibility();

        titleView.setText(session.label);
        // Without an item id or a cached item the message stays empty.
        Reference cached = session.itemId>0 && session.cachedItem!=null?session.cachedItem.get():null;
        messageView.setText(cached != null ? cached.title+" "+cached.uri : "");
    }

    /**
     * The listener must be a ForumPickerCallback, or the cast throws. The slide opens first;
     * dismissing afterwards also triggers the UI visibility restore.
     */
    public static void showSelected(SlideInfoDialog dialog) {
        SlideInfoListener listener = dialog.listener;
        DatedEntry item = dialog.item;
        MediaRef session = dialog.session;
        ForumPickerCallback handler = (ForumPickerCallback) listener;
        handler.launcher.onSelectionRequested(item, session, handler.callback);
        dialog.dismiss();
    }

    public static SlideInfoListener getListener(SlideInfoDialog dialog) {
        return dialog.listener;
    }

    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Restores the flags saved in the constructor, also after showSelected dismisses.
        this.activity.getWindow().getDecorView().setSystemUiVisibility(savedUiVisibility);
    }

    /**
     * Gives the button a wrap-content size, a 7dp left margin and a rounded-rectangle background
     * with a 7dp radius, the eight values being an x and y radius per corner. The later setColor
     * and FILL calls override the black colour and STROKE style set first, so the shape is drawn
     * as a filled white rectangle.
     */
    public final void styleButton(Button button) {
        LinearLayout.LayoutParams hideButtonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        hideButtonLayoutParams.setMargins(CommonUtils.dpToPx(getContext(),7),0,0,0);
        int pixels = CommonUtils.dpToPx(getContext(),7);
        float[] outerR = new float[] {pixels, pixels, pixels, pixels, pixels, pixels, pixels, pixels};
        RoundRectShape rr = new RoundRectShape(outerR, null, null);
        ShapeDrawable drawable = new ShapeDrawable(rr);
        drawable.getPaint().setStrokeWidth(0.1f);
        drawable.getPaint().setStrokeJoin(Paint.Join.ROUND);
        drawable.getPaint().setStrokeCap(Paint.Cap.ROUND);
        drawable.getPaint().setAntiAlias(true);
        drawable.getPaint().setARGB(255, 0, 0, 0);
        drawable.getPaint().setStyle(Paint.Style.STROKE);
        drawable.getPaint().setColor(Color.WHITE);
        drawable.getPaint().setStyle(Paint.Style.FILL);
        button.setLayoutParams(hideButtonLayoutParams);
        button.setBackground(drawable);
    }

}
