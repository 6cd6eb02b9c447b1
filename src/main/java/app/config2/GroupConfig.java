/*
 * Carries a group's id, code and domain, and converts them to and from a string map and an Android
 * Bundle. All three forms use the same "config.*" keys.
 */
package app.config2;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class GroupConfig {
    public String groupCode = "";
    public int groupId = 0;
    public String domain = "";

    public GroupConfig() {
    }

    /**
     * Leaves all fields unchanged when the id is missing or not positive; for example,
     * "config.groupid" = "0" changes nothing. A non-numeric id throws NumberFormatException.
     * Missing code or domain keys set those fields to null.
     */
    public void readFromMap(Map<String, String> groupConfig) {
        String groupId = groupConfig.get("config.groupid");

        if (groupId == null) {
            return;
        }

        int integerGroupId = Integer.valueOf(groupId);

        if (integerGroupId <= 0) {
            return;
        }

        String groupCode = groupConfig.get("config.groupcode");
        String domain = groupConfig.get("config.domain");

        this.groupId = integerGroupId;
        this.groupCode = groupCode;
        this.domain = domain;
    }

    public Map<String, String> toMap() {
        Map<String, String> data = new HashMap<String, String>();
        // The id is stored as a decimal string, so feeding toMap output back to readFromMap
        // restores the same values when the id is positive.
        data.put("config.groupid", String.valueOf(groupId));
        data.put("config.groupcode", groupCode);
        data.put("config.domain", domain);

        return data;
    }

    public void writeToBundle(Bundle config) {
        if (config == null) {
            return;
        }

        Bundle groupConfig = new Bundle();
        groupConfig.putInt("config.groupid", groupId);
        groupConfig.putString("config.groupcode", groupCode);
        groupConfig.putString("config.domain", domain);

        // Nested under "group_config", which is the key the WebAppConfig Bundle constructor reads
        // back.
        config.putBundle("group_config", groupConfig);
    }
}
