/*
 * Checks SFError's texts under a Chinese and an English default locale, and DeviceIdStorageManager
 * syncing a private storage with a shared one. The shared side is MemoryStorage, whose captured
 * listener lets the test play an outside change by hand.
 */
package com.garsadex.ssl.common;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

/** SFError texts in both languages; DeviceIdStorageManager keeps both storages in sync. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GarsadexCommonTest {

    /** A shared storage kept in memory that tells its listener about outside changes. */
    private static class MemoryStorage implements IDeviceIdStorage {
        /**
         * EnumMap keeps one slot per IdType, and a type never put reads as null, which is how an
         * empty storage looks to the manager.
         */
        final Map<IdType, String> ids = new EnumMap<>(IdType.class);
        ContentChangedListener listener;

        /**
         * Locking and saving do nothing because the map itself is the storage and nothing is
         * written anywhere else.
         */
        @Override public void lockAndLoad() { }
        @Override public void saveAndRelease() { }
        @Override public String getId(IdType type) { return ids.get(type); }
        @Override public void putId(IdType type, String id) { ids.put(type, id); }
        /**
         * Only the last registered listener is kept; the test calls it directly after editing the
         * map.
         */
        @Override public void registerContentChangedListener(ContentChangedListener l) { listener = l; }
    }

    @Test
    public void errorTextsFollowTheLanguage() {
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(Locale.CHINA);
            // A fresh ErrorDesc is built after each locale switch so the lookups below use the
            // texts for the locale now set.
            new SFError.ErrorDesc();
            assertEquals("ErrorCode:400, reason:网络连接失败", SFError.getError(400));
            Locale.setDefault(Locale.US);
            new SFError.ErrorDesc();
            assertEquals("ErrorCode:301, reason:Server address or port is wrong", SFError.getError(301));
            // A code with no entry, such as 999, still gets the ErrorCode prefix, with UnKnown as
            // its reason.
            assertEquals("ErrorCode:999, reason:UnKnown", SFError.getError(999));
        } finally {
            // Restoring the default keeps the switched locale from leaking into later tests in the
            // same JVM.
            Locale.setDefault(saved);
        }
    }

    @Test
    public void syncsDeviceIds() {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric's settings provider fixes the system ANDROID_ID that the manager takes when
        // neither storage has one.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "android-1");
        MemoryStorage shared = new MemoryStorage();
        DeviceIdStorageManager manager = DeviceIdStorageManager.getInstance();

        manager.init(context, new PrivateDeviceIdStorage(context), shared);
        // neither storage had an id: the system's one is taken and copied into the shared storage
        assertEquals("android-1", manager.getId(IDeviceIdStorage.IdType.ANDROID_ID));
        assertEquals("android-1", shared.ids.get(IDeviceIdStorage.IdType.ANDROID_ID));

        // another app changes the shared id: the manager re-syncs to it
        shared.ids.put(IDeviceIdStorage.IdType.ANDROID_ID, "shared-2");
        shared.listener.onContentChanged(shared);
        assertEquals("shared-2", manager.getId(IDeviceIdStorage.IdType.ANDROID_ID));
    }
}
