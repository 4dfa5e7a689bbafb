/*
 * Takes an app update from a dialog to the system installer. checkUpdateInfo shows a dialog that
 * only its button can close. Below Android 10 without write permission, the button asks for that
 * permission, and the activity must pass the answer to onActRequestPermissionsResult, which
 * downloads on a grant. download fetches the stored URL with OkHttp on a worker thread and writes
 * the file, then posts install to the main thread. install opens the installer through a
 * FileProvider URI.
 */
package alvilin.cllpl.com.myapplication.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The forced update: offers it, downloads the package at the stored "downloadUrl" and hands it to
 * the installer. Below Android 10 the download into Downloads needs the storage permission.
 */
public class UpdateManger {
    /**
     * Ties the storage permission request to its answer; onActRequestPermissionsResult ignores
     * answers that carry any other code.
     */
    private static final int REQUEST_STORAGE = 2;
    private final Context mContext;
    private final Activity mActivity;

    public UpdateManger(Context context, Activity activity) {
        mContext = context;
        mActivity = activity;
    }

    public void checkUpdateInfo() {
        new AlertDialog.Builder(mActivity)
                .setTitle("版本更新")
                .setMessage("发现新版本，请更新后使用")
                .setCancelable(false)
                .setPositiveButton("立即更新", (dialog, which) -> {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(mContext,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
                    } else {
                        download();
                    }
                })
                .show();
    }

    public void onActRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Activity activity) {
        if (requestCode != REQUEST_STORAGE) return;
        // An empty result array, as when the request is interrupted, counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            download();
        } else {
            Toast.makeText(activity, "没有存储权限，无法下载新版本", Toast.LENGTH_SHORT).show();
        }
    }

    private void download() {
        Toast.makeText(mContext, "正在下载新版本...", Toast.LENGTH_SHORT).show();
        // Android 10 and later write to the app's own external files directory, which needs no
        // permission. Older versions write to the shared Downloads folder, which the permission
        // asked for above covers.
        File dir = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                : mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // The file name is fixed, and REPLACE_EXISTING lets each download overwrite the previous
        // one.
        File apk = new File(dir, "rider_update.apk");
        // OkHttp callbacks run on a worker thread, so the toasts and the start of the installer
        // are posted to the main looper.
        Handler main = new Handler(Looper.getMainLooper());
        OkHttpUtils.oKHttpGet(SpUtil.get("downloadUrl", ""), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // A non-2xx status is handled like a network failure and shows the same toast.
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                // The directory may not exist yet; mkdirs changes nothing when it does.
                dir.mkdirs();
                try (InputStream in = response.body().byteStream()) {
                    Files.copy(in, apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                main.post(() -> install(apk));
            }
        });
    }

    private void install(File apk) {
        // The authority must match a FileProvider declared in the manifest whose paths cover the
        // download directory. Otherwise getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI. NEW_TASK is needed because
        // mContext may not be an activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
