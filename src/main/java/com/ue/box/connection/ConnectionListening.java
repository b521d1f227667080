/*
 * Turns Observer updates into the abstract connection(int) callback that subclasses implement to
 * react to a status code.
 */
package com.ue.box.connection;

import java.util.Observable;
import java.util.Observer;

/**
 * 连接状态监听：VPN管理器通过Observable发送状态（1成功，-1失败，-2断开，-3无网络）
 */
public abstract class ConnectionListening implements Observer {

    public abstract boolean connection(int status);

    @Override
    public void update(Observable o, Object arg) {
        // Arguments that are not Integer, including null, are dropped, and the boolean that
        // connection returns is ignored here.
        if (arg instanceof Integer) {
            connection((Integer) arg);
        }
    }
}
