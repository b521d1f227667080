/*
 * Contract for a connection manager whose methods are named for a life cycle from init through
 * connect, reconnect, settings and close to destroy. Status-reporting calls take a
 * ConnectionListening, and activity results are forwarded through onActivityResult.
 */
package com.ue.box.connection;

import android.content.Context;
import android.content.Intent;

/**
 * 连接管理器
 */
public interface IConnectionManager {

    void init(Context context);

    void connection(Context context, ConnectionListening connListening);

    void reConnection(Context context, ConnectionListening connListening);

    void setting(Context context, boolean vpnBackgroundConn, ConnectionListening connListening);

    void close(Context context, ConnectionListening connListening);

    void destroy(Context context);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void finishActivity();
}
