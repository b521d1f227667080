// Stand-in for the TakePhoto library (com.jph.takephoto): takes a picture through the platform's camera
// intent or picks pictures through its gallery intent, compresses them as configured, and reports a
// TResult to the TakeResultListener.
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.model.TakePhotoOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class TakePhotoImpl implements TakePhoto {

    public static final int PICK_FROM_CAPTURE = 1003;
    public static final int PICK_MULTIPLE = 1008;
    private static final String KEY_OUT_PATH = "takephoto_out_path";

    private final Activity activity;
    private final TakeResultListener listener;
    private CompressConfig compressConfig;
    private TakePhotoOptions takePhotoOptions;
    private String outPath;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onPickFromCapture(Uri outPutUri) {
        File file = new File(outPutUri.getPath());
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        outPath = file.getPath();
        Uri target = outPutUri;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= 24) {
            target = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, target);
        activity.startActivityForResult(intent, PICK_FROM_CAPTURE);
    }

    /**
     * Picks through the system content chooser, where limit only turns multiple selection on when
     * it is above one and does not cap the count; the library instead opens its own album screen
     * limited to that number.
     */
    @Override
    public void onPickMultiple(int limit) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, limit > 1);
        activity.startActivityForResult(intent, PICK_MULTIPLE);
    }

    /**
     * Only stores the config: showCompressDialog is ignored here, whereas the library shows a
     * progress dialog while compressing when it is true, and Luban options are never run because
     * compression always uses the JPEG scaling below.
     */
    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        this.compressConfig = config;
    }

    /**
     * The options are stored but nothing reads them, so switches such as the library's own-gallery
     * and image-correction settings have no effect in this stub.
     */
    @Override
    public void setTakePhotoOptions(TakePhotoOptions options) {
        this.takePhotoOptions = options;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            outPath = savedInstanceState.getString(KEY_OUT_PATH);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(KEY_OUT_PATH, outPath);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PICK_FROM_CAPTURE && requestCode != PICK_MULTIPLE) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
            return;
        }
        List<TImage> images = new ArrayList<TImage>();
        if (requestCode == PICK_FROM_CAPTURE) {
            File file = outPath == null ? null : new File(outPath);
            if (file == null || !file.isFile() || file.length() == 0) {
                listener.takeFail(TResult.of(new TImage(outPath)), "拍照失败");
                return;
            }
            images.add(new TImage(file.getPath()));
        } else {
            List<Uri> uris = new ArrayList<Uri>();
            if (data != null) {
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        uris.add(clipData.getItemAt(i).getUri());
                    }
                } else if (data.getData() != null) {
                    uris.add(data.getData());
                }
            }
            if (uris.isEmpty()) {
                listener.takeFail(TResult.of(images), "没有选择图片");
                return;
            }
            for (Uri uri : uris) {
                String path = toFile(uri);
                if (path == null) {
                    listener.takeFail(TResult.of(images), "读取图片失败");
                    return;
                }
                images.add(new TImage(path));
            }
        }
        if (compressConfig != null) {
            for (TImage image : images) {
                String compressPath = compress(image.getOriginalPath());
                if (compressPath == null) {
                    listener.takeFail(TResult.of(images), "图片压缩失败");
                    return;
                }
                image.setCompressPath(compressPath);
            }
        }
        listener.takeSuccess(TResult.of(images));
    }

    /** a file Uri gives its path; a content Uri is copied into the cache folder */
    private String toFile(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = activity.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            File dir = new File(activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir(), "takephoto");
            dir.mkdirs();
            String name = uri.getLastPathSegment();
            File file = new File(dir, System.currentTimeMillis() + "_" + (name == null ? "image" : new File(name).getName()));
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** scales the longest side down to maxPixel and lowers the JPEG quality until maxSize bytes */
    private String compress(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int maxPixel = compressConfig.getMaxPixel();
        int sample = 1;
        while (maxPixel > 0 && Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxPixel) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (maxPixel > 0 && longest > maxPixel) {
            float scale = 1f * maxPixel / longest;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        int quality = 90;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        while (bytes.size() > compressConfig.getMaxSize() && quality > 10) {
            quality -= 10;
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        }
        File original = new File(path);
        File dir = new File(activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir(), "takephoto_cache");
        dir.mkdirs();
        String name = original.getName();
        int dot = name.lastIndexOf('.');
        File file = new File(dir, (dot > 0 ? name.substring(0, dot) : name) + "_compress.jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bytes.writeTo(out);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file.getPath();
    }
}
