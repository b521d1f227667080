/*
 * Downloads the file at the URL given as the first argument and opens it with a matching app once
 * it arrives, whatever the action name.
 */
package xsf.cordova.plugin;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import com.ue.asf.activity.util.FileDownUtils;
import com.ue.asf.activity.util.OpenFilesHelper;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;

public class DownloadPlugin extends CordovaPlugin{
    @Override
    public boolean execute(String action, CordovaArgs args, final CallbackContext callbackContext) throws JSONException {
        // The URL is read before the hop to the UI thread, so a missing argument throws a
        // JSONException to Cordova instead of being caught below.
        final String url = args.getString(0);
        try{
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Without write-storage permission it requests it with code 12344 and stops;
                    // the download is not retried, and the page gets no reply on any path.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (cordova.getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            cordova.getActivity().requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 12344);
                            return;
                        }
                    }
                    FileDownUtils.downLoad(cordova.getActivity(), url, new FileDownUtils.OnDownloadCallback() {
                        @Override
                        public void onSuccess(File file) {
                            OpenFilesHelper.openFile(file,cordova.getActivity());
                        }

                        @Override
                        public void onFail() {
                        }
                    });
                }
            });

        }catch (Exception e){
            // Only an error while posting the runnable lands here; exceptions inside run() happen
            // later on the UI thread.
            e.printStackTrace();
        }
        // Every action is handled, so none is reported to the page as invalid.
        return true;
    }


}
