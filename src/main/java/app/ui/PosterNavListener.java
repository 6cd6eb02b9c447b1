/*
 * Selects the poster region picked in the navigation drawer and notifies the activity through
 * onRegionChanged. Items outside group 2 clear the current region instead and leave the drawer
 * open. If the callback throws, the error is logged and false is returned, so the item is not
 * marked selected and the drawer stays open.
 */
package app.ui;

import android.support.design.widget.NavigationView;
import android.view.MenuItem;

import com.dallania.ui.EPosterCompositionActivity;
import content.model.MapArea;

public class PosterNavListener implements NavigationView.OnNavigationItemSelectedListener {

    public final EPosterCompositionActivity activity;

    public PosterNavListener(EPosterCompositionActivity activity) {
        this.activity=activity;
    }

    @Override
    public boolean onNavigationItemSelected(final MenuItem item) {
        // Handle navigation view item clicks here.
        if(item.getGroupId()==2){
            // Item ids in group 2 start at 1 for regionList position 0, so id 3 selects item 2.
            int index = item.getItemId()-1;
            activity.regionView.setCurrentRegion((MapArea) activity.regionList.getItem(index));
            try {
                activity.onRegionChanged.call();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            activity.drawerLayout.closeDrawers();
            return true;
        }
        activity.regionView.setCurrentRegion(null);
        try {
            activity.onRegionChanged.call();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
