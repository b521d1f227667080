/*
 * Checks that once NetworkMonitor holds a cached line for a VPN URL on the current network,
 * LineSelectManager hands that line back without a fresh selection. The test confirms the URL
 * needs selecting, caches a LineResult built from two candidate URLs, then runs a CONNECT task and
 * records what its callback receives.
 */
package com.garsadex.ssl.service.line;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.garsadex.ssl.service.netmonitor.NetworkBean;
import com.garsadex.ssl.service.netmonitor.NetworkMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** LineSelectManager hands back the line NetworkMonitor cached for the current network. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LineSelectManagerTest {

    @Test
    public void reusesTheCachedLine() {
        NetworkMonitor monitor = NetworkMonitor.getInstance();
        monitor.init(RuntimeEnvironment.getApplication());
        NetworkBean network = monitor.buildNetworkInformation();
        assertNotNull(network);
        String url = "https://vpn.example:443";
        // Nothing is cached for this URL yet, so a selection would be needed.
        assertTrue(monitor.isNeedSelectLine(url));

        String[] candidates = {"https://line1.example", "https://line2.example"};
        // The second candidate is cached as the chosen line, together with its IP address and the
        // full candidate list.
        monitor.updateCacheNetworkInfo(url, new LineResult(candidates[1], 2, "10.0.0.2", candidates), network);
        assertFalse(monitor.isNeedSelectLine(url));

        final List<Object> got = new ArrayList<>();
        boolean started = LineSelectManager.getInstance().doLineSelectTask(url, LineSelectionTask.TaskType.CONNECT,
                new SelectLineCallback() {
                    @Override
                    public void onSelectLineSuccess(LineResult lineResult, boolean lineChanged) {
                        got.add(lineResult);
                        got.add(lineChanged);
                    }

                    @Override
                    public void onSelectLineFailed(int errCode) {
                        got.add(errCode);
                    }
                }, null);

        // The list is checked right after the call with no waiting, so the success callback must
        // already have run by then.
        assertTrue(started);
        assertEquals(2, got.size());
        LineResult line = (LineResult) got.get(0);
        assertEquals("https://line2.example", line.getSelectedUrl());
        assertEquals("10.0.0.2", line.getIpAddress());
        assertArrayEquals(candidates, line.getCandidates());
        // lineChanged is false because the line handed back is the one already cached.
        assertEquals(false, got.get(1));
    }
}
