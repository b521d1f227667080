package com.ue.box.receiver;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** V6: NetWorkStateReceiver tells its listener when the network is gone. */
@RunWith(RobolectricTestRunner.class)
public class NetWorkStateReceiverTest {

    @Test
    public void networkLossReachesTheCallback() {
        Application app = RuntimeEnvironment.getApplication();
        List<Boolean> got = new ArrayList<>();
        app.registerReceiver(new NetWorkStateReceiver(got::add), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        // no active network, and the check address (Config.CHECK_IP, unset) does not answer
        assertEquals("[false, false]", got.toString());
    }
}
