package app.util.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config2.AppConfig;
import app.config2.GroupConfig;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    static GroupConfig group(int id, String domain) {
        GroupConfig group = new GroupConfig();
        group.groupId = id;
        group.groupCode = "code" + id;
        group.domain = domain;
        return group;
    }

    @Test
    public void savedGroupBecomesCurrentAndKeepsItsSignInOnResave() {
        Context context = RuntimeEnvironment.getApplication();
        CommonUtils.saveGroup(context, group(252, "old.test"));
        CommonUtils.updateAuthFlag(context, 252, true);
        CommonUtils.saveGroup(context, group(7, "other.test"));
        CommonUtils.saveGroup(context, group(252, "new.test"));

        assertEquals("new.test", CommonUtils.findCurrentGroup(context).domain);
        Map<String, String> stored = CommonUtils.loadGroups(context).get(1);
        assertEquals("252", stored.get("config.groupid"));
        assertEquals("1", stored.get("config.isauth"));

        CommonUtils.clearCurrentGroup(context);
        assertNull(CommonUtils.findCurrentGroup(context));
        assertEquals(2, CommonUtils.loadGroups(context).size());
    }

    @Test
    public void theAppCarriesNoPurchaseKey() {
        AppConfig settings = AppConfig.getInstance(RuntimeEnvironment.getApplication());
        byte[] key = CommonUtils.decodeChunks(settings.compressedConfig);
        assertEquals(0, key.length);
        assertFalse(CommonUtils.verifyPurchaseSignature(new String(key), "{\"orderId\":\"1\"}", "c2lnbmF0dXJl"));
    }
}
