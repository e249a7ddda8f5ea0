/*
 * Robolectric tests of what the app's onCreate does at each start. They run against TestMyApp,
 * found by Robolectric's Test-prefix naming, so each onCreate acts like a new process. They check
 * that install_time is written once and kept, which workers are queued for the should_load_games
 * setting, that a registered install referrer is read, and how Utils.getQueryMap splits a query.
 */
package com.custom.starter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.preference.PreferenceManager;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.android.vending.ReferrerService;
import com.custom.tasks.Worker1;
import com.custom.tasks.Worker2;
import com.custom.tasks.Worker3;
import com.custom.utilities.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyAppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void installTimeIsKeptAcrossASecondStart() {
        // Robolectric ran onCreate once before the test, and that first start must have stored a
        // time.
        assertTrue(prefs.getLong("install_time", 0) > 0);
        prefs.edit().putLong("install_time", 1).apply();
        // A second start must not overwrite the stored value.
        app.onCreate();
        assertEquals(1, prefs.getLong("install_time", 0));
    }

    @Test
    public void schedulesTheWorkersThatTheSettingAsksFor() throws Exception {
        // With the default setting, the first start queues Worker1 and Worker2 but not Worker3.
        assertEquals(1, enqueued(Worker1.class));
        assertEquals(1, enqueued(Worker2.class));
        assertEquals(0, enqueued(Worker3.class));

        // With game loading off, the next start must queue Worker3, while Worker1 still counts
        // once.
        prefs.edit().putBoolean("should_load_games", false).apply();
        app.onCreate();
        assertEquals(1, enqueued(Worker1.class));
        assertEquals(1, enqueued(Worker3.class));
    }

    @Test
    public void readsTheInstallReferrerFromThePlayStore() throws Exception {
        // The referrer is registered percent-encoded, and the referrer flag starts out true.
        ReferrerService.register(app, "utm_source%3Dads%26utm_medium%3Dbanner");
        assertTrue(prefs.getBoolean("referrer", true));
        app.onCreate();
        // The referrer result arrives on the main looper, so it is run before checking that the
        // flag was cleared.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.getBoolean("referrer", true));
    }

    @Test
    public void getQueryMapSplitsPairsAtTheFirstEqualSign() {
        // Covers three cases: a plain pair, a value that holds '=', and a key with no '='.
        Map<String, String> map = Utils.getQueryMap("a=1&b=x=y&c");
        assertEquals("1", map.get("a"));
        assertEquals("x=y", map.get("b"));
        assertEquals("", map.get("c"));
        assertEquals(3, map.size());
    }

    private int enqueued(Class<?> worker) throws Exception {
        int count = 0;
        // WorkManager tags each request with its worker's class name, so this counts requests per
        // class, and only the ENQUEUED ones.
        for (WorkInfo info : WorkManager.getInstance(app).getWorkInfosByTag(worker.getName()).get())
            if (info.getState() == WorkInfo.State.ENQUEUED) count++;
        return count;
    }
}
