/*
 * Handles the broadcast sent after a document is saved: it records the opened file, third-party
 * package and save path in preferences, then uploads the saved file to the stored UploadUrl
 * through a pooled task and toasts the outcome. onReceive fills the instance fields that sendTask
 * reads, so they must be set before the task is queued.
 */
package xsf.util.wps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ue.asf.task.Result;
import com.ue.asf.task.TaskItem;
import com.ue.asf.task.TaskPoolExecutor;
import com.ue.asf.util.StringHelper;
import com.ue.oa.http.HttpClientEx;

/**
 * <p>保存广播接收</p>
 * <p>用以处理wps保存成功后回调</p>
 * 
 */
public class SaveReceiver extends BroadcastReceiver{
	
	private String id;
	private Bundle requestExtras = new Bundle();
	private SettingPreference settingPreference;
	private Context appContext;
	private String UploadUrl;
	private Result result;
	private String savepath;
	private TaskPoolExecutor taskQueueExecutor;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try{
			settingPreference =new SettingPreference(context); 
			taskQueueExecutor=TaskPoolExecutor.getInstance();
			
			String openfile=intent.getExtras().getString("OpenFile");
			String packageName=intent.getExtras().getString("ThirdPackage");
			savepath=intent.getExtras().getString("SavePath");
			// Empty string when no upload URL was saved earlier.
			UploadUrl= settingPreference.getSettingParam("UploadUrl","");
			 
			settingPreference.setSettingParam("OpenFile", openfile);
			settingPreference.setSettingParam("ThirdPackage", packageName);
			settingPreference.setSettingParam("SavePath", savepath);
			appContext=context;
			 
			// Queued last so appContext, UploadUrl and savepath are already set when doing runs.
			taskQueueExecutor.execute(sendTask);
		}catch(Exception ex){
			// Any failure here, such as missing extras, is only printed, and no upload is queued.
			ex.printStackTrace();
		}
	}
	
	private TaskItem sendTask = new TaskItem() {
		@Override
		public void update(Result result) {
			if(appContext!=null){
				// update reads the result field set by doing, not its own parameter; a null result
				// counts as a failure.
				if(SaveReceiver.this.result!=null){
					if(SaveReceiver.this.result.getResult()){
						//上传成功
						String msg = SaveReceiver.this.result.getMessage();
						// An empty server message falls back to the default success text.
						if(StringHelper.isNullOrEmpty(msg)) msg="保存成功";
						Toast.makeText(appContext, msg, Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(appContext, "保存失败", Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(appContext, "保存失败", Toast.LENGTH_LONG).show();
				}
			}
		}
		@Override
		public void doing() {
			// Sends the file at savepath with the still empty requestExtras and keeps the outcome
			// in the receiver's result field for update.
			result= HttpClientEx.uploadFile(appContext, UploadUrl,savepath,requestExtras);
		}
	};
}
