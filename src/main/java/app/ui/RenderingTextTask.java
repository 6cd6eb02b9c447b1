/*
 * Sets the progress label to the localized rendering text followed by " ...", with seven line
 * breaks in front that push the text down within the label, so it appears on the eighth line.
 */
package app.ui;

import com.norvivel.isnacademy.R;
import com.dallania.ui.EPosterCompositionActivity;

import java.util.concurrent.Callable;

public class RenderingTextTask implements Callable{

    public final EPosterCompositionActivity activity;

    public RenderingTextTask(EPosterCompositionActivity activity) {
        this.activity=activity;
    }

    @Override
    public Object call() {
        String text= activity.getResources().getString(R.string.eposter_rendering);
        activity.progressText.setText("\n\n\n\n\n\n\n"+ text + " ...");
        return null;
    }
}
