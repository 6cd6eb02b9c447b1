/*
 * Builds a group config, turns it into a string map and reads it back into a fresh instance. It
 * then checks that a map whose group id is zero leaves a new instance at its defaults, and that
 * the bundle form nests the fields under one child bundle.
 */
package app.config2;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GroupConfigTest {

    @Test
    public void storedGroupReadsBackAndIgnoresAnInvalidId() {
        GroupConfig group = new GroupConfig();
        group.groupId = 252;
        group.groupCode = "isn";
        group.domain = "portal.test";
        Map<String, String> stored = group.toMap();

        GroupConfig read = new GroupConfig();
        read.readFromMap(stored);
        assertEquals(252, read.groupId);
        assertEquals("portal.test", read.domain);

        // With config.groupid set to "0", readFromMap is expected to take nothing from the map, so
        // domain stays the empty default instead of portal.test.
        stored.put("config.groupid", "0");
        GroupConfig untouched = new GroupConfig();
        untouched.readFromMap(stored);
        assertEquals(0, untouched.groupId);
        assertEquals("", untouched.domain);

        Bundle bundle = new Bundle();
        group.writeToBundle(bundle);
        // The bundle keeps the fields inside a group_config child bundle under the same config.*
        // keys as the map.
        assertEquals("isn", bundle.getBundle("group_config").getString("config.groupcode"));
    }
}
