package app.fragment;

import java.util.Comparator;

/**
 * Loading order: the selected slide first, then later slides ascending, then earlier slides
 * ascending. With index0 = 3 and slides 0..5 the order is 3,4,5,0,1,2.
 */
public class DistanceComparator implements Comparator {


    public final ThumbnailStrip strip;

    public DistanceComparator(ThumbnailStrip strip)
    {
        super();
        this.strip = strip;
    }


    @Override
    public int compare(Object o, Object t1)
    {
        ThumbnailStrip.ThumbnailView v1 = (ThumbnailStrip.ThumbnailView) o;
        ThumbnailStrip.ThumbnailView v2 = (ThumbnailStrip.ThumbnailView) t1;

        // With no selection, or a selection without a slide, index0 is 0.
        int index0 = (this.strip.selected != null ? (this.strip.selected.slide != null ? this.strip.selected.slide.index : 0) : 0);
        int p1 = v1.slide.index;
        int p2 = v2.slide.index;

        if (p1 != p2) {
            if (p1 > index0 && p2 > index0) {
                return v1.slide.index - v2.slide.index;
            }
            else if (p1 < index0 && p2 < index0) {
                return v1.slide.index - v2.slide.index;
            }
            else if (v1.slide.index == index0) {
                // The selected view comes first
                return -1;
            }
            else if (v2.slide.index == index0) {
                // The selected view comes first
                return 1;
            }
            else if (v1.slide.index < index0 && v2.slide.index > index0) {
                return 1;
            }
            else {
                return -1;
            }
        }
        return 0;
    }
}
