/*
 * Drives TicketAuthManager through one full cycle on a Robolectric context. The ticket values and
 * gateway host are fed in through SystemConfiguration and SettingManager and then saved. The
 * "ticketInfo" preferences are read directly to see what was written, and a second init reloads
 * the manager from them, covering the trip back to the plain ticket and address. The last part
 * saves without persisting and checks that clearing also resets the in-memory state.
 */
package com.garsadex.ssl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import com.garsadex.ssl.service.setting.SettingManager;
import com.garsadex.ssl.service.setting.SystemConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** TicketAuthManager saves the ticket (encrypted), reads it back and clears it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TicketAuthManagerTest {

    @Test
    public void savesReadsAndClearsTheTicket() {
        Context context = RuntimeEnvironment.getApplication();
        TicketAuthManager manager = TicketAuthManager.getInstance();
        manager.init(context);
        assertFalse(manager.ticketAuthAvailable(context));

        // what the gateway handed over at the end of a mode-2 login
        SystemConfiguration.getInstance().setTicketInfo("auth.ticket.key", "T-12345");
        SystemConfiguration.getInstance().setTicketInfo("auth.ticketEnable.key", "1");
        SettingManager.getInstance().setGlobalValue("global_host", "http://127.0.0.1:4430");
        // Passing true sends the save to the preferences, as the checks below show; the false save
        // further down leaves them empty.
        manager.saveTicketInfo(2, true);

        SharedPreferences sp = context.getSharedPreferences("ticketInfo", Context.MODE_PRIVATE);
        String stored = sp.getString("ticketCode", "");
        assertFalse(stored.isEmpty());
        // The stored value differs from the plain ticket, so the preferences hold an encoded form
        // rather than the text itself.
        assertNotEquals("T-12345", stored);

        manager.init(context);   // reads the preferences again
        assertEquals("T-12345", manager.getmTicketCode());
        assertEquals("http://127.0.0.1:4430", manager.getmVpnAddress());
        assertTrue(manager.ticketAuthAvailable(context));

        manager.clearTicketInfo();
        assertTrue(sp.getAll().isEmpty());

        // saved for this session only: init must not reload the empty preferences over it
        manager.saveTicketInfo(2, false);
        // Availability is reported while the preferences are empty, so it comes from the state
        // held in memory.
        assertTrue(manager.ticketAuthAvailable(context));
        assertTrue(sp.getAll().isEmpty());

        manager.clearTicketInfo();
        assertFalse(manager.ticketAuthAvailable(context));
    }
}
