/*
 * Asks an installed agent for a token through MbsAgentClient, with the blocking request run on a
 * worker thread and the result delivered on the activity's UI thread. A generation counter lets
 * destroy silence any request that is still in flight.
 */
package com.ue.oa.util;

import android.app.Activity;

import com.uu.mbs.MbsAgentClient;

public class UUMbsAgentManager {
    private ResultCallback mResultCallback;
    public interface ResultCallback {
        public void result( boolean success, String errorMessage );
    }

    /**
     * The client is created lazily by client() and shared by every call until destroy clears it.
     */
    private static MbsAgentClient client;
    /** Raised by destroy(), so a token that arrives later is not delivered. */
    private static int generation = 0;

    /**
     * When the agent is missing, the callback runs at once on the calling thread. Otherwise it
     * runs later, on the UI thread.
     */
    public static void init(Activity activity, ResultCallback rc) {
        if (!checkInstall(activity)) {
            rc.result(false, "agent not installed");
            return;
        }
        getToken(activity, rc);
    }

    public static void getToken(Activity activity, ResultCallback callback) {
        final MbsAgentClient agent = client();
        // The generation is captured at request time. If destroy moves it from 0 to 1 before the
        // token arrives, the check below sees 0 != 1 and drops the result.
        final int current = generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The agent reference captured above is used here, so a request already running
                // completes against the old client even after destroy.
                final MbsAgentClient.TokenResult token = agent.requestToken();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (current == generation) {
                            callback.result(token.success, token.data);
                        }
                    }
                });
            }
        }).start();
    }

    public static boolean checkInstall(Activity activity) {
        return client().isAgentInstalled(activity);
    }

    private static MbsAgentClient client() {
        if (client == null) {
            client = new MbsAgentClient();
        }
        return client;
    }

    public static void destroy() {
        generation++;
        // The next call to client() creates a fresh instance.
        client = null;
    }
}
