/*
 * Hosts a DianjuViewFragment in a plain content layout and routes the back key and returned
 * activity results to it. onCreate reads the tab list and the web-tab flag from the launching
 * intent, optionally blocks screenshots, then adds the fragment. On back, the fragment's edit
 * state decides whether a save prompt is shown or the activity simply finishes.
 */
package com.ue.oa.dianju;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ue.box.R;
import com.ue.box.activity.BaseActivity;
import com.ue.oa.config.Feature;

import org.json.JSONArray;
import org.json.JSONException;

public class DianjuViewActivity extends BaseActivity {

	/**
	 * Tab list used when the "tab" extra parses to an empty array.
	 */
	public static final String DEFAULT_TAB = "[" +
			"{\"title\":\"签批单\",\"type\":\"sign\"}," +
			"{\"title\":\"表单\",\"type\":\"form\"}," +
			"{\"title\":\"附件\",\"type\":\"attachment\"}" +
			"]";

	/**
	 * 传递到Fragement的参数
	 */
	public JSONArray mJsonArray;
	private DianjuViewFragment fragment;
	/**
	 * Starts at 0, the value getTabSignPosition returns, so until something else changes it the
	 * back key goes straight to the exit check in the else branch.
	 */
	public int position = 0;
	private boolean webDianjutTab;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		fragment = new DianjuViewFragment();

		// The flag is added before setContentView, so the window is protected from its first
		// frame.
		if(Feature.FEATURE_WINDOW_FLAG_SECURE){
			// 设置不允许截屏
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}

		webDianjutTab = getIntent().getBooleanExtra("webDianjutTab", false);
		String tabs = getIntent().getStringExtra("tab");
		// If parsing throws JSONException it is ignored and mJsonArray keeps its previous value,
		// which is null on first creation.
		try{
			mJsonArray = new JSONArray(tabs);

			if(mJsonArray.length() == 0)
				mJsonArray = new JSONArray(DEFAULT_TAB);
		}catch (JSONException e){}

		this.setContentView(R.layout.common_activity_content);

		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.add(R.id.content, fragment);
		transaction.commit();
	}
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Only on a web tab other than the sign tab does the fragment first try to step back,
			// and the exit check runs only when that call returns true.
			if(position != fragment.getTabSignPosition() && webDianjutTab) {
				if(position != fragment.getTabSignPosition()) {
					boolean first = fragment.back(position);
					boolean modify = modifyDianju();
					// web区域点击返回键,第一次回退一页,第二次回退原生页面
					if(first) {
						if(modify)
							fragment.dianjuExitModifyRemding();
						else
							finish();
					}
				}
			}else {
				boolean modify = modifyDianju();
				if(modify)
					fragment.dianjuExitModifyRemding();
				else
					finish();
			}
			return false;
		}else {
			return false;
		}
	}

	public boolean modifyDianju() {
		// With the reminder feature off this reports no changes, so back always finishes without
		// prompting.
		if (Feature.DIANJU_EXIT_REMINDING) {
			return fragment != null && fragment.isModifyDianju();
		} else {
			return false;
		}
	}

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {
		super.onPointerCaptureChanged(hasCapture);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode){
			// Only this request code paired with result code 30000 reloads the signed file into
			// the fragment.
			case 30001:
				if(resultCode == 30000){
					// 点聚
					if(fragment != null)
						fragment.reloadXformDianju();
				}
				break;
		}
	}
}
