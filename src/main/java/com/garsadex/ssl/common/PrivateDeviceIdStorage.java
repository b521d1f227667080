/*
 * Provides a device id storage whose load, save, write and listener calls do nothing, and whose
 * lookup returns an empty string for every type.
 */
package com.garsadex.ssl.common;

import android.content.Context;

/**
 * Device id storage based on private storage.
 *
 */
public class PrivateDeviceIdStorage implements IDeviceIdStorage {

    private static final String TAG = "PrivateDeviceIdStorage";

    private static final String KEY_ANDROID_ID = "key.private_storage.android_id";

    private final Context mContext;

    /**
     * Ctor.
     *
     * @param context Context of application.
     */
    public PrivateDeviceIdStorage(Context context) {
        mContext = context;
    }

    @Override
    public void lockAndLoad() {
    }

    @Override
    public void saveAndRelease() {
    }

    /**
     * Returning an empty string makes DeviceIdStorageManager.syncOneKey treat this store as
     * holding no id, so it falls back to the shared store or the Android id.
     */
    @Override
    public String getId(IDeviceIdStorage.IdType type) {
        return "";
    }

    @Override
    public void putId(IDeviceIdStorage.IdType type, String id) {
    }

    @Override
    public void registerContentChangedListener(ContentChangedListener listener) {
    }

    /**
     * Only ANDROID_ID has a key here; any other type throws IllegalArgumentException.
     */
    private static String getKey(IDeviceIdStorage.IdType type) {
        switch (type) {
            case ANDROID_ID:
                return KEY_ANDROID_ID;
            default:
                throw new IllegalArgumentException("Unknown type: " + type);
        }
    }

}
