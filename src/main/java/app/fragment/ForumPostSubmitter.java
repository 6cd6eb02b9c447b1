/*
 * Takes forum text from an AskForumDialog and sends it as a form request to the URL that the
 * launcher built. A ForumPostCallback reports the outcome back to the same dialog. Each submission
 * gets a new queue holding just this one request and a new LoaderThread worker to process it.
 */
package app.fragment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import app.config2.UrlBuilder;
import app.download.LoaderThread;
import app.download.Request;
import app.download.ResponseHandler;
import app.ui.AskForumDialog;

public class ForumPostSubmitter implements AskForumDialog.AskForumListener {

        public final int slideIndex;
        public final UrlBuilder url;
        public final ForumLauncher launcher;

        public ForumPostSubmitter(ForumLauncher launcher, UrlBuilder url, int index) {
            this.launcher = launcher;
            this.url = url;
            this.slideIndex = index;
        }

        @Override
        public void onDismiss(AskForumDialog d) {
            d.dismiss();
        }

        @Override
        public void submitPost(AskForumDialog d, String text) {
            final BlockingQueue<Request> queue = new LinkedBlockingQueue<Request>();
            Request r = new Request(launcher.activity, launcher.client, url, new ResponseHandler(new ForumPostCallback(this, d)));
            r.addFormParam("forumtext", text);
            // slideno is one-based, so a slideIndex of 0 is sent as "1".
            r.addFormParam("slideno", String.valueOf(slideIndex + 1));
            try {
                // The request is queued before the worker starts, so the new thread finds it
                // waiting.
                queue.put(r);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            (new LoaderThread("URLLoaderWorker", queue)).start();
        }
    }
