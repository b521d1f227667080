/*
 * Plays a list of videos in a native player at the request of the web page. "play" parses a JSON
 * string argument into the fields. It builds a path list from files in a local folder (type 1) or
 * from a URL array (type 2) and passes it to the player singleton with a fixed true flag. "close"
 * stops that player. Neither action replies through callbackContext; the page only sees the
 * boolean result.
 */
package xsf.cordova.plugin;

import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.ue.box.utils.GSYVideoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GsyVideoPlugin extends CordovaPlugin {

    /**
     * These fields are overwritten on each "play" call and hold only the latest request.
     */
    private int width;
    private int height;
    private int type;
    private int marginleft;
    private int margintop;
    private boolean loadingshow;
    private boolean progressshow;
    private JSONArray videourl;
    private String pathname;

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        if ("close".equals(action)) {
            GSYVideoUtils.getInstance().stop();
        } else if ("play".equals(action)) {
            String result = args.optString(0);
            if (!TextUtils.isEmpty(result)) {
                JSONObject object = new JSONObject(result);
                // getInt, getBoolean, getJSONArray and getString throw when a key is absent, so
                // every key must be present, including "videourl" for type 1 and "pathname" for
                // type 2. The height key is read as "heigth".
                width = object.getInt("width");
                height = object.getInt("heigth");
                type = object.getInt("type");
                marginleft = object.getInt("marginleft");
                margintop = object.getInt("margintop");
                videourl = object.getJSONArray("videourl");
                loadingshow = object.getBoolean("loadingshow");
                progressshow = object.getBoolean("progressshow");
                pathname = object.getString("pathname");

                List<String> paths = new ArrayList<>();
                // A type other than 1 or 2 leaves the list empty, so nothing is played.
                if (type == 1) {
                    if (!TextUtils.isEmpty(pathname)) {
                        paths = getLocalVideo(pathname);
                    } else {
                        Toast.makeText(cordova.getActivity(), "请配置视频存放目录", Toast.LENGTH_SHORT).show();
                    }
                } else if (type == 2) {
                    for (int i = 0; i < videourl.length(); i++) {
                        paths.add(videourl.getString(i));
                    }
                }
                // An empty list skips the player call. This happens with a missing folder, a
                // folder holding only ".ts" entries, or an empty URL array.
                if (paths != null && paths.size() > 0) {
                    GSYVideoUtils.getInstance().play(paths, true,
                            width, height, marginleft, margintop, loadingshow, progressshow);
                }
            }
        }
        // Only these two actions are handled; any other is invalid for the page.
        return "close".equals(action) || "play".equals(action);
    }


    /**
     * 获取本地视频
     */
    public List<String> getLocalVideo(String pathname) {
        // Lists <external storage>/videos/<pathname>; for pathname "demo" that is
        // ".../videos/demo". The list stays empty if storage is not mounted or the folder cannot
        // be listed.
        List<String> paths = new ArrayList<>();
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String path = Environment.getExternalStorageDirectory().getPath() + "/videos/" + pathname;
            File file = new File(path);
            File[] files = file.listFiles();
            String endpath;
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    endpath = files[i].getAbsolutePath();
                    if (!endpath.contains(".ts")) {
                        paths.add("file://" + endpath);//视频存放的位置
                    }
                }
            }
        }
        return paths;
    }

}
