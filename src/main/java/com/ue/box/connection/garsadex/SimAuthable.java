package com.ue.box.connection.garsadex;

/**
 * 标记可进行SIM卡认证的界面
 */
public interface SimAuthable {
}
