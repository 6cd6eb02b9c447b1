/*
 * Calls PushManager.sendToken off the main thread. execute must receive a Context, a String and a
 * WebAppConfig, in that order; other types fail with ClassCastException.
 */
package app.ui;

import android.content.Context;
import android.os.AsyncTask;

import app.config.PushManager;
import app.config2.WebAppConfig;
import com.dallania.ui.MultinavActivity;

public class ContentTask extends AsyncTask {

    public ContentTask(MultinavActivity multinavActivity) {
    }

    @Override
    public Object doInBackground(Object[] objects) {
        PushManager.sendToken(((Context)objects[0]), (WebAppConfig) objects[2],((String)objects[1]));
        return null;
    }
}
