/*
 * Covers Value's conversions and escaping, Result's message joining and JSON round trip, and
 * TaskPoolExecutor running a TaskItem. The item's doing() runs off the test thread, and update()
 * is delivered on the main looper with the item's result. The executor tests poll for that update
 * while idling the main looper, since posted main-thread work runs here when the looper is idled.
 */
package com.ue.asf.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

/** Value conversions, Result to and from JSON, TaskPoolExecutor delivering update on the main thread. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TaskHelpersTest {

    @Test
    public void convertsValues() {
        assertEquals(12, Value.getInt("12"));
        // Empty or unparsable text gives back the supplied default: 5 here, and 7 for "x" below.
        assertEquals(5, Value.getInt("", 5));
        assertEquals(Long.valueOf(7L), Value.getLong("x", 7L));
        // A Date converts to its epoch milliseconds.
        assertEquals(Long.valueOf(1234L), Value.getLong(new Date(1234L)));
        assertEquals(2.5, Value.getDouble("2.5"), 0.0);
        assertTrue(Value.getBoolean("1"));
        // Both the capitalized TRUE and the digit 1 read as true.
        assertTrue(Value.getBoolean("TRUE"));
        assertFalse(Value.getBoolean("no"));
        assertEquals("", Value.getString(null));

        Date date = Value.getDate("2024-05-06 07:08:09");
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        assertEquals(2024, c.get(Calendar.YEAR));
        assertEquals(Calendar.MAY, c.get(Calendar.MONTH));
        assertEquals(9, c.get(Calendar.SECOND));
        assertEquals("2024/05/06", Value.getString(date, "yyyy/MM/dd"));
    }

    @Test
    public void writesValueTextSafelyComparesNullAndReadsNoon() {
        // The input is a\b, a newline, 'c and a double quote: the backslash is doubled, the
        // newline becomes \n, the double quote is escaped and the single quote is left alone, all
        // wrapped in double quotes.
        assertEquals("\"a\\\\b\\n'c\\\"\"", Value.getJSONValue("a\\b\n'c\""));
        assertEquals("<v>a&lt;b&amp;c</v>", Value.getXMLValue("v", "a<b&c"));
        // A non-null value ranks above null instead of throwing.
        assertTrue(Value.compareTo("a", null) > 0);
        // 12:30 at GMT+08:00 is 04:30 UTC on 1 June 2024, which is 1717216200000 ms.
        assertEquals(1717216200000L, Value.getDate("Sat Jun 01 12:30:00 GMT+08:00 2024").getTime());
    }

    @Test
    public void resultWithoutMessageGivesOnlyLaterMessages() throws Exception {
        assertEquals("more", new Result(true).addMessage("more").getMessage());
        // The cast makes the call take the constructor whose second parameter is Object; with no
        // message given, the JSON message field is an empty string rather than absent.
        assertEquals("", new org.json.JSONObject(new Result(false, (Object) "d").toString()).getString("message"));
    }

    @Test
    public void resultGoesToAndFromJson() throws Exception {
        Result result = new Result(true, "done", "payload", null);
        result.setResultCode(7);
        result.set("count", 3);
        result.addMessage(12L, "more");

        Result back = new Result(result.toString());
        assertTrue(back.getResult());
        assertEquals(7, back.getResultCode());
        // The timed message is appended as ";" + "[12]" + "more" after "done".
        assertEquals("done;[12]more", back.getMessage());
        assertEquals("payload", back.getData());
        // With null passed as the fourth argument, the data format reads back as TEXT.
        assertEquals("TEXT", back.getDataFormat());
        // The int 3 stored under count reads back as a Long.
        assertEquals(Long.valueOf(3L), back.getLong("count"));
        assertEquals(null, back.getString("missing"));

        assertFalse(new Result("{\"result\":false,\"message\":\"failed\"}").getResult());
    }

    @Test
    public void runsAnItemAndUpdatesOnTheMainThread() throws Exception {
        final AtomicReference<Thread> doingThread = new AtomicReference<>();
        final AtomicReference<Result> updated = new AtomicReference<>();
        final AtomicReference<Boolean> onMain = new AtomicReference<>();
        // TaskItem is created as an anonymous subclass, closed by the empty braces after the
        // listener.
        TaskItem item = new TaskItem(new TaskListener() {
            @Override
            public void doing() {
                doingThread.set(Thread.currentThread());
            }

            @Override
            public void update(Result result) {
                onMain.set(Looper.myLooper() == Looper.getMainLooper());
                updated.set(result);
            }
        }) {
        };
        Result result = new Result(true, "ok");
        item.setResult(result);

        TaskPoolExecutor.getInstance().execute(item);
        // Up to 500 rounds of 10 ms, about 5 seconds; each round idles the main looper so a posted
        // update can run.
        for (int i = 0; i < 500 && updated.get() == null; i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertSame(result, updated.get());
        assertTrue(onMain.get());
        // The test runs on the main thread, so doing() ran on another thread.
        assertNotSame(Thread.currentThread(), doingThread.get());
    }

    @Test
    public void failingItemStillUpdatesWithAFailure() throws Exception {
        final AtomicReference<Result> updated = new AtomicReference<>();
        TaskItem item = new TaskItem(new TaskListener() {
            @Override
            public void doing() {
                throw new IllegalStateException("broken");
            }

            @Override
            public void update(Result result) {
                updated.set(result);
            }
        }) {
        };
        TaskPoolExecutor.getInstance().execute(item);
        for (int i = 0; i < 500 && updated.get() == null; i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        // The exception thrown in doing() becomes a failed Result carrying the exception's
        // message, still delivered through update().
        assertFalse(updated.get().getResult());
        assertEquals("broken", updated.get().getMessage());
    }
}
