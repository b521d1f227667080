/*
 * Copies a folder tree from the APK's assets to storage on a background thread and reports the
 * outcome on the main thread. copyAssetsToSD starts a worker that first asks isUpdate whether the
 * assets' version.txt differs from the stored copy. If so, it copies recursively through
 * copyAssetsToDst. It then posts SUCCESS or FAILED to a main-looper Handler, which forwards to the
 * registered FileOperateCallback. The target root is the app's external files folder when the
 * private-path feature is on and that folder is available, otherwise DIR_PATH. One cached instance
 * holds the callback and the isSuccess and errorStr result fields across runs.
 */
package com.ue.oa.util;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ue.asf.util.FileHelper;
import com.ue.asf.util.StringHelper;
import com.ue.box.app.BoxApplication;
import com.ue.box.utils.JSONHelper;
import com.ue.oa.config.Feature;

import java.io.File;

import org.json.JSONObject;

/***
 * 拷贝Assets文件类
 * 用法：AssetsUtiles.getInstance(getApplicationContext()).copyAssetsToSD("fonts", "fonts").setFileOperateCallback(new FileOperateCallback() {
		@Override
		public void onSuccess() {
			//底层数据复制完成
		}
		@Override
		public void onFailed(String error) {
			//底层数据复制失败
		}
	 });
 * 
 *
 */
public class AssetsUtiles {

	private static AssetsUtiles instance;

	private Context context;

	/**
	 * Set by copyAssetsToDst, or directly by the worker when no copy is needed, then read by the
	 * worker to pick the message to post. It is volatile so the worker reads the latest write.
	 */
	private volatile boolean isSuccess;

	private String errorStr;
	public static final String DIR_PATH = BoxApplication.SD_PATH + "data/";
	
	private FileOperateCallback callback;
	private static final int SUCCESS = 1; // 成功
	private static final int FAILED = 0; // 失败

	/**
	 * Created lazily with the first caller's Context, and later arguments are ignored.
	 */
	public static AssetsUtiles getInstance(Context context) {
		if (instance == null) {
			instance = new AssetsUtiles(context);
		}
		return instance;
	}

	

	private AssetsUtiles(Context context) {
		this.context = context;
	}


	/**
	 * 该方法将Assets文件复制到指定的SD路径
	 * 
	 * @param srcPath
	 *            Assets目录下的文件夹名称
	 * @param sdPath
	 *            sd卡路径
	 */
	public AssetsUtiles copyAssetsToSD(final String srcPath, final String sdPath) {
		
			// The work runs off the calling thread, so this method returns at once and the result
			// arrives later through the callback.
			new Thread(new Runnable() {

				@Override
				public void run() {
					if (isUpdate(context, srcPath, sdPath)) {// 1.比较版本
						copyAssetsToDst(context, srcPath, sdPath);// 2.拷贝到本地
					}else{
						isSuccess = true;
					}

					if (isSuccess) {
						// On failure, errorStr (the message of the last caught exception) becomes
						// the message object that onFailed receives.
						handler.obtainMessage(SUCCESS).sendToTarget();
					} else {
						handler.obtainMessage(FAILED, errorStr).sendToTarget();
					}
				}

			}).start();
		
		// Returning this lets setFileOperateCallback be chained. When the call is made on the main
		// thread, the chained setter runs before the handler can process the result, because the
		// posted message waits for the current main-thread work to finish.
		return this;
	}

