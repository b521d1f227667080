// Stand-in for the TakePhoto library (com.jph.takephoto): the photo-taking interface, members used by the app only.
package com.jph.takephoto.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.model.TakePhotoOptions;

public interface TakePhoto {

    /** takes a picture with the camera into outPutUri (request code 1003) */
    void onPickFromCapture(Uri outPutUri);

    /** picks up to limit pictures from the gallery (request code 1008) */
    void onPickMultiple(int limit);

    /** config null or showCompressDialog irrelevant: null turns compression off */
    void onEnableCompress(CompressConfig config, boolean showCompressDialog);

    void setTakePhotoOptions(TakePhotoOptions options);

    void onCreate(Bundle savedInstanceState);

    void onSaveInstanceState(Bundle outState);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    interface TakeResultListener {
        void takeSuccess(TResult result);

        void takeFail(TResult result, String msg);

        void takeCancel();
    }
}
