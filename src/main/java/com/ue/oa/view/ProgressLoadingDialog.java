/*
 * A modal dialog that shows a message, a progress view and a cancel button, built by inflating one
 * layout in the constructor. The setters return the dialog so that calls can be chained. Progress
 * only moves forward unless reset to 0. Back presses and touches outside do not close it, so only
 * the cancel button or a dismiss call from code can.
 */
package com.ue.oa.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ue.box.R;

/**
 * 带进度条的等待框
 */
public class ProgressLoadingDialog extends Dialog {
    private CompletedView sProgress;
    private View mLayout;
    private TextView mBtn_cancel,mText_msg;
    private Context context;
    OnCancelClickListener mClickListener;
    /**
     * This is the last progress value that was accepted; getProgress reports this value rather
     * than reading the view.
     */
    int lastProgress=0;
    public ProgressLoadingDialog(Context context) {
        super(context, R.style.AppCompat_Dialog);
        this.context = context;
        initView();
    }

    private void initView () {
        //在此处获取布局View对象
        mLayout = ((LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.progress_dialog, null, false);
        addContentView(mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        sProgress = mLayout.findViewById(R.id.tasks_view);
        mBtn_cancel =  mLayout.findViewById(R.id.btn_cancel);
        mText_msg =  mLayout.findViewById(R.id.text_msg);
        // The dialog is dismissed before the listener runs, so the listener sees a dialog that is
        // already closing.
        mBtn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dismiss();
               if(mClickListener!=null){
                   mClickListener.onCancel();
               }
            }
        });
        setContentView(mLayout);
        // With cancelable off, the back key does nothing, and the cancel button becomes the user's
        // only way out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public ProgressLoadingDialog setOnCancelClickListener (OnCancelClickListener mClickListener){
        this.mClickListener = mClickListener;
        return this;
    }

    public ProgressLoadingDialog setMessage (String msg){
        if(mText_msg!=null){
            mText_msg.setText(msg);
        }
        return this;
    }

    public ProgressLoadingDialog hideCancelBt (boolean hideButton) {
        if(hideButton){
            if (mBtn_cancel!=null) {
                mBtn_cancel.setVisibility(View.GONE);
            }
        }else{
            if (mBtn_cancel!=null) {
                mBtn_cancel.setVisibility(View.VISIBLE);
            }
        }

        return this;
    }

    public ProgressLoadingDialog setCancelText (String text){
        if (mBtn_cancel!=null) {
            mBtn_cancel.setText(text);
        }
        return this;
    }

    public ProgressLoadingDialog hideProgress (boolean hide) {
        if(sProgress!=null){
            sProgress.setVisibility(hide?View.GONE:View.VISIBLE);
        }
        return this;
    }

    public void setProgress(int progress){
        // A lower or equal value is ignored, so stale updates cannot move the bar backwards; 0
        // always passes and resets it. For example, with last at 40, a call with 30 is dropped, 55
        // is shown, and 0 starts the bar again from 0.
        if((sProgress!=null && progress>lastProgress) || progress==0) {
            sProgress.setProgress(progress);
            lastProgress=progress;
        }
    }

    public int getProgress() {
        return lastProgress;
    }

    public interface OnCancelClickListener {
        void onCancel();
    }
}
