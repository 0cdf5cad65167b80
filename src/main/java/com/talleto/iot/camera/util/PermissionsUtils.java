/*
 * Single shared instance that runs runtime permission requests. chekPermissions reports success at
 * once below Android M or when every permission is already granted. Otherwise it requests only the
 * missing ones and stores the callback under the request code. The Activity must pass its
 * onRequestPermissionsResult here. That call removes the stored callback and reports either pass
 * or forbid.
 */
package com.talleto.iot.camera.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限申请：结果由Activity的onRequestPermissionsResult转交本类，再回调IPermissionsResult
 */
public class PermissionsUtils {

    private static final PermissionsUtils instance = new PermissionsUtils();
    /**
     * Callbacks waiting for a system result, keyed by request code. A second request with the same
     * code before the first answer replaces the earlier callback.
     */
    private final SparseArray<IPermissionsResult> pending = new SparseArray<>();

    private PermissionsUtils() {
    }

    public static PermissionsUtils getInstance() {
        return instance;
    }

    public void chekPermissions(Activity activity, String[] permissions, IPermissionsResult permissionsResult, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            permissionsResult.passPermissons(requestCode);
            return;
        }
        List<String> denied = new ArrayList<>();
        // Only permissions not yet granted are requested. For example, with the camera already
        // allowed and storage not, the dialog asks for storage only.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            permissionsResult.passPermissons(requestCode);
        } else {
            pending.put(requestCode, permissionsResult);
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[denied.size()]), requestCode);
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        IPermissionsResult permissionsResult = pending.get(requestCode);
        // A result for a code this class did not start, or has already answered, is ignored.
        if (permissionsResult == null) {
            return;
        }
        // The entry is removed before the callback runs, so each request is answered once.
        pending.remove(requestCode);
        // The system sends an empty result array when the request is interrupted, and that case
        // counts as denied. Otherwise a single refused permission makes the whole request fail.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        if (granted) {
            permissionsResult.passPermissons(requestCode);
        } else {
            permissionsResult.forbitPermissons(requestCode);
        }
    }

    public interface IPermissionsResult {
        void passPermissons(int requestCode);

        void forbitPermissons(int requestCode);
    }
}
