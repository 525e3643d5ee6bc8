/*
 * Checks that CrashHandler logs the crash and its cause under tag CrashHandler, then passes the
 * same throwable to the handler it wraps.
 */
package app.crash;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    @Test
    public void logsBothTracesThenHandsOn() {
        Throwable cause = new IllegalStateException("cause");
        Throwable ex = new RuntimeException("crash", cause);
        Throwable[] handed = new Throwable[1];
        CrashHandler handler = new CrashHandler();
        // Replacing defaultHandler records what is handed on, where the wrapped handler would
        // otherwise end the process.
        handler.defaultHandler = (t, e) -> handed[0] = e;
        handler.uncaughtException(Thread.currentThread(), ex);
        StringBuilder logs = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CrashHandler")) logs.append(item.msg);
        assertTrue(logs.toString().contains("Caused by: java.lang.IllegalStateException: cause"));
        // The crash's trace frames end with ';' and the cause's with ':', so each check matches
        // the first frame of one trace only.
        assertTrue(logs.toString().contains(ex.getStackTrace()[0] + ";"));
        assertTrue(logs.toString().contains(cause.getStackTrace()[0] + ":"));
        assertSame(ex, handed[0]);
    }
}
