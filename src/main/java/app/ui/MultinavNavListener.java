/*
 * Passes a drawer item to the activity's options-menu handling and then closes the drawers.
 * Because it returns true for every item, the NavigationView shows the item as selected whatever
 * the activity's handler returned.
 */
package app.ui;

import android.view.MenuItem;

import com.dallania.ui.MultinavActivity;

public class MultinavNavListener implements android.support.design.widget.NavigationView.OnNavigationItemSelectedListener {
    public final MultinavActivity activity;

    public MultinavNavListener(MultinavActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        activity.onOptionsItemSelected(item);
        activity.drawerLayout.closeDrawers();
        return true;
    }
}
