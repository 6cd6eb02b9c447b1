/*
 * Builds a full-screen dialog in code where the user types a question for the forum and submits
 * it. The constructor stacks a title bar, a weighted input row, a button row and a hidden progress
 * bar in a vertical layout, then hands the dialog to the click listeners of the submit and cancel
 * buttons. submit reads the text, locks the input and shows progress before passing the dialog and
 * the text to the listener, so what happens after that depends on the listener.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.fragment.ForumPostSubmitter;
import app.util.support.CommonUtils;

import com.norvivel.isnacademy.R;

public class AskForumDialog extends Dialog {
    public LinearLayout rootLayout;
    public LinearLayout titleBar;
    public LinearLayout inputRow;
    public LinearLayout buttonRow;
    public Button submitButton;
    public EditText inputField;
    public ProgressBar progressBar;
    /**
     * Receives the dialog and the text on submit. It must also be a ForumPostSubmitter, because
     * submit casts it to that type.
     */
    public AskForumListener listener;

    /**
     * Does nothing for empty text, but text made only of spaces is not empty and is sent. It shows
     * the progress bar and disables the field and the button before calling the listener, so the
     * button cannot be tapped again while the post is handed off.
     */
    public static void submit(AskForumDialog dialog){
        String s= dialog.inputField.getText().toString();
        if(!s.isEmpty()) {
            dialog.progressBar.setVisibility(View.VISIBLE);
            dialog.inputField.setEnabled(false);
            dialog.submitButton.setEnabled(false);
            ((ForumPostSubmitter)dialog.listener).submitPost(dialog,s);

        }
    }

    /**
     * Static accessor that returns the current value of the public listener field.
     */
    public static AskForumListener getListener(AskForumDialog dialog) {
        return dialog.listener;
    }

    /**
     * Callbacks the dialog's owner implements. submitPost receives the dialog together with the
     * text.
     */
    public static interface AskForumListener {
        void onDismiss(AskForumDialog d);

        void submitPost(AskForumDialog d, String text);
    }
    public  AskForumDialog(Context context, app.ui.AskForumDialog.AskForumListener listener) {
        super(context);
        this.listener=listener;
        // Requested before any content view is added, because Android requires window features to
        // be set first.
        this.requestWindowFeature(1);
        this.setTitle("Ask the forum");
        this.rootLayout = new LinearLayout(context);
        this.rootLayout.setBackgroundColor(Color.DKGRAY);
        this.rootLayout.setOrientation(LinearLayout.VERTICAL);
        // Attached first, so the rows added to it below become the dialog's content.
        this.addContentView(this.rootLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.titleBar = new LinearLayout(context);
        this.titleBar.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView view= new TextView(context);
        view.setText(R.string.ask_forum_dialog_title);
        view.setTextColor(Color.GRAY);
        // Black at alpha 15 of 255 gives the title bar a faint dark tint over the gray root.
        this.titleBar.setBackgroundColor(Color.argb(15,0,0,0));
        view.setPadding(CommonUtils.dpToPx(context,10),CommonUtils.dpToPx(context,10),CommonUtils.dpToPx(context,10),CommonUtils.dpToPx(context,10));
        this.titleBar.addView(view);

        this.titleBar.setLayoutParams(lp);
        this.inputRow = new LinearLayout(context);
        this.inputRow.setOrientation(LinearLayout.HORIZONTAL);
        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Weight 1, with every other row at no weight, lets the input row take whatever height the
        // title bar, the button row and the progress bar leave.
        lp.weight=1;
        this.inputRow.setLayoutParams(lp);
        this.buttonRow = new LinearLayout(context);
        this.buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootLayout.addView(titleBar);
        rootLayout.addView(inputRow);
        rootLayout.addView(buttonRow);
        progressBar=new ProgressBar(getContext());
        rootLayout.addView(progressBar);

        // Hidden and taking no space until submit shows it.
        progressBar.setVisibility(View.GONE);

        inputField=new EditText(context);
        LinearLayout.LayoutParams inputParams= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        inputField.setLayoutParams(inputParams);
        inputField.setTextColor(Color.WHITE);
        // Keeps typed text at the top of the tall field instead of centred vertically.
        inputField.setGravity(Gravity.TOP);
        inputRow.addView(inputField);
        submitButton= new Button(context);
        submitButton.setText(R.string.ask_forum_dialog_submit);
        styleButton(submitButton);
        submitButton.setOnClickListener(new ActionClickListener(this));
        buttonRow.addView(submitButton);
        Button cancelButton=new Button(context);
        styleButton(cancelButton);
        cancelButton.setText(R.string.ask_forum_dialog_cancel);
        cancelButton.setOnClickListener(new ShowClickListener(this));
        // styleButton gave this button new params with a 7 dp left margin. They are widened to 22
        // dp here, which affects only the cancel button, because each styleButton call creates its
        // own params.
        LinearLayout.LayoutParams cancelParams=(LinearLayout.LayoutParams)cancelButton.getLayoutParams();
        cancelParams.setMargins(CommonUtils.dpToPx(getContext(), 22), 0, 0, 0);
        cancelButton.setLayoutParams(cancelParams);
        buttonRow.addView(cancelButton);
        WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
        // Copies the current window attributes so that only width and height change. Both are set
        // to MATCH_PARENT so the dialog fills the screen.
        windowParams.copyFrom(getWindow().getAttributes());
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(windowParams);
    }

    /**
     * Gives a button a wrap-content size, a 7 dp left margin and a rounded background whose eight
     * radii, two for each corner, are all 7 dp. Colour and style are each set twice and the last
     * calls win, which leaves a filled white shape.
     */
    public final void styleButton(Button button){
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(CommonUtils.dpToPx(getContext(), 7), 0, 0, 0);
        int target=CommonUtils.dpToPx(getContext(),7);
        // Null inset and inner radii make a solid shape with no hole.
        RoundRectShape rr = new RoundRectShape(new float[] { target, target, target, target, target, target, target, target }, null
                , null);
        ShapeDrawable sd = new ShapeDrawable(rr);
        Paint paint = sd.getPaint();

        paint.setStrokeWidth(0.1f);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        paint.setARGB(0xFF, 0, 0, 0);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        button.setLayoutParams(lp);
        button.setBackground(sd);
    }
}
