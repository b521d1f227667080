package xsf.cordova.plugin;

import com.jph.takephoto.model.TResult;

/**
 * Receives the photo results that the host activity gets from TakePhoto.
 */
public interface MPhotoCallback {

    void takeSuccess(TResult result);

    void takeFail(TResult result, String msg);

    void takeCancel();
}
