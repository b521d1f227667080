/*
 * Stand-in for the handwriting SDK's PDF document screen, which WPSPlugin.PDFHandWrite starts by
 * name. It does not render the PDF or take ink: it shows the name of the file it was given (extra
 * fileName) and answers through EventBus as DroidGapActivity.getEvent(JSONObject) reads it:
 * 保存 (shown when canEdit) posts {name:"save", path:<filePath>}, which uploads the file to the
 * page's saveUrl; 发送 posts {name:"send"} and 返回 {name:"back"}, which reach the page; 返回 closes.
 */
package com.kinggrid.demo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class DocumentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView name = new TextView(this);
		name.setText(getIntent().getStringExtra("fileName"));
		root.addView(name);
		if (getIntent().getBooleanExtra("canEdit", false)) {
			root.addView(button("保存", "save", getIntent().getStringExtra("filePath"), false));
		}
		root.addView(button("发送", "send", null, false));
		root.addView(button("返回", "back", null, true));
		setContentView(root);
	}

	private Button button(String text, final String event, final String path, final boolean close) {
		Button button = new Button(this);
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					EventBus.getDefault().post(new JSONObject().put("name", event).put("path", path));
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (close) {
					finish();
				}
			}
		});
		return button;
	}
}
