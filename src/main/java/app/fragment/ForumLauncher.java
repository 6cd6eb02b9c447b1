/*
 * Base viewer listener that opens forum dialogs. Tapping a slide builds an ask-forum URL from the
 * tapped rule and opens an AskForumDialog, whose submissions go to a ForumPostSubmitter. A loaded
 * item opens a SlideInfoDialog wired to a ForumPickerCallback. The activity and client fields are
 * read later by the submitter when it builds its request. Subclasses supply onSelectionRequested.
 */
package app.fragment;

import android.app.Activity;

import app.config2.Rule;
import app.config2.UrlBuilder;
import app.config2.WebAppConfig;
import app.ui.AskForumDialog;
import app.ui.SlideInfoDialog;
import content.model.Container;
import content.model.DatedEntry;
import content.model.MediaRef;

import java.net.URI;
import java.net.URISyntaxException;

public abstract class ForumLauncher implements ViewerFragment.ViewerListener {
    public Activity activity = null;
    public WebAppConfig client;

    public ForumLauncher(Activity activity, WebAppConfig client) {
        this.activity = activity;
        this.client = client;
    }

    @Override
    public void onSlideTapped(Rule mediaConf, int slideIndex) {
        UrlBuilder url;
        try {
            url = new UrlBuilder(new URI(client.buildUrl(activity, "type=askforum", "group=" + mediaConf.id,
                    "event=" + mediaConf.event, "conf=" + mediaConf.ctype, "module=" + mediaConf.conf)));
        } catch (URISyntaxException e) {
            // A URL that cannot be parsed as a URI drops the tap quietly, so no dialog opens.
            return;
        }
        AskForumDialog d = new AskForumDialog(activity, new ForumPostSubmitter(this, url, slideIndex));
        d.show();
    }

    @Override
    public void onItemLoaded(DatedEntry resource, MediaRef ref, final Container callback) {
        SlideInfoDialog i = new SlideInfoDialog(activity, resource, ref, new ForumPickerCallback(this, callback));
        i.show();
    }

    public abstract void onSelectionRequested(DatedEntry list, MediaRef slide, Container results);
}
