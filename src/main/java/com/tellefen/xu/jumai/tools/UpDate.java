/*
 * Checks a remote endpoint for a newer build of the running app and, if the user agrees, downloads
 * and installs it. checkUpDate posts the installed versionCode, parses the reply with Gson into a
 * JsonOneObjectDTO wrapping an UpDateDTO, and shows an UpDateDialog when the reply carries code
 * 200 and a result. Confirming the dialog starts a download through Xutils.DownLoad to a fixed
 * path on external storage. When the download succeeds, matchesInstalledPackage checks the file,
 * and only a matching APK is passed to installApk; any other file is deleted. Each step runs in an
 * asynchronous callback, so checkUpDate returns before any result arrives.
 */
package com.tellefen.xu.jumai.tools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.tellefen.xu.jumai.bean.JsonOneObjectDTO;
import com.tellefen.xu.jumai.bean.UpDateDTO;
import com.tellefen.xu.jumai.views.UpDateDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.Arrays;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class UpDate {

    /**
     * isShow affects only the reply whose code is not 200, where it decides whether the server
     * message is shown as a toast; dialogs appear whatever its value.
     */
    public static void checkUpDate(final Context context, final boolean isShow) {
        RequestParams params = new RequestParams("http://app.example/api5.php/Newapi/versionUpgrade.html");
        // The version is sent as a decimal string; if the package lookup fails, getVersionCode
        // returns 0 and the server receives "0".
        params.addBodyParameter("versioncode", "" + getVersionCode(context));
        Xutils.Post(params, new Xutils.HttpCallBack() {
            @Override
            public void callSuccessBack(String json) {
                if (json != null) {
                    LogUtils.i("@@@@   checkUpDate    json=" + json);
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the generic argument at runtime, so
                    // Gson builds an UpDateDTO for the result field instead of a generic map.
                    final JsonOneObjectDTO<UpDateDTO> outJsonListJson = gson.fromJson(json,
                            new TypeToken<JsonOneObjectDTO<UpDateDTO>>() {
                            }.getType());
                    if (outJsonListJson != null) {
                        // A code of 200 with a null result produces no dialog and no toast, even
                        // when isShow is true.
                        if (outJsonListJson.getCode() == 200) {
                            if (outJsonListJson.getResult() != null) {
                                // The dialog's cancel action does nothing. sureCallBack reads the
                                // captured final response object again when the user confirms.
                                UpDateDialog upDateDialog = new UpDateDialog(context, new UpDateDialog.CallBack() {
                                    @Override
                                    public void cancleCallBack() {

                                    }

                                    @Override
                                    public void sureCallBack() {
                                        // With no download URL, confirming closes nothing and
                                        // starts nothing; the tap is silently ignored.
                                        if (outJsonListJson.getResult().getDownloadURL() != null) {
                                            Toast.makeText(context, "已进入后台下载", Toast.LENGTH_SHORT).show();
                                            // Every update is written to the same file under the
                                            // external storage root, so a later download targets
                                            // the path of the earlier one.
                                            Xutils.DownLoad(outJsonListJson.getResult().getDownloadURL(), Environment.getExternalStorageDirectory() + "/JuMai/APK/JuMai.apk", new DownloadCallback() {
                                                @Override
                                                public void onFinished() {
                                                    super.onFinished();
                                                }

                                                @Override
                                                public void onCancelled(Callback.CancelledException cex) {
                                                    super.onCancelled(cex);
                                                }

                                                @Override
                                                public void onError(Throwable ex, boolean isOnCallback) {
                                                    super.onError(ex, isOnCallback);
                                                }

                                                @Override
                                                public void onSuccess(File result) {
                                                    super.onSuccess(result);
                                                    // The file is installed only if its package name and
                                                    // signing certificates equal those of the installed
                                                    // app; otherwise it is deleted so no foreign APK
                                                    // stays on storage.
                                                    if (matchesInstalledPackage(context, result)) {
                                                        installApk(context, result);
                                                    } else if (result != null) {
                                                        result.delete();
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                                // The message becomes the title only when present. A missing
                                // description is shown as an empty string, and a missing update
                                // time leaves the dialog's own default text.
                                if (outJsonListJson.getMsg() != null)
                                    upDateDialog.setTitleText(outJsonListJson.getMsg());
                                if (outJsonListJson.getResult().getUpdatedesc() != null)
                                    upDateDialog.setUpdateContext(outJsonListJson.getResult().getUpdatedesc());
                                else upDateDialog.setUpdateContext("");
                                if (outJsonListJson.getResult().getUpdateTime() != null) {
                                    upDateDialog.setUpdateTime(outJsonListJson.getResult().getUpdateTime());
                                }
                                upDateDialog.show();
                            }
                        } else{
                            // A caller running a silent background check passes false and sees
                            // nothing here; a manual check passes true and gets the server's
                            // message.
                            if(isShow)ShowToast.showToast(context, outJsonListJson.getMsg());
                        }
                    }
                }
            }

            // Cancel, error and finish are all ignored, so a network failure during the check is
            // never reported to the user.
            @Override
            public void callCancelBack() {

            }

            @Override
            public void callErrorBack() {

            }

            @Override
            public void callFinishBack() {

            }
        });
    }


    /**
     * Prefixes the version name with "v", e.g. "1.2.0" becomes "v1.2.0"; if the lookup throws, it
     * returns an empty string.
     */
    private String getVersion(Context context) {
        String versionName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionName = "v" + versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Returns 0 when the package info cannot be read.
     */
    private static int getVersionCode(Context context) {//获取版本号
        int version = 0;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Runs only when external storage is mounted: it creates the directory if missing, otherwise
     * empties it while keeping the directory itself.
     */
    void fileCreate() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File destDir = new File(Environment.getExternalStorageDirectory() + "/JinZhu/APK");
            if (!destDir.exists()) {
                destDir.mkdirs();
            } else {
                deleteAllFiles(destDir);
            }
        }
    }

    /**
     * Deletes depth-first, removing children before their directory because File.delete does not
     * remove a non-empty directory. listFiles returns null for a plain file or an I/O error, which
     * ends the recursion.
     */
    private void deleteAllFiles(File root) {
        File files[] = root.listFiles();
        if (files != null)
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteAllFiles(f);
                    try {
                        f.delete();
                    } catch (Exception e) {

                    }
                } else {
                    // For a plain file, the recursive call finds listFiles null and returns at
                    // once, and then the file is deleted; File.delete reports failure by returning
                    // false, so the catch blocks rarely fire.
                    if (f.exists()) {
                        deleteAllFiles(f);
                        try {
                            f.delete();
                        } catch (Exception e) {

                        }
                    }
                }
            }
    }

    /**
     * Reads the archive's metadata with signatures and compares it to the installed package. For
     * example, a different package name returns false early, and one certificate equal to the
     * installed one returns true. Any exception also yields false.
     */
    private static boolean matchesInstalledPackage(Context context, File file) {
        if (file == null || !file.isFile()) return false;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || !context.getPackageName().equals(archiveInfo.packageName)) return false;
            PackageInfo installedInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] archiveSignatures = archiveInfo.signatures;
            Signature[] installedSignatures = installedInfo.signatures;
            // Rejecting null or empty arrays stops two empty signature lists from comparing equal.
            // Arrays.equals then requires the same count and order.
            if (archiveSignatures == null || archiveSignatures.length == 0
                    || installedSignatures == null || installedSignatures.length == 0) return false;
            return Arrays.equals(archiveSignatures, installedSignatures);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Hands the file to the system installer through an ACTION_VIEW intent with the APK MIME type.
     * setDataAndType replaces the earlier setType because setType clears the data.
     */
    private static void installApk(Context context, File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("application/vnd.android.package-archive");
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // NEW_TASK is needed because the context may be a non-Activity, as in a download callback.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
