package com.garsadex.ssl.common;

/**
 * A place where device ids are kept. lockAndLoad/saveAndRelease bracket a group of reads and
 * writes.
 */
public interface IDeviceIdStorage {

    enum IdType {
        ANDROID_ID
    }

    interface ContentChangedListener {
        void onContentChanged(IDeviceIdStorage storage);
    }

    void lockAndLoad();

    void saveAndRelease();

    String getId(IdType type);

    void putId(IdType type, String id);

    void registerContentChangedListener(ContentChangedListener listener);
}
