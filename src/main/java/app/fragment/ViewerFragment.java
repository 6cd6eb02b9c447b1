/*
 * Shows a spinner, asks EventReporter for the content of the RuleNode passed in the arguments
 * under "scope", and, once setResults installs the results, swaps the spinner for a
 * VideoPlayerView. When a positive user id is known it also creates a LogReporter that follows
 * resume, pause and view destruction and receives the position at start and on every slide change.
 * Forum, about and finish requests are forwarded to the hosting activity when it implements
 * ViewerListener. showNetworkError builds a dialog with retry and cancel buttons.
 */
package app.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import app.auth.IdSet;
import app.config2.AppConfig;
import app.config2.Rule;
import app.config2.RuleNode;
import app.config2.WebAppConfig;
import app.download.LogReporter;
import content.model.Container;
import content.model.DatedEntry;
import content.model.ItemGroup;
import content.model.MediaRef;
import content.model.SectionGroup;
import content.model.TypedCollection;
import app.billing.error.BillingException;
import app.plist.parse.CacheManager;
import app.plist.parse.EventReporter;
import app.ui.MarkerInterface;
import com.norvivel.isnacademy.R;

public class ViewerFragment extends Fragment implements VideoPlayerView.ViewerListener, MarkerInterface {

    //------------------------------
    // Public events


    public interface ViewerListener
    {
        /**
         * onForumRequested passes the scope's rule at position title together with that position.
         */
        void onSlideTapped(Rule rule, int slide);
        /**
         * Receives the event, media reference and container resolved by onAboutRequested.
         */
        void onItemLoaded(DatedEntry item, MediaRef week, Container slide);
        void onFinished();
    }



    //------------------------------
    // Members

    public WebAppConfig resolver;
    public FrameLayout container;
    public ProgressBar progressBar;

    public ViewerListener listener;
    /**
     * Null until setResults stores the loaded results; onSlideChanged indexes it by slide
     * position.
     */
    public TypedCollection<ItemGroup> results;
    /**
     * The player view added by setResults and released in onDestroyView.
     */
    public VideoPlayerView pager;
    public LogReporter renderer;
    /**
     * Read from the fragment arguments in onCreateView; picks the request kind in loadSlides and
     * the reporter fields in setResults.
     */
    public RuleNode scope;
    public AppConfig factory;


    //------------------------------
    // Fragment lifecycle

    @Override
    public void onActivityCreated(Bundle state)
    {
        super.onActivityCreated(state);
    }

