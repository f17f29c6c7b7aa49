/*
 * Checks CloudHelper's requests against the test cloud. A password login returns the registered
 * user with find-phone off and a pass token that the password check accepts. An error reply
 * reaches the caller as an exception whose message is the numeric error code.
 */
package com.renvozo.mobile.findmeituphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renvozo.mobile.findmeitu.account.AccountInfo;
import com.renvozo.mobile.findmeitu.account.CloudHelper;
import com.renvozo.mobile.findmeituphone.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloudServiceTest extends AppRun {

    @Test
    public void cloudHelperLogsInAgainstTheStandIn() throws Exception {
        account(PHONE, PASSWORD);
        AccountInfo info = CloudHelper.getServiceTokenByPasswordForFindPhone(PHONE, PASSWORD, null,
                Utils.getIMEI(app), app, "", "");
        assertEquals(PHONE, info.getUserName());
        assertFalse(info.getPassToken().isEmpty());
        assertFalse(info.getIfFindOpen());
        assertTrue(CloudHelper.isPasswordCorrect(info.getPassToken(), "find_phone", PASSWORD, app));
    }

    @Test
    public void anErrorReplyReachesTheCallerAsItsCode() throws Exception {
        AccountInfo info = account(PHONE, PASSWORD);
        // Find-phone is first opened for another device, so opening it again for this phone is
        // refused with code 20203.
        assertTrue(CloudHelper.openFindMeitu(info.getPassToken(), "other-phone", "cid", app));
        try {
            CloudHelper.openFindMeitu(info.getPassToken(), Utils.getIMEI(app), "cid", app);
            fail("opened on a second phone");
        } catch (Exception e) {
            assertEquals("20203", e.getMessage());
        }
    }
}
