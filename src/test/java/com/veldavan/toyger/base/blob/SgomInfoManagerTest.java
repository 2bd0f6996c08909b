/*
 * Exercises SgomInfoManager's static state: the context with a report collector, the environment,
 * the token, the info strings, and release. Each test starts by calling release and then setting
 * the context, so the order in which tests run does not matter.
 */
package com.veldavan.toyger.base.blob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Message;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SgomInfoManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Each onReport is stored as the message plus its comma-joined extras, and each exception with
     * an "exception" prefix.
     */
    private final List<String> reports = new ArrayList<>();

    @Before
    public void setUp() {
        SgomInfoManager.release();
        SgomInfoManager.setContext(context, new SgomInfoManager.IReport() {
            @Override
            public void onReport(String msg, String... extMsg) {
                reports.add(msg + " " + String.join(",", extMsg));
            }

            @Override
            public void onException(Throwable e) {
                reports.add("exception " + e);
            }
        });
    }

    @Test
    public void withTheClientPresentTokensAndInfoComeThrough() {
        assertEquals("2", SgomInfoManager.initEnv());
        assertTrue(SgomInfoManager.isSupportFaceShield());
        assertEquals("mpaas", SgomInfoManager.getSecChannel());

        Message[] received = new Message[1];
        // Message.obtain copies the message, so its fields can still be read after the callback
        // returns.
        SgomInfoManager.initToken(context, message -> received[0] = Message.obtain(message));
        String token = (String) received[0].obj;
        assertEquals(0, received[0].what);
        // The token begins with "zorro:" and the package name, and updateToken leaves the same
        // token in place.
        assertTrue(token.startsWith("zorro:" + context.getPackageName()));
        assertEquals(token, SgomInfoManager.getTokenResult(context));
        SgomInfoManager.updateToken();
        assertEquals(token, SgomInfoManager.getTokenResult(context));

        // Before setSimpleFlagsDetect(true) the result is empty; afterwards it is "via=" plus the
        // action, then the map's text when a map is given.
        assertEquals("", SgomInfoManager.updateSgomInfo(3, null));
        SgomInfoManager.setSimpleFlagsDetect(true);
        assertEquals("via=3;{k=v}", SgomInfoManager.updateSgomInfo(3, Collections.singletonMap("k", "v")));
        assertEquals("via=-1", SgomInfoManager.updateSgomInfo(-1, null));
        // Only the call with action -1 produced a report; the calls with 3 reported nothing.
        assertEquals(Collections.singletonList("updateSgomInfo action,-1,resCode,1"), reports);
        assertTrue(SgomInfoManager.isSELinuxEnforcing() > 0);
    }

    @Test
    public void releaseReturnsToTheStartState() {
        SgomInfoManager.initEnv();
        SgomInfoManager.setSimpleFlagsDetect(true);
        assertEquals("via=1", SgomInfoManager.updateSgomInfo(1, null));

        SgomInfoManager.release();
        assertNull(SgomInfoManager.getTokenResult(context));
        SgomInfoManager.setContext(context, null);
        assertEquals("2", SgomInfoManager.initEnv());
        assertEquals("", SgomInfoManager.updateSgomInfo(1, null));
    }
}