	public  void setFileOperateCallback(FileOperateCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * Bound to the main looper, so callbacks run on the UI thread. If no callback is set when a
	 * message arrives, the result is dropped.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (callback != null) {
				if (msg.what == SUCCESS) {
					callback.onSuccess();
				}

				if (msg.what == FAILED) {
					callback.onFailed(msg.obj.toString());
				}
			}
		};
	};

	/**
	 * 该方法将Assets文件复制到指定的SD路径
	 * 
	 * @param context
	 *            上下文
	 * @param srcPath
	 *            Assets目录下的文件夹名称
	 * @param dstPath
	 *            sd卡路径
	 */
	
	private void copyAssetsToDst(Context context, String srcPath, String dstPath) {
		String rootDir;
		// Example: with the private-path feature on and storage mounted, fonts go under the app's
		// external files folder. If getPrivatePath returns empty, they fall back to DIR_PATH.
		if(Feature.FEATURE_COPY_ASSERTS_FONTS_TO_PRIVATE_PATH && StringHelper.isNotNullAndEmpty(getPrivatePath()))
			rootDir = getPrivatePath();
		else
			rootDir = DIR_PATH;

		try {
			// AssetManager.list returns a folder's children and an empty array for a plain file,
			// which is how the two cases are told apart below.
			String[] fileNames = context.getAssets().list(srcPath);// 获取assets目录下的所有文件及目录名

			if (fileNames.length > 0) {// 如果是目录
				File file = new File(rootDir, dstPath);
				if (!file.exists()) {
					file.mkdirs();
				}

				for (String fileName : fileNames) {
					// An empty srcPath means the assets root, so the child name is used alone,
					// without a leading separator. Example: srcPath fonts and child a.ttf recurse
					// as fonts/a.ttf into dstPath/a.ttf.
					if (!srcPath.equals("")) {// srcPath不一定是整个目录，也可以是文件
						copyAssetsToDst(context, srcPath + File.separator
								+ fileName, dstPath + File.separator + fileName);
					} else {
						copyAssetsToDst(context, fileName, dstPath
								+ File.separator + fileName);
					}
				}
			} else {
				File outFile = new File(rootDir, dstPath);
				// Streams the asset into rootDir/dstPath. The parent folder was made when the
				// enclosing folder was visited.
				FileHelper.copyAndCloseStream(context.getAssets().open(srcPath),outFile);
			}
			
			isSuccess = true;
		} catch (Exception e) {
			// Any error ends this call: its message is kept for onFailed and the flag is cleared.
			e.printStackTrace();
			errorStr = e.getMessage();

			isSuccess = false;
		}
	}

	/***
	 * 2、获取asset文件夹的version.txt 对比sd卡指定文件夹下的version.txt文件 获取version字段的值，如果值相等表示不需要更新
	 * 
	 * @return
	 */
	public static boolean isUpdate(Context context, String srcPath,
			String dstPath) {

		try {
			// The stored version is read from DIR_PATH/dstPath/version.txt and the asset version
			// from srcPath/version.txt.
			String sdVersion = FileHelper.getFileContent(DIR_PATH + File.separator + dstPath+File.separator+"version.txt");
			String assetVersion = FileHelper.getAssetsFileContext(context,srcPath+File.separator+"version.txt");

			// Copying is skipped only when both files have content and their version fields match;
			// for example, both holding {"version":"3"} returns false. A missing file, bad JSON or
			// any other exception falls through to true, so the copy runs.
			if(StringHelper.isNotNullAndEmpty(sdVersion) && StringHelper.isNotNullAndEmpty(assetVersion)){
				JSONObject sdJson = new JSONObject(sdVersion);
				JSONObject assetJson = new JSONObject(assetVersion);

				if (JSONHelper.getString(sdJson, "version").equals(JSONHelper.getString(assetJson, "version"))) {
					return false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	public static void copyAssetsFontsToSd(Context context) {
		// Runs when either font feature flag is on, with empty callback handlers.
		if (Feature.FEATURE_COPY_ASSERTS_FONTS_TO_SD || Feature.FEATURE_COPY_ASSERTS_FONTS_TO_PRIVATE_PATH) {
			AssetsUtiles.getInstance(context).copyAssetsToSD("fonts", "fonts").
					setFileOperateCallback(new FileOperateCallback() {

						@Override
						public void onSuccess() {
							//底层数据复制完成

						}

						@Override
						public void onFailed(String error) {
							//底层数据复制失败

						}
					});
		}


		
	}

	public String getPrivatePath() {
		String sPath = "";
		// Uses the app-specific external files folder when external storage is mounted or built
		// in. Otherwise it returns the empty string, which copyAssetsToDst treats as unavailable.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable())
		{
			sPath = BoxApplication.self.getExternalFilesDir(null).getPath();
		}
		return sPath;
	}

	/**
	 * 文件操作回调接口
	 * 
	 */
	public interface FileOperateCallback {
		void onSuccess();//加载底层数据

		void onFailed(String errorInfo);
	}
}
