/*
 * Sets the activity_look layout as its whole content and defines no input handling, result or
 * navigation of its own.
 */
package com.ue.box.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ue.box.R;

/**
 * 锁定页：ASFApplicationN.IS_LOOK 为真时由 BaseActivity 打开，只显示锁定提示。
 * 不继承 BaseActivity，否则其 onResume 会再次打开本页。
 */
public class LookActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_look);
	}
}
