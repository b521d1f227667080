package xsf.util.wps.agent;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import xsf.util.wps.AgentConnReceiver;

/**
 * <p>第三方代理服务</p>
 * <p>The office app binds here as the third-party agent. Binding and unbinding are announced with
 * the agent-connected broadcast (extra AgentState) that AgentConnReceiver listens for.</p>
 */
public class AgentMessageService extends Service {

    private final IBinder binder = new Binder();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        sendState(true);
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        sendState(false);
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        sendState(true);
    }

    private void sendState(boolean connected) {
        Intent state = new Intent(AgentConnReceiver.BROAD_THIRD_AGENT_CONN);
        state.putExtra(AgentConnReceiver.BROAD_THIRD_AGENT_STATE, connected);
        sendBroadcast(state);
    }
}
