/*
 * Drives the startup splash screen for subclasses. onCreate drops a duplicate launch, optionally
 * blocks screenshots and shows the layout given to the constructor. Subclasses then call
 * configFileToast, which warns in debug builds about a local config file and calls goStart, and
 * goStart hands over to the subclass's init. update either starts an update check whose result
 * comes back through updateLisenter, or calls go at once. The permission and activity-result
 * handlers feed the same listener or go, so startup ends in go, finish, or the certificate login
 * in baoShanLogin.
 */
package com.ue.asf.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.ue.asf.activity.util.Update;
import com.ue.asf.util.APKHelper;
import com.ue.asf.util.FileHelper;
import com.ue.asf.util.StringHelper;
import com.ue.box.BuildConfig;
import com.ue.box.activity.BaseActivity;
import com.ue.box.app.ASFApplicationN;
import com.ue.box.config.Project;
import com.ue.box.util.Configuration;
import com.ue.box.util.OnUpdateLisenter;
import com.ue.box.util.SharedPreferencesUtil;
import com.ue.box.util.SystemUtils;
import com.ue.oa.baoshan.BaoshanCaLoginActivity;
import com.ue.oa.baoshan.WebUtil;
import com.ue.oa.config.Feature;

import java.io.File;

public abstract class BaseSplashActivity extends BaseActivity {
	/**
	 * Layout shown by onCreate; set by either constructor.
	 */
	private int contentLayoutId;
	/**
	 * Raw resource copied by copyDataBase; left at its default 0 when the one-argument constructor
	 * is used.
	 */
	private int databaseId;

	public BaseSplashActivity(int contentLayoutId) {
		this.contentLayoutId = contentLayoutId;
	}

	public BaseSplashActivity(int contentLayoutId, int databaseId) {
		this.contentLayoutId = contentLayoutId;
		this.databaseId = databaseId;

	}

	/**
	 * A stored "baoshan_cert" value means a certificate is known, so login runs through WebUtil
	 * while this screen stays up. Without one, the login activity opens and the splash finishes,
	 * so back does not return to it.
	 */
	public void baoShanLogin() {
		String mCertID = (String) SharedPreferencesUtil.getData("baoshan_cert", "");
		if (StringHelper.isNotNullAndEmpty(mCertID)) {
			WebUtil webUtil = new WebUtil(this);
			webUtil.certLogin();
		} else {
			Intent intent = new Intent(this, BaoshanCaLoginActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 当Activity所在的stack已经启动过，那么应该finish掉，保证不被创建多次
		if (!((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) == 0)) {
			finish();
			return;
		}
		log("in BaseSplashActivity...");

		if (Feature.FEATURE_WINDOW_FLAG_SECURE) {
			// 实现截屏隐藏
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
		setContentView(contentLayoutId);
	}

	/**
	 * With the config file present, debug builds wait for the dialog's confirm button before
	 * goStart, while release builds call goStart at once. In both cases the toast is shown too,
	 * even while the debug dialog is still open. Without the file, goStart runs directly.
	 */
	public void configFileToast() {
		String fileExitPath = ASFApplicationN.getWorkDir() + Configuration.APP_CONFIG_FILE;
		File file = new File(fileExitPath);
		if (file.exists()) {
			if (BuildConfig.DEBUG) {
				// Debug版本
				AlertDialog.Builder builder = new AlertDialog.Builder(BaseSplashActivity.this);
				builder.setTitle("提示");
				StringBuilder sb = new StringBuilder("您正在使用box.config文件").append("\n");
				sb.append("地址为：").append(ASFApplicationN.WWW_BASE).append(ASFApplicationN.INDEX_URL);
				builder.setMessage(sb.toString());
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						goStart();
					}
				});
				builder.show();
			} else {
				goStart();
			}
			SystemUtils.showToast(this, "您正在使用box.config文件");
		} else {
			goStart();
		}
	}

	/**
	 * Overridable hook between the config check and the subclass's init.
	 */
	protected void goStart() {
		init();
	}

	/** 如果是异步更新，更新完后不用走go() */
	public void update() {
		if (!Feature.FEATURE_CHECK_UPDATE_ASYNC) {
			runOnUiThread(
					() -> APKHelper.checkUpdate(this, updateLisenter));
		} else {
			go();
		}
	}

	/**
	 * go start act
	 */
	protected abstract void go();

	/**
	 * init splash view...
	 */
	protected abstract void init();

	protected void instanVoice() {
		APKHelper.installFromAssets(this, "google_voice.apk", "com.google.android.voicesearch");
	}

	/**
	 * The raw resource is copied only when database.sqlite is absent, so an existing database is
	 * never replaced. The result is only logged, so startup continues even if the copy fails.
	 */
	protected void copyDataBase() {
		String dataBaseFileName = "database.sqlite";
		File dir = new File(ASFApplicationN.getDataBaseDir());
		if (!dir.exists()) {
			// 创建数据库目录
			dir.mkdirs();
		}
		File dbFile = new File(ASFApplicationN.getDataBaseDir() + dataBaseFileName);
		if (!dbFile.exists()) {
			// 判断如果数据库文件不存在则复制
			Log.d(ASFApplicationN.ID, "准备复制数据库...");
			boolean opResult = FileHelper.copyRawFile(this, databaseId, dbFile, true);
			Log.d(ASFApplicationN.ID, "数据库复制" + (opResult ? "成功" : "失败"));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 10021 with RESULT_CANCELED skips the update and continues startup. Other
		// result codes and requests are ignored here.
		if (requestCode == 10021) {
			if (resultCode == Activity.RESULT_CANCELED) {
				// 没有安装未知安装权限
				go();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (Feature.PERMISSION_USED_REQUEST) {
			if (requestCode == Update.UPDATE_PERMISSION_CODE) {
				// Any single denied permission ends the screen. An empty grantResults array skips
				// the loop, so the update still runs.
				for (int grantResult : grantResults) {
					if (grantResult != PackageManager.PERMISSION_GRANTED) {
						SystemUtils.showToast(this, "权限获取失败");
						finish();
						return;
					}
				}
				APKHelper.update(this, ASFApplicationN.UPDATA_BASE_URL, updateLisenter);
			}
		}
	}

	/**
	 * Shared by the update check and the post-permission update. upldating and error are empty, so
	 * progress and failures never advance the splash on their own. Only succeed moves on:
	 * exit=true finishes, otherwise the project flag picks certificate login or go.
	 */
	private OnUpdateLisenter updateLisenter = new OnUpdateLisenter() {

		@Override
		public void upldating(long max, long progress) {
		}

		@Override
		public void succeed(boolean exit) {
			if (exit) {
				finish();
			} else {
				if (Project.PROJECT_SH_BAOSHAN) {
					baoShanLogin();
				} else {
					go();
				}
			}
		}

		@Override
		public void error() {
		}
	};

}
