/*
 * Requests runtime permissions and reports one outcome to a listener. With nothing missing,
 * requestPermissions calls the listener at once. Otherwise it keeps the request code and listener
 * in static fields and asks the system, and the activity must forward the result to
 * onRequestPermissionsResult. Only one request can be pending: a second call before the answer
 * replaces the first listener.
 */
package alvilin.cllpl.com.myapplication.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/** Asks for the permissions not yet granted and reports the answer to the listener. */
public class XPermissionUtils {
    public interface OnPermissionListener {
        void onPermissionGranted();

        void onPermissionDenied();
    }

    private static int mRequestCode = -1;
    private static OnPermissionListener mListener;

    public static void requestPermissions(Activity activity, int requestCode, String[] permissions, OnPermissionListener listener) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onPermissionGranted();
            return;
        }
        mRequestCode = requestCode;
        mListener = listener;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != mRequestCode || mListener == null) return;
        OnPermissionListener listener = mListener;
        // The state is cleared before the callback runs, so the listener can start a new request,
        // and a repeated result for the same code is then ignored.
        mListener = null;
        mRequestCode = -1;
        // A single refusal is enough for a denial: results {granted, denied} call
        // onPermissionDenied.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                listener.onPermissionDenied();
                return;
            }
        }
        // An empty array, as when the request is interrupted, also counts as denied.
        if (grantResults.length > 0) {
            listener.onPermissionGranted();
        } else {
            listener.onPermissionDenied();
        }
    }
}
