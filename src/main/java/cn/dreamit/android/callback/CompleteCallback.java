package cn.dreamit.android.callback;

/**
 * 完成回调
 */
public interface CompleteCallback {
    void onComplete();
}
