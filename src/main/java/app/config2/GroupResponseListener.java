/*
 * Turns a group server JSON reply into a WebAppConfig and hands it to callback.onSuccess. A reply
 * whose g_id is missing, non-numeric or not positive goes to callback.error instead. The
 * GroupConfig built from g_id, g_code and domain yields the page URLs through the WebAppConfig
 * constructor. Entries of the optional "images" object are then grouped by image name and
 * resolution.
 */
package app.config2;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public final class GroupResponseListener implements Response.Listener<JSONObject> {
    public final GroupConfigCallback callback;

    public GroupResponseListener(GroupConfigCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(JSONObject response) {
        // optInt yields 0 for a missing or unparsable id, so such replies take the error branch.
        if (response.optInt("g_id") > 0) {
            GroupConfig c = new GroupConfig();
            JSONObject imagesObject = response.optJSONObject("images");

            int groupId = response.optInt("g_id", 0);
            String groupCode = response.optString("g_code", "");
            String domain = response.optString("domain", "");

            c.groupId = groupId;
            c.groupCode = groupCode;
            c.domain = domain;

            WebAppConfig result = new WebAppConfig(c);
            result.groupName = response.optString("g_name", "");

            HashMap<String, HashMap<String, String>> maps = new HashMap<String, HashMap<String, String>>();

            // images stays null when the object is absent or empty, so readers must handle null.
            if (imagesObject != null && imagesObject.length() > 0) {
                // Import images
                Iterator<String> imagesKeys = imagesObject.keys();

                while (imagesKeys.hasNext()) {
                    String imageKey = imagesKeys.next();
                    Object imageObject = imagesObject.opt(imageKey);
                    // A key such as "logo@2x" becomes maps["logo"]["2x"], and a plain "logo"
                    // becomes maps["logo"]["1x"]. A later key with the same name and resolution
                    // overwrites the earlier URL.
                    String[] imageKeyParts = imageKey.split("@");
                    String resolution = "1x";

                    if (maps.get(imageKeyParts[0]) == null) {
                        maps.put(imageKeyParts[0], new HashMap<String, String>());
                    }

                    HashMap<String, String> map = maps.get(imageKeyParts[0]);
                    String url = imageObject.toString();

                    if (!url.startsWith("http:") && !url.startsWith("https:")) {
                        url = "https://" + url;
                    }

                    if (imageKeyParts.length != 1) {
                        resolution = imageKeyParts[1];
                    }

                    map.put(resolution, url);
                }

                Set<String> groupKeys = maps.keySet();

                for (String key : groupKeys) {
                    HashMap<String, String> map = maps.get(key);

                    if (result.images == null) {
                        result.images = new HashMap<String, Map<String, String>>();
                    }
                    result.images.put(key, map);
                }
            }

            callback.onSuccess(result);
        }
        else {
            callback.error();
        }
    }
}
