/*
 * Lets a Cordova page take a photo with the camera or pick several from the gallery through the
 * TakePhoto library, with optional compression. The show, capture and gallery calls set the
 * compression rules and start the pick through the lazily built TakePhoto instance. onCreate,
 * onSaveInstanceState and onActivityResult must forward to that same instance so it can restore
 * its state and receive its results. TakePhoto then reports back through takeSuccess, takeFail and
 * takeCancel, which relay to the MPhotoCallback stored by setMPhotoPluginCallback.
 */
package com.ue.celap;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.InvokeParam;
import com.jph.takephoto.model.LubanOptions;
import com.jph.takephoto.model.TContextWrap;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.model.TakePhotoOptions;
import com.jph.takephoto.permission.InvokeListener;
import com.jph.takephoto.permission.PermissionManager;
import com.jph.takephoto.permission.TakePhotoInvocationHandler;

import java.io.File;

import xsf.cordova.plugin.MPhotoCallback;

/**
 * Photo-taking base activity: results from TakePhoto are forwarded to the callback set by
 * setMPhotoPluginCallback, and are dropped while no callback is set.
 */
public abstract class BaseActivity extends CordovaActivity implements TakePhoto.TakeResultListener, InvokeListener {
 
	/**
	 * Built on first use by getTakePhoto; use that getter rather than this field, which is null
	 * until then.
	 */
	TakePhoto takePhoto;
	/**
	 * Kept only when the permission check in invoke answers WAIT.
	 */
	InvokeParam invokeParam;
	
	/**
	 * Receiver of every photo result; while it is null, results are dropped silently.
	 */
	private MPhotoCallback mPhotoCallback;
 
	  /**
	   * Default gallery limit for doGallery(); subclasses change it with setLimitSelectCount.
	   */
	  private int limitSelect = 9;
	  
	@Override
    public void onCreate(Bundle savedInstanceState){
    	// TakePhoto restores its saved state from the bundle before the Cordova activity is
    	// created.
    	getTakePhoto().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);      
    }
    
    public void showPhoto(String sumImageCrop) {
    	doCapture(sumImageCrop);
    }
      
    public void setMPhotoPluginCallback(MPhotoCallback mPhotoPluginCallback) {
    	this.mPhotoCallback = mPhotoPluginCallback;
    }
    
    protected void setLimitSelectCount(int value){
    	limitSelect = value;
    }
     
    public void doCapture() {
    	// The shot is saved at the root of external storage as dsf_<millis>.png, so each capture
    	// gets its own file unless two fall in the same millisecond.
    	File file = new File(Environment.getExternalStorageDirectory().getPath() + "/dsf_"+ System.currentTimeMillis() + getSuffix());
    	// Capture without arguments always compresses, with a 200 KB limit.
    	configCompress(true, true, 200);
		getTakePhoto().onPickFromCapture(Uri.fromFile(file));
    }
    
    public void doCapture(String sumImageCrop) {
    	File file = new File(Environment.getExternalStorageDirectory().getPath() + "/dsf_"+ System.currentTimeMillis() + getSuffix());
    	// The string "1" turns compression off; any other value, null included, compresses to 300
    	// KB. A constant-first equals keeps null from throwing.
    	if("1".equals(sumImageCrop)){
    		configCompress(false, true, 300);
    	}else{
    		configCompress(true, true, 300);
    	} 
		getTakePhoto().onPickFromCapture(Uri.fromFile(file));
    }
    
	public void doGallery(int limitSelect) {
		// The pick is started with the given limit; compression is then set to the 200 KB system
		// setting.
		getTakePhoto().onPickMultiple(limitSelect);
		configCompress(true, true, 200);
	}
	
	public void doGallery(String sumImageCrop, int limitSelect) {
		getTakePhoto().onPickMultiple(limitSelect);
		// Same switch as doCapture: "1" disables compression, anything else uses the 200 KB system
		// setting.
		if("1".equals(sumImageCrop)){
			configCompress(false, true, 200);
    	}else{
    		configCompress(true, true, 200);
    	} 
	}

	public void doGallery() {
		doGallery(limitSelect);
	}

    /**
     * 压缩参数设置
     */
    private void configCompress( boolean compress, boolean isSystemCompressUtil, int maxKb ) {
        // 无需压缩
        if (!compress) {
            // A null config with the progress bar off is how compression is switched off.
            getTakePhoto().onEnableCompress(null, false);
            return;
        }

        // maxKb is turned into bytes, for example 200 gives 204800 and 300 gives 307200.
        int maxSize = 1024 * maxKb;
        int width = 800;
        int height = 800;
        boolean showProgressBar = true;
        boolean enableRawFile = true;
        CompressConfig config;
        // 系统压缩工具
        if (isSystemCompressUtil) {
            // Width and height are both 800, so the longest side is capped at 800 pixels;
            // enableReserveRaw keeps the uncompressed file as well.
            config = new CompressConfig.Builder().setMaxSize(maxSize).setMaxPixel(width >= height ? width : height).enableReserveRaw(enableRawFile).create();
        }else{
	        // luban压缩配置
        		LubanOptions option = new LubanOptions.Builder().setMaxHeight(height).setMaxWidth(width).setMaxSize(maxSize).create();
            // The Luban path gets the same 800 by 800 and byte limits, set through LubanOptions
            // instead.
            config = CompressConfig.ofLuban(option);
            config.enableReserveRaw(enableRawFile);
        }
        getTakePhoto().onEnableCompress(config,showProgressBar);
    }

    private String getSuffix() {
        return ".png";
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results with request code 1008 or 1003 go to TakePhoto; every result still reaches
		// the superclass.
		if(requestCode == 1008 || requestCode == 1003){
			getTakePhoto().onActivityResult(requestCode, resultCode, data);
		} 
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
    	getTakePhoto().onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	/**
     * 获取TakePhoto实例
     */
    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            // The implementation is wrapped by TakePhotoInvocationHandler, with this activity as
            // the InvokeListener, so the calls made through it go through invoke below.
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
            TakePhotoOptions.Builder builder = new TakePhotoOptions.Builder();
            // Gallery picks use TakePhoto's own gallery screen.
            builder.setWithOwnGallery(true);
            takePhoto.setTakePhotoOptions(builder.create());
        }
        return takePhoto;
    }

	@Override
	public void takeSuccess(TResult result) {
		if (mPhotoCallback != null) {
			mPhotoCallback.takeSuccess(result);
		}
	}

	@Override
	public void takeFail(TResult result, String msg) {
		if (mPhotoCallback != null) {
			mPhotoCallback.takeFail(result, msg);
		}
	}

	@Override
	public void takeCancel() {
		if (mPhotoCallback != null) {
			mPhotoCallback.takeCancel();
		}
	}
    
    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        // The check uses the method TakePhoto is about to run. The request is saved only when the
        // answer is WAIT.
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if(PermissionManager.TPermissionType.WAIT.equals(type)){
            this.invokeParam = invokeParam;
        }
        return type;
    }
 
}
