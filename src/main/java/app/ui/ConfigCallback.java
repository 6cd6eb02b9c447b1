/*
 * Handles the result of fetching a group config for BaseConfigActivity. If the fetch fails, it
 * shows a network error whose retry fetches the same slide index again. On success it stores the
 * config on the activity, saves its group and loads it.
 */
package app.ui;

import app.config2.GroupConfigCallback;
import app.config2.WebAppConfig;
import app.util.support.CommonUtils;

/**
 * Its fields are read back by DeliverResultRunnable to build the retry.
 */
public class ConfigCallback implements GroupConfigCallback {
    public final BaseConfigActivity host;
    public final int slideIndex;

    /**
     * The error code passed on is always 0, and the retry is DeliverResultRunnable.
     */
    @Override
    public void error() {
        host.showNetworkError(0, new DeliverResultRunnable(this));
    }

    public ConfigCallback(BaseConfigActivity host, int slide) {
        this.host = host;
        this.slideIndex = slide;
    }

    @Override
    public void onSuccess(WebAppConfig config) {
        // The config is stored before the next two steps, because saveGroup reads it back from
        // host.config.
        this.host.config = config;

        CommonUtils.saveGroup(this.host, this.host.config.groupConfig);
        this.host.loadConfig(this.host.config);
    }
}
