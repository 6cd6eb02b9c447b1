/*
 * Session activity that carries a RuleNode scope. Callers pass the scope in the intent extras
 * under "scope"; it is read back in onCreate and saved together with the group session.
 */
package app.ui;

import android.os.Bundle;

import app.config2.RuleNode;
import app.download.CookieHelper;

public abstract class ScopedActivity extends SessionBaseActivity {
    public RuleNode scope;

    /**
     * Starts the activity with request code 2, and the launcher receives that code with the
     * result.
     */
    public void startWithScope(SessionBaseActivity launcher,RuleNode scope){
        Bundle b=new Bundle();
        b.putSerializable("scope",scope);
        startSessionActivityForResult(launcher,2,b);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras returns null for an intent with no extras, so the activity must be started
        // with the scope extra, as startWithScope does.
        scope= (RuleNode) getIntent().getExtras().getSerializable("scope");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        this.groupSession.writeToBundle(outState);
        outState.putSerializable("scope",scope);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        CookieHelper.getInstance(this);
    }
}
