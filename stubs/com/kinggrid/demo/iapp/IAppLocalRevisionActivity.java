/*
 * Stand-in for the handwriting SDK's opinion revision screen, which WPSPlugin's opinionDownload
 * task starts by name with the downloaded data file (extras dataPath, imagePath, thumbnailPath,
 * downLoadResult). It takes no ink: it shows the data file's name and answers through EventBus as
 * DroidGapActivity.getEvent(JSONObject) reads it: 保存 writes a plain placeholder image to imagePath
 * and thumbnailPath, then posts {name:"handWriteSave", path:<dataPath>} (the image, thumbnail and
 * data files go to saveUrl); 删除 posts {name:"handWriteDelete", path:<dataPath>} (deleteUrl is
 * asked); 返回 posts {name:"back"}, which reaches the page, and closes.
 */
package com.kinggrid.demo.iapp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;

public class IAppLocalRevisionActivity extends Activity {
	private String dataPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dataPath = getIntent().getStringExtra("dataPath");
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView name = new TextView(this);
		name.setText(new File(dataPath).getName());
		root.addView(name);
		root.addView(button("保存", "handWriteSave", dataPath));
		root.addView(button("删除", "handWriteDelete", dataPath));
		root.addView(button("返回", "back", null));
		setContentView(root);
	}

	private Button button(String text, final String event, final String path) {
		Button button = new Button(this);
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if ("handWriteSave".equals(event)) {
						writeImage(getIntent().getStringExtra("imagePath"), 400, 200);
						writeImage(getIntent().getStringExtra("thumbnailPath"), 100, 50);
					}
					EventBus.getDefault().post(new JSONObject().put("name", event).put("path", path));
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (path == null) {
					finish();
				}
			}
		});
		return button;
	}

	private static void writeImage(String path, int width, int height) throws Exception {
		new File(path).getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		FileOutputStream out = new FileOutputStream(path);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}
}
