/*
 * Callbacks an update task uses to report progress, success or failure.
 */
package com.ue.box.util;

/**
 * 更新监听
 */
public interface OnUpdateLisenter {

    void upldating(long max, long progress);

    void succeed(boolean exit);

    void error();
}
