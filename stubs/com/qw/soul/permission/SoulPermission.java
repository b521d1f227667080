// Stand-in for SoulPermission (com.qw.soul.permission.SoulPermission): only the members the app
// calls. It checks through the platform (Context.checkSelfPermission) and asks for what is missing
// through Activity.requestPermissions from a headless fragment on the top activity; the answer of
// onRequestPermissionsResult reaches the listener (granted -> ok, any refused -> denied).
package com.qw.soul.permission;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.bean.Permissions;
import com.qw.soul.permission.callbcak.CheckRequestPermissionListener;
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SoulPermission {
    private static final String FRAGMENT_TAG = "soul_permission_request";
    private static SoulPermission instance;
    private static Application application;
    private WeakReference<Activity> topActivity;

    public static void init(Application app) {
        application = app;
        getInstance();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                instance.topActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                instance.topActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (instance.topActivity != null && instance.topActivity.get() == activity) {
                    instance.topActivity = null;
                }
            }
        });
    }

    public static synchronized SoulPermission getInstance() {
        if (instance == null) {
            instance = new SoulPermission();
        }
        return instance;
    }

    public Activity getTopActivity() {
        return topActivity == null ? null : topActivity.get();
    }

    public Permission checkSinglePermission(String permissionName) {
        Context context = getTopActivity() != null ? getTopActivity() : application;
        int result = context.checkPermission(permissionName, android.os.Process.myPid(), android.os.Process.myUid());
        return new Permission(permissionName, result, false);
    }

    public void checkAndRequestPermission(String permissionName, final CheckRequestPermissionListener listener) {
        checkAndRequestPermissions(Permissions.build(permissionName), new CheckRequestPermissionsListener() {
            @Override
            public void onAllPermissionOk(Permission[] allPermissions) {
                listener.onPermissionOk(allPermissions[0]);
            }

            @Override
            public void onPermissionDenied(Permission[] refusedPermissions) {
                listener.onPermissionDenied(refusedPermissions[0]);
            }
        });
    }

    public void checkAndRequestPermissions(Permissions permissions, CheckRequestPermissionsListener listener) {
        String[] names = permissions.getPermissionsString();
        List<String> missing = new ArrayList<>();
        List<Permission> all = new ArrayList<>();
        for (String name : names) {
            Permission p = checkSinglePermission(name);
            all.add(p);
            if (!p.isGranted()) {
                missing.add(name);
            }
        }
        if (missing.isEmpty()) {
            listener.onAllPermissionOk(all.toArray(new Permission[0]));
            return;
        }
        Activity activity = getTopActivity();
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            List<Permission> refused = new ArrayList<>();
            for (Permission p : all) {
                if (!p.isGranted()) {
                    refused.add(p);
                }
            }
            listener.onPermissionDenied(refused.toArray(new Permission[0]));
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.listener = listener;
        FragmentManager fm = activity.getFragmentManager();
        fm.beginTransaction().add(fragment, FRAGMENT_TAG + System.nanoTime()).commitAllowingStateLoss();
        fm.executePendingTransactions();
        fragment.requestPermissions(missing.toArray(new String[0]), RequestFragment.REQUEST_CODE);
    }

    /**
     * Headless fragment that receives the platform's permission answer.
     */
    public static class RequestFragment extends Fragment {
        static final int REQUEST_CODE = 2048;
        CheckRequestPermissionsListener listener;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || listener == null) {
                return;
            }
            List<Permission> refused = new ArrayList<>();
            Permission[] result = new Permission[permissions.length];
            for (int i = 0; i < permissions.length; i++) {
                int grant = i < grantResults.length ? grantResults[i] : PackageManager.PERMISSION_DENIED;
                boolean rationale = getActivity() != null && getActivity().shouldShowRequestPermissionRationale(permissions[i]);
                result[i] = new Permission(permissions[i], grant, rationale);
                if (grant != PackageManager.PERMISSION_GRANTED) {
                    refused.add(result[i]);
                }
            }
            CheckRequestPermissionsListener l = listener;
            listener = null;
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            if (refused.isEmpty() && permissions.length > 0) {
                l.onAllPermissionOk(result);
            } else {
                l.onPermissionDenied(refused.toArray(new Permission[0]));
            }
        }
    }
}
