/*
 * Hosts the OFD viewer fragment inside the activity_suwell_view layout.
 */
package com.ue.box.module.suwell;

import android.os.Bundle;

import com.ue.box.R;
import com.ue.box.activity.BaseActivity;

/**
 * OFD 查看页：承载 SuwellViewFragment，参数（PATH、TITLE、infoId、fileId）由片段从本页 Intent 读取
 */
public class SuwellViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A new SuwellViewFragment is added only on first creation; after recreation the fragment
		// manager restores the old one, so adding another would give two.
		if (savedInstanceState == null) {
			setContentView(R.layout.activity_suwell_view, R.id.suwell_fragment_container, new SuwellViewFragment());
		} else {
			setContentView(R.layout.activity_suwell_view);
		}
	}
}
