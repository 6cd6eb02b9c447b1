/*
 * A LinearLayout created on the given context with LinearLayout's default settings, horizontal
 * orientation included.
 */
package app.ui;

import android.content.Context;
import android.widget.LinearLayout;

import com.dallania.ui.StillCompositionActivity;

public class CompositionLinearLayout extends LinearLayout {
    
    public CompositionLinearLayout(final StillCompositionActivity activity, final Context context) {
        super(context);
    }
}
