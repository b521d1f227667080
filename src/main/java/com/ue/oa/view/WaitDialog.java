/*
 * A dialog fragment that shows a wait message and keeps itself on screen for a minimum time. show
 * records the start time and creates a main-thread Handler. dismiss compares the time since show
 * with delayTime and closes at once or posts the close for later. onDestroy clears any pending
 * posts on that Handler. A message set before the view exists is stored and applied in
 * onViewCreated.
 */
package com.ue.oa.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.ue.asf.util.StringHelper;
import com.ue.box.R;

import java.util.Objects;

/**
 * 自定义等待对话框
 */

public class
WaitDialog extends DialogFragment {
    private static final String TAG = "HintDialog";
    private String message;
    private TextView mMessage;
    private boolean isTransparent = false;
    private OnDismissClickListener onDismissClickListener;
    /**
     * This holds the time of the last show call; it stays 0 if show was never called, which makes
     * the elapsed time in dismiss large, so the close happens at once.
     */
    long showingTime = 0l;
    /**
     * This is the minimum time in milliseconds that the dialog stays visible; the three-argument
     * show overrides it.
     */
    private int delayTime = 400;
    private Handler mHandler;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.dialog_theme3);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissClickListener != null) {
            onDismissClickListener.onDismissClick();
        }
    }

    public void setOnDismissClickListener(OnDismissClickListener onDismissClickListener) {
        this.onDismissClickListener = onDismissClickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_wait_box, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mMessage = (TextView) view.findViewById(R.id.dialog_message);
        if (StringHelper.isNotNullAndEmpty(message)) {
            mMessage.setText(message);
        }
        // This listener lets the back key close the dialog, but onResume later replaces it.
        Objects.requireNonNull(getDialog()).setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // 点击返回按钮关闭对话框
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // With no dialog, showsDialog is turned off before super, so the fragment's view is not
        // attached to a dialog that does not exist.
        if (getDialog() == null) {
            setShowsDialog(false);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            Window dialogWindow = getDialog().getWindow();
            dialogWindow.setGravity(Gravity.CENTER);
            dialogWindow.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (isTransparent) {
                WindowManager.LayoutParams windowParams = dialogWindow.getAttributes();
                // A dimAmount of 0 removes the darkening behind the dialog; isTransparent is only
                // read here.
                windowParams.dimAmount = 0.0f;
                dialogWindow.setAttributes(windowParams);
            }
            // This replaces the key listener from onViewCreated: back is consumed without
            // dismissing, so after resume the back key does not close the dialog.
            getDialog().setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public void show(FragmentManager manager, String tag) {

        // The Handler is bound to the main looper so that a delayed dismiss runs on the UI thread,
        // whatever thread called dismiss.
        mHandler = new Handler(Looper.getMainLooper());
        showingTime = System.currentTimeMillis();
        super.show(manager, tag);
    }

    public void show(FragmentManager manager, String tag, int delayTime) {
        this.delayTime = delayTime;
        show(manager, tag);
    }

    public void setMessage(String message) {
        // The text goes straight to the view only once it exists; otherwise the message is kept
        // for onViewCreated. An empty message with the view present is stored but not shown.
        if(mMessage!=null && StringHelper.isNotNullAndEmpty(message)){
            mMessage.setText(message);
        }else{
            this.message = message;
        }

    }

    public interface OnDismissClickListener {
        public void onDismissClick();
    }

    @Override
    public void dismiss() {
        long over = System.currentTimeMillis();

        long elapsed = over - showingTime;
        // Example: with delayTime 400 and dismiss called 150 ms after show, the real dismiss is
        // posted 250 ms later.
        if (elapsed < delayTime) {
            mHandler.postDelayed(() ->WaitDialog.super.dismiss(), delayTime - elapsed);
        } else {
            super.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        if(mHandler!=null){
            // This drops a pending delayed dismiss so that it cannot run on a destroyed fragment.
            mHandler.removeCallbacksAndMessages(null);
            mHandler=null;
        }
        super.onDestroy();
    }
}
