package com.garsadex.ssl.common;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.garsadex.bugreport.logger.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Manager for accessing device id storage.
 *
 */
public class DeviceIdStorageManager implements IDeviceIdStorage.ContentChangedListener {

    private static final String TAG = "DeviceIdStorageManager";

    private Context mContext;

    private IDeviceIdStorage mPrivateStorage;

    private IDeviceIdStorage mSharedStorage;

    private final Map<IDeviceIdStorage.IdType, String> mCachedIds = new HashMap<>();

    /**
     * Private ctor.
     */
    private DeviceIdStorageManager() {
    }

    /**
     * Get the single instance.
     *
     * @return Single instance.
     */
    public static DeviceIdStorageManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Init manager with given parameters.
     *
     * @param context        Context, used to access resolver.
     * @param privateStorage Private stored must be non-null.
     * @param sharedStorage  Shared stored must be non-null.
     */
    public synchronized void init(Context context, IDeviceIdStorage privateStorage,
            IDeviceIdStorage sharedStorage) {

        // Init runs once; later calls return here without checking their arguments.
        if (mContext != null) {
            return;
        }

        if (context == null || privateStorage == null || sharedStorage == null) {
            throw new IllegalArgumentException("context, privateStorage and sharedStorage"
                    + " cannot be null");
        }

        mContext = context;
        mPrivateStorage = privateStorage;
        mSharedStorage = sharedStorage;

        // Synced before listeners are registered, so changes made by this first sync do not call
        // back into onContentChanged.
        sync();

        // Register listener for storages.
        mPrivateStorage.registerContentChangedListener(this);
        mSharedStorage.registerContentChangedListener(this);

    }

    /**
     * Is manager inited.
     *
     * @return true if init, false otherwise.
     */
    public synchronized boolean isInited() {
        return mContext != null;
    }

    /**
     * Any change in either storage re-runs the full sync; ignored until init has set the storages.
     */
    @Override
    public synchronized void onContentChanged(IDeviceIdStorage storage) {
        if (!isInited()) {
            return;
        }

        Log.info(TAG, "onContentChanged, re-sync");
        sync();
    }

    /**
     * Get id by given type.
     *
     * @param type Type of id.
     * @return Id or null if unknown.
     */
    public synchronized String getId(IDeviceIdStorage.IdType type) {
        return mCachedIds.get(type);
    }

    /**
     * Sync values in private and shared storage.
     */
    private void sync() {
        // Both storages stay locked for the whole loop, so each id is read and copied in one step;
        // they are released in reverse order of locking.
        try {
            // Lock special for multiple operations.
            mPrivateStorage.lockAndLoad();
            mSharedStorage.lockAndLoad();

            // Every IdType is cached, a null result included, so getId returns null for an id that
            // no source provided.
            for (IDeviceIdStorage.IdType type : IDeviceIdStorage.IdType.values()) {
                mCachedIds.put(type, syncOneKey(type));
            }
        } finally {
            // Unlock.
            mSharedStorage.saveAndRelease();
            mPrivateStorage.saveAndRelease();
        }
    }

    /**
     * Sync one kind of id.
     *
     * @param type Type id.
     * @return sync result, may be null if no valid sources found for
     * this id.
     */
    private String syncOneKey(IDeviceIdStorage.IdType type) {
        // Priority is private, then shared, then the system ANDROID_ID; the winning value is
        // copied into the other storage so both agree.
        String id = mPrivateStorage.getId(type);
        if (!TextUtils.isEmpty(id)) {
            mSharedStorage.putId(type, id);
            return id;
        }

        id = mSharedStorage.getId(type);
        if (!TextUtils.isEmpty(id)) {
            mPrivateStorage.putId(type, id);
            return id;
        }

        switch (type) {
            case ANDROID_ID:
                id = getAndroidId();
                if (!TextUtils.isEmpty(id)) {
                    mSharedStorage.putId(type, id);
                    mPrivateStorage.putId(type, id);
                    return id;
                }

                break;
            // Each new IdType needs a case here, or sync throws.
            default:
                throw new IllegalArgumentException("Unhandled type: " + type);
        }

        return null;
    }

    /**
     * Get android id.
     *
     * @return Android id.
     */
    private String getAndroidId() {
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Singleton holder.
     */
    private static class InstanceHolder {
        static final DeviceIdStorageManager INSTANCE = new DeviceIdStorageManager();
    }

}
