/*
 * Centered popup with a message and two buttons whose texts come from the constructor. Button taps
 * go to a caller-set listener; with no listener set, either button simply closes the popup.
 */
package com.ue.box.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ue.box.R;

/**
 * 居中的提示弹窗：一段提示和左右两个按钮
 */
public class PromptPop extends PopupWindow {
	private OnClickListener onClickListener;
	private TextView messageView;

	public interface OnClickListener {
		void leftClick();

		void rightClick();
	}

	public PromptPop(Activity activity, String leftText, String rightText) {
		// The last argument makes the popup focusable so it receives key and touch input.
		super(LayoutInflater.from(activity).inflate(R.layout.pop_prompt, null),
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		View view = getContentView();
		messageView = view.findViewById(R.id.prompt_message);
		Button left = view.findViewById(R.id.prompt_left);
		Button right = view.findViewById(R.id.prompt_right);
		left.setText(leftText);
		right.setText(rightText);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Once a listener is set the popup no longer closes itself, so leftClick must call
				// dismiss when the popup should close.
				if (onClickListener != null) {
					onClickListener.leftClick();
				} else {
					dismiss();
				}
			}
		});
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onClickListener != null) {
					onClickListener.rightClick();
				} else {
					dismiss();
				}
			}
		});
		// Transparent background, so only the layout's own drawing is visible.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		// Touches outside the popup do not dismiss it.
		setOutsideTouchable(false);
	}

	public void setOnClickListener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public void setMessage(String message) {
		// Can be called before or after show, since the text view exists from the constructor
		// onward.
		messageView.setText(message);
	}

	public void show(View parent) {
		// The parent only supplies the window token; offsets 0,0 keep the popup centered.
		showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
}
