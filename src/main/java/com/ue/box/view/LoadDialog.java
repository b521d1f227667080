/*
 * Non-cancellable loading dialog that switches between a progress spinner with a wait message and
 * a fingerprint icon with a fingerprint hint. The chosen mode is kept in a flag and applied to the
 * views whenever they exist.
 */
package com.ue.box.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ue.box.R;

/**
 * 加载框；指纹验证时显示指纹图标和提示
 */
public class LoadDialog extends Dialog {
	private ProgressBar progressBar;
	private ImageView fingerView;
	private TextView textView;
	private boolean finger = false;

	public LoadDialog(Activity context) {
		super(context);
		// Neither back nor an outside touch dismisses it, so the owner must close it.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_load);
		progressBar = findViewById(R.id.load_progress);
		fingerView = findViewById(R.id.load_finger);
		textView = findViewById(R.id.load_text);
		// Applies a mode chosen through showFinger before the dialog was first shown.
		applyFinger();
	}

	/**
	 * @param show 显示指纹图标和"请验证指纹"，否则显示加载进度
	 */
	public void showFinger(boolean show) {
		finger = show;
		applyFinger();
	}

	public void hideFinger() {
		showFinger(false);
	}

	public boolean isFingerShowing() {
		return finger;
	}

	private void applyFinger() {
		// Views exist only after onCreate, so before that the flag is just stored.
		if (fingerView == null) {
			return;
		}
		fingerView.setVisibility(finger ? View.VISIBLE : View.GONE);
		progressBar.setVisibility(finger ? View.GONE : View.VISIBLE);
		textView.setText(finger ? R.string.core_finger_hint : R.string.core_please_wait);
	}
}
