/*
 * Parses a minimal plist answer with PlistHandler into the shared CacheManager and checks the time
 * range of a video media that has a timeend but no timestart.
 */
package app.plist.parse;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.InputSource;

import content.model.Container;
import content.model.ItemGroup;
import content.model.MediaItem;
import math.FractionRange;

/** The content answer's parser. */
public class PlistHandlerTest {

    @Test
    public void aMediaWithAnEndAndNoStartRunsFromZeroToItsEnd() throws Exception {
        String plist = "<plist><module-list><module id=\"64\"><presentation-reference>50</presentation-reference><composition-list>"
                + "<composition type=\"video\" name=\"Talk\"><slide><media type=\"video/mp4\" src=\"https://localhost/files/talk.mp4\" timescale=\"1\" timeend=\"10\"/></slide></composition>"
                + "</composition-list></module></module-list></plist>";
        // The handler fills the CacheManager singleton, so the module is looked up there by its id
        // 64 afterwards.
        SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(plist)), new PlistHandler(CacheManager.getInstance(), 5));
        Container module = (Container) CacheManager.getInstance().modules.findById(64);
        FractionRange range = ((ItemGroup) module.childAt(0).getItem(0)).findItemByType(MediaItem.MediaType.VIDEO).range;
        // With timescale 1 and timeend 10 the upper bound, taken as num/den, is 10.0, and the
        // missing start gives a lower-bound numerator of 0.
        assertEquals(10.0, range.max.num / (double) range.max.den, 0);
        assertEquals(0, range.min.num);
    }
}