    @Override
    public void onAttach(Activity context)
    {
        super.onAttach(context);
        // The listener is set only when the activity implements ViewerListener; otherwise every forwarding
        // callback below does nothing.
        if (getActivity() instanceof ViewerListener) {
            listener = (ViewerListener) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater flowScope, ViewGroup appScope, Bundle saved)
    {
        // The arguments must hold a RuleNode under "scope"; loadSlides calls scope.isGroup() without a null
        // check.
        RuleNode scope = (RuleNode) getArguments().getSerializable("scope");

        factory = AppConfig.getInstance(getActivity());
        resolver = new WebAppConfig(getArguments());

        container = new FrameLayout(getActivity());
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        params.gravity = Gravity.CENTER;
        progressBar = new ProgressBar(getActivity());
        this.scope = scope;
        // Cleared so a recreated view waits for a fresh load.
        this.results = null;
        container.setLayoutParams(params);
        container.setBackgroundColor(Color.BLACK);

        params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        params.gravity= Gravity.CENTER;
        progressBar.setLayoutParams(params);

        // The spinner stays until setResults removes it.
        container.addView(progressBar);

        // The results are loaded asynchronously.

        loadSlides();

        return container;
    }

    public void onCreated()
    {

    }

    public final void onStarted()
    {

    }

    @Override
    public void onResume()
    {
        super.onResume();
        // renderer stays null until setResults runs with a non-zero IdSet.current.firstUserId, so resume
        // and pause do nothing before then.
        if (renderer!= null) {
            renderer.resume();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (renderer != null) {
            renderer.pause();
        }
    }
    public final void onLoaded()
    {

    }

    @Override
    public void onSaveInstanceState(Bundle state)
    {

    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // pager is set only by setResults, the same call that may create renderer, so the renderer
        // is stopped only when results arrived.
        if (pager != null) {
            pager.release();
            container.removeView(pager);
            pager = null;
            if (renderer != null) {
                renderer.stop();
            }
        }
    }

    //-------------------------------------
    // Loading

    public final void loadSlides()
    {
        // scope must already be set by onCreateView. A group scope requests "indexed" content and
        // any other "video"; the answer goes to a ContentLoadCallback holding this fragment.
        RuleNode scope = this.scope;
        EventReporter.getInstance().report(getActivity().getApplicationContext(), resolver, scope,
                scope.isGroup() ? "indexed" : "video",
                new ContentLoadCallback(this));
    }

    public final void showNetworkError()
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(R.string.viewer_network_error_title);
        dialog.setMessage(R.string.viewer_network_error_msg);
        dialog.create();
        dialog.setNegativeButton(R.string.viewer_network_error_cancel, new ForumDismissListener(this));
        dialog.setPositiveButton(R.string.viewer_network_error_retry, new ForumCancelListener(this));
        // Built after both buttons are set, so the dialog shown has them.
        dialog.create().show();
    }

    //-------------------------------------
    // Static access

    public static RuleNode getScope(ViewerFragment fragment)
    {
        return fragment.scope;
    }

    /**
     * Static entry points forwarding to instance methods; onLoaded and onStarted have empty
     * bodies.
     */
    public static void callOnLoaded(ViewerFragment fragment)
    {
        fragment.onLoaded();
    }

    public static void callShowNetworkError(ViewerFragment fragment)
    {
        fragment.showNetworkError();
    }

    public static void callOnStarted(ViewerFragment fragment)
    {
        fragment.onStarted();
    }

    public static void callLoadSlides(ViewerFragment fragment)
    {
        fragment.loadSlides();
    }

    /**
     * Installs loaded results: when IdSet.current.firstUserId is positive it creates a
     * LogReporter, then adds a VideoPlayerView over the results in place of the spinner and
     * reports the starting position. A single-video scope feeds the reporter rule 0's id, event,
     * value, ctype and conf; a group scope uses its own id and value with zeros for the rest.
     */
    public static void setResults(ViewerFragment management, TypedCollection<ItemGroup> results)
    {
        // Does nothing while the activity is null, since every object built here needs it.
        if (management.getActivity() == null) {
            return;
        }

        management.results = results;

        RuleNode scope = management.scope;

        if (!scope.isGroup()) {
            int userId = IdSet.current.firstUserId;
            // A user id of 0 leaves renderer null, which also disables every later updateState call.
            if (userId > 0) {
                Rule rule = scope.getRule(0);
                management.renderer = new LogReporter(management.getActivity(), management.resolver, userId, rule.id,
                        rule.event, rule.value, rule.ctype, rule.conf);
            }
        }
        else {
            int userId = IdSet.current.firstUserId;
            if (userId > 0) {
                management.renderer = new LogReporter(management.getActivity(), management.resolver, userId, scope.id, 0, scope.getValue(), 0, 0);
            }
        }

        // This fragment is passed as the player's listener.
        VideoPlayerView view = new VideoPlayerView(management.getActivity(), results, management,
                management.factory.getUserAgent(management.getActivity()));

        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        management.container.addView(view);
        management.pager = view;

        management.container.removeView(management.progressBar);
        // Nulled because it is no longer in the view tree.
        management.progressBar = null;

        if (management.renderer != null) {

            try {

                // Resolves rule 0's container by its conf id, then the MediaRef by the container's
                // kind; a BillingException from a lookup skips the report but leaves the player in
                // place.
                Rule rule = management.scope.getRule(0);

                CacheManager manager = CacheManager.getInstance();
                Container slide = (Container) manager.modules.findById(rule.conf);
                MediaRef item = (MediaRef) manager.presentations.findById(slide.kind);

                // The first result picks the last argument: a SectionGroup's getSectionSize,
                // otherwise 1.
                ItemGroup info = management.results.items.get(0);

                if (info instanceof SectionGroup) {
                    management.renderer.updateState(item.rank, item.entityId, slide.entityId, rule.value,
                            ((SectionGroup) info).getSectionSize());
                }
                else {
                    management.renderer.updateState(item.rank, item.entityId, slide.entityId, rule.value, 1);
                }
            } catch (BillingException e) {
                e.printStackTrace();  // Something gone wrong, never mind.
            }
        }
    }

    //-------------------------------------
    // Viewer listener

    @Override
    public void onSlideChanged(int next)
    {

        if (renderer!= null) {

            try {

                Rule rule =  scope.getRule(next);
                CacheManager manager = CacheManager.getInstance();
                Container slide = (Container) manager.modules.findById(rule.conf);
                MediaRef item = (MediaRef) manager.presentations.findById(slide.kind);
                ItemGroup info = results.items.get(next);

                if (info instanceof SectionGroup) {
                    renderer.updateState(item.rank, item.entityId, slide.entityId, rule.value, ((SectionGroup) info).sectionStart);
                }
                else {
                    renderer.updateState(item.rank, item.entityId, slide.entityId, rule.value, next + 1);
                }

            } catch (BillingException e) {
                e.printStackTrace();  // Something gone wrong, never mind.
            }
        }
    }

    /**
     * Both the rule lookup and the position passed on use title; nothing is sent when the activity
     * is not a ViewerListener.
     */
    @Override
    public void onForumRequested(int slide, int title)
    {
        if (listener != null) {
            listener.onSlideTapped(scope.getRule(title), title);
        }
    }

    /**
     * Resolves a chain of cache lookups: container by the rule id, MediaRef by the container's
     * kind, DatedEntry by the MediaRef's rank. A BillingException from any lookup skips the
     * listener call.
     */
    @Override
    public void onAboutRequested(int rule, int slide)
    {
        try {

            CacheManager manager = CacheManager.getInstance();
            Container container = (Container) manager.modules.findById(rule);
            MediaRef mediaRef = (MediaRef) manager.presentations.findById(container.kind);
            DatedEntry item = (DatedEntry) manager.events.findById(mediaRef.rank);

            if (listener != null) {
                listener.onItemLoaded(item, mediaRef, container);
            }
        } catch (BillingException e) {
            e.printStackTrace();  // Something gone wrong, never mind.
        }
    }

    @Override
    public void onFinished()
    {
        if (listener != null) {
            listener.onFinished();
        }
    }

}
