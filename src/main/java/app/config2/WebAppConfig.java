package app.config2;

import android.content.Context;
import android.os.Bundle;

import java.io.Serializable;
import java.util.Map;

/**
 * URLs and display data for one group. It is built either from a GroupConfig, as after a server
 * reply, or restored from a Bundle that writeToBundle wrote. updateUrls derives the five page URLs
 * from the group's domain and code. The group name and the image map travel in the Bundle under
 * the "acconfig" keys.
 */
public class WebAppConfig {
    public GroupConfig groupConfig;
    public String groupName;
    public Map<String, Map<String, String>> images;
    public String homeUrl = "";
    public String panelUrl = "";
    public String aboutUrl = "";
    public String signinUrl = "";
    public String mobileUrl = "";

    /**
     * With a null Bundle, every URL stays empty and groupConfig stays null.
     */
    public WebAppConfig(Bundle config) {
        if (config == null) {
            return;
        }

        //if we have basic group information, update the urls used locally for viewing in Webview
        GroupConfig c = new GroupConfig();
        Bundle groupConfig = config.getBundle("group_config");

        if (groupConfig != null) {
            int groupId = groupConfig.getInt("config.groupid", c.groupId);
            String code = groupConfig.getString("config.groupcode", c.groupCode);
            String domain = groupConfig.getString("config.domain", c.domain);

            //-1 is accepted as well as positive group ids
            if (groupId > 0 || groupId == -1) {
                c.groupId = groupId;
                c.groupCode = code;
                c.domain = domain;
            }
        }

        // An id of -1 is accepted into c but is not positive. In that case the URLs stay empty and
        // this.groupConfig stays null.
        if (c.groupId > 0) {
            //if we have information about the group, update urls to include domain and code.
            updateUrls(c);
        }

        groupConfig = config.getBundle("acconfig");

        if (groupConfig != null) {
            // A missing key yields null. The cast is unchecked, so a wrong stored type surfaces
            // only when the map is read.
            images = (Map<String, Map<String, String>>) groupConfig.getSerializable("acconfig.images");
            // Falls back to the current groupName, which is null unless set earlier.
            groupName = groupConfig.getString("acconfig.groupname", groupName);
        }
    }

    public WebAppConfig(GroupConfig groupConfig) {
        this.groupConfig = groupConfig;
        updateUrls(this.groupConfig);
    }

    public void updateUrls(GroupConfig groupConfig) {
        this.groupConfig = groupConfig;
        this.homeUrl = "https://" + this.groupConfig.domain + "/" + this.groupConfig.groupCode + "/webview/main";
        this.panelUrl = "https://" + this.groupConfig.domain + "/" + this.groupConfig.groupCode + "/webview/panel";
        this.aboutUrl = "https://" + this.groupConfig.domain + "/" + this.groupConfig.groupCode + "/webview/about";
        this.signinUrl = "https://" + this.groupConfig.domain + "/" + this.groupConfig.groupCode + "/webview/signin";
        this.mobileUrl = "https://" + this.groupConfig.domain + "/mobile/android";
    }

    public String buildUrl(Context context, String... params) {
        // Adds the params to mobileUrl, then adds appname and appver through UrlBuilder.create.
        UrlBuilder builder = UrlBuilder.create(UrlBuilder.appendParams(mobileUrl, params), context);
        return builder.uri.toString();
    }

    public void writeToBundle(Bundle config) {
        if (config == null) {
            return;
        }

        // Requires groupConfig to be non-null. It is set by the GroupConfig constructor, or by the
        // Bundle constructor when the id is positive.
        groupConfig.writeToBundle(config);

        Bundle extraInfo = new Bundle();
        extraInfo.putString("acconfig.groupname", groupName);
        if (images != null) {
            // The image map is stored as Serializable, which holds for the HashMap that
            // GroupResponseListener builds.
            extraInfo.putSerializable("acconfig.images", (Serializable) images);
        }
        config.putBundle("acconfig", extraInfo);
    }
}
