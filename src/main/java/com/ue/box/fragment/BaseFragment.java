package com.ue.box.fragment;

import android.content.Intent;
import android.os.Message;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ue.asf.util.Log;
import com.ue.box.activity.BaseActivity;

/**
 * Base for fragments hosted by a BaseActivity. Each helper forwards to the host activity, and when
 * there is no such host it does nothing or falls back to a plain toast.
 */
public class BaseFragment extends Fragment {

    /**
     * 默认显示进度条
     *
     * @see #showProgressDialog(String)
     * @see #removeProgressDialog()
     */
    public void showProgressDialog() {
        // getBaseActivity returns null when the fragment is detached or its host is not a
        // BaseActivity, so every forwarder checks for null first.
        BaseActivity a = getBaseActivity();
        if (a != null) {
            a.showProgressDialog();
        }
    }

    /**
     * 设置状态条的描述信息
     *
     * @see #showProgressDialog()
     * @see #removeProgressDialog()
     */
    public void showProgressDialog(final String message) {
        BaseActivity a = getBaseActivity();
        if (a != null) {
            a.showProgressDialog(message);
        }
    }

    /**
     * 取消进度条显示
     *
     */
    public void removeProgressDialog() {
        BaseActivity a = getBaseActivity();
        if (a != null) {
            a.removeProgressDialog();
        }
    }

    /**
     * 显示提示条(文本方式)
     *
     * @param message <i>提示内容</i>
     */
    public void showToast(final String message) {
        BaseActivity a = getBaseActivity();
        if (a != null) {
            a.showToast(message);
        } else if (getActivity() != null) {
            // A host that is not a BaseActivity still gets a short toast, built directly from
            // getActivity(); a detached fragment shows none.
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 显示提示条(资源文件中定义的文本方式)
     *
     * @param messageId <i>提示内容的资源文件ID</i>
     */

    public void showToast(final int messageId) {
        BaseActivity a = getBaseActivity();
        if (a != null) {
            a.showToast(messageId);
        } else if (getActivity() != null) {
            Toast.makeText(getActivity(), messageId, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取本Fragment所在的Activity
     *
     * @return Activity - 本Fragment所在的Activity
     */
    public BaseActivity getBaseActivity() {
        FragmentActivity fa = getActivity();
        // Returns null and logs an error both when detached and when the host is some other
        // FragmentActivity; callers must handle null.
        if (fa != null && fa instanceof BaseActivity) {
            return (BaseActivity) fa;
        }
        Log.e("ASF", "BaseActivity不能为空");
        return null;
    }

    /**
     * 通过所在的Activity在子线程中发送消息
     *
     * @param msgId 消息类型
     */
    public void sendInThread(final int msgId) {
        BaseActivity a = getBaseActivity();
        if (a != null) {
            a.sendInThread(msgId);
        }
    }

    /**
     * 消息处理回调，默认不做处理，由子类覆盖
     *
     * @param msg
     */
    protected void onReceivedMessage(final Message msg) {
        // callback
    }

    /**
     * 通知处理回调，默认不做处理，由子类覆盖
     *
     * @param notifyId - 通知id
     * @param flag
     * @param step
     * @see #onReceivedNotify(int, int, int, Intent)
     */
    protected void onReceivedNotify(final int notifyId, final int flag, final int step) {
        // callback
    }

    /**
     * 带参数的通知处理回调，默认转交给不带参数的版本
     *
     * @param notifyId    - 通知id
     * @param flag
     * @param step
     * @param msgIntent   - 接收的参数
     * @see #onReceivedNotify(int, int, int)
     */
    protected void onReceivedNotify(final int notifyId, final int flag, final int step,
                                    final Intent msgIntent) {
        // Subclasses that don't need the Intent only override the three-argument version.
        // Overriding this one without calling super skips that delegation.
        onReceivedNotify(notifyId, flag, step);
    }
}
