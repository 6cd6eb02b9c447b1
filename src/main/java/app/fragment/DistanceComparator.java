package app.fragment;

import java.util.Comparator;

/**
 * Loading order: the selected slide first, then later slides ascending, then earlier slides
 * ascending. With selectedIndex = 3 and slides 0..5 the order is 3,4,5,0,1,2.
 */
public class DistanceComparator implements Comparator {


    public final ThumbnailStrip strip;

    public DistanceComparator(ThumbnailStrip strip)
    {
        super();
        this.strip = strip;
    }


    @Override
    public int compare(Object o, Object other)
    {
        ThumbnailStrip.ThumbnailView v1 = (ThumbnailStrip.ThumbnailView) o;
        ThumbnailStrip.ThumbnailView v2 = (ThumbnailStrip.ThumbnailView) other;

        // With no selection, or a selection without a slide, selectedIndex is 0.
        int selectedIndex = (this.strip.selected != null ? (this.strip.selected.slide != null ? this.strip.selected.slide.index : 0) : 0);
        int p1 = v1.slide.index;
        int p2 = v2.slide.index;

        if (p1 != p2) {
            if (p1 > selectedIndex && p2 > selectedIndex) {
                return v1.slide.index - v2.slide.index;
            }
            else if (p1 < selectedIndex && p2 < selectedIndex) {
                return v1.slide.index - v2.slide.index;
            }
            else if (v1.slide.index == selectedIndex) {
                // The selected view comes first
                return -1;
            }
            else if (v2.slide.index == selectedIndex) {
                // The selected view comes first
                return 1;
            }
            else if (v1.slide.index < selectedIndex && v2.slide.index > selectedIndex) {
                return 1;
            }
            else {
                return -1;
            }
        }
        return 0;
    }
}
