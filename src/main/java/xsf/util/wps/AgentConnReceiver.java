/*
 * Receives the agent connection broadcast, reads its boolean AgentState extra, and shows a short
 * toast only when the agent is reported as not connected.
 */
package xsf.util.wps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

/**
 * <p>第三方代理连接广播监听</p>
 * <p>广播接收wps连接状态</p>
 *
 */
public class AgentConnReceiver extends BroadcastReceiver {

	/**
	 * Agent当前的状态
	 */
	public static final String BROAD_THIRD_AGENT_STATE = "AgentState";
	/**
	 * Agent连接广播
	 */
	public static final String BROAD_THIRD_AGENT_CONN = "cn.norvavio.moffice.agent.connected";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		//Agent当前的状态
		boolean connState = bundle.getBoolean(BROAD_THIRD_AGENT_STATE, false);
		// A missing AgentState extra counts as false, so any toast shown reads "agent connected:
		// false", while a true state shows nothing.
		if (!connState)
			Toast.makeText(context, "agent connected: " + connState,
					Toast.LENGTH_SHORT).show();
	}
}
