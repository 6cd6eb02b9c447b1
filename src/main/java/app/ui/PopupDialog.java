/*
 * Plain Dialog built on the given context; the fragment argument is not stored or used.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;

public class PopupDialog extends Dialog {
   public PopupDialog(GroupSelectDialogFragment groupSelectDialogFragment, Context context) {
      super(context);
   }

   @Override
   public void dismiss() {
		super.dismiss();
   }
}
