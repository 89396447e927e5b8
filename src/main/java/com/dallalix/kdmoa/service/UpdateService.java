/*
 * Downloads an APK from a URL passed in the start intent and hands it to the system installer.
 * onStartCommand reads the url extra. updateApkStart turns the URL's last path segment into a file
 * under KConstants.PATH_APK, and downloadAPK streams the response body there on an AsyncTask
 * worker. Only a download that finishes without an exception leads to installAPK, which picks a
 * file URI or a FileProvider content URI by API level.
 */
package com.dallalix.kdmoa.service;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.seldavel.util.Util4Log;
import com.dallalix.kdmoa.common.KConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载并安装更新的服务
 * */
public class UpdateService extends BaseService {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A service restarted by the system can receive a null intent, and then nothing is
        // downloaded.
        if (intent != null) {
            String url = intent.getStringExtra("url");
            updateApkStart(url);
        }

        return super.onStartCommand(intent, flags, startId);
    }



    /**
     * 打开允许安装未知来源应用的设置页面
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity() {
        try {

            // Opens the system page where the user lets this app install unknown apps. NEW_TASK is
            // required because the activity is started from the application context, not from an
            // activity.
            Intent intent0 = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
            intent0.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.getApplication().startActivity(intent0);

        } catch (Exception e) {
            Util4Log.e("=====DOWNLOAD APK EXCEPTION=====", e);
        }
    }

    /**
     * 下载并安装APK
     */
    private void updateApkStart(String url) {
        if (url == null || url.equals("")) {
            return;
        }
        // The file name is the text after the last slash, e.g. a/b/app.apk gives app.apk. An
        // existing file with that name is overwritten by the download.
        String[] urlArray = url.split("/");
        String apkName = urlArray[urlArray.length - 1];
        String apkFile = KConstants.PATH_APK + "/" + apkName;

        downloadAPK(url, apkFile);
    }

    /**
     * 下载APK
     */
    private void downloadAPK(final String url, final String apkFile) {

        AsyncTask<String, Integer, Boolean> downtast = new AsyncTask<String, Integer, Boolean>() {
            protected void onPreExecute() {
                super.onPreExecute();
            }

            protected Boolean doInBackground(String... params) {
                FileOutputStream fos = null;
                InputStream is = null;
                try {
                    int fileLength;
                    // params[0] is the url passed to execute, while the target file comes from the
                    // enclosing apkFile.
                    URL Url = new URL(params[0]);
                    HttpURLConnection Conn = (HttpURLConnection) Url.openConnection();
                    Conn.connect();
                    // getContentLength returns -1 when the server sends no length, so the
                    // percentage below is then not a real share, but the copy still runs.
                    fileLength = Conn.getContentLength();
                    is = Conn.getInputStream();

                    File ApkFile = new File(apkFile);
                    fos = new FileOutputStream(ApkFile);
                    int count = 0;
                    byte[] buf = new byte[1024];
                    int p;
                    while (true) {
                        int numread = is.read(buf);
                        count = count + numread;
                        // Percent done from bytes read so far, e.g. 512000 of 1024000 bytes gives
                        // 50. Progress is published before the numread check, so one report is
                        // also sent for the final, empty read.
                        p = (int) ((float) count / fileLength * 100.0f);
                        //更新进度
                        if (android.os.Build.VERSION.SDK_INT > 10) {
                            // From API 11 the sizes are reported in KB, and below that in bytes.
                            // onProgressUpdate here only passes them to super.
                            publishProgress(new Integer[]{fileLength / 1024, count / 1024, p});
                        } else {
                            publishProgress(new Integer[]{fileLength, count, p});
                        }

                        if (numread <= 0) {
                            break;
                        }
                        fos.write(buf, 0, numread);
                    }
                    // Returning true makes onPostExecute, on the main thread, start the install,
                    // while any exception returns false and skips it.
                    return true;
                } catch (Exception e) {
                    Util4Log.e("=====CHECK UPDATE EXCEPTION=====", e);
                    return false;
                } finally {
                    // Each stream is closed in its own try, so a failure closing the file still
                    // lets the network stream close.
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (Exception ignored) {
                    }
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (Exception ignored) {
                    }
                }
            }

            protected void onProgressUpdate(Integer... progress) {
                super.onProgressUpdate(progress);
            }

            protected void onPostExecute(Boolean result) {
                if (result) {
                    installAPK(apkFile);
                }
                super.onPostExecute(result);
            }

        };
        downtast.execute(url);
    }

    /**
     * 安装APK
     *
     * @param apkPath apk路径
     */
    public void installAPK(String apkPath) {
        File apkFile = new File(apkPath);
        if (android.os.Build.VERSION.SDK_INT <= 23) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse("file://" + apkFile.toString()), "application/vnd.android.package-archive");
            this.getApplication().startActivity(intent);
        } else {
            if (apkFile.exists()) {
                openFile(apkFile);
            }
        }
    }

    public void openFile(File file) {
        Intent intent = new Intent();
        // 由于没有在Activity环境下启动Activity,设置下面的标签
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        // The read grant lets the installer open the content URI, which it could not read
        // otherwise.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // The authority must match a FileProvider declared for this app whose paths cover the APK
        // directory, or getUriForFile throws IllegalArgumentException.
        Uri contentUri = FileProvider.getUriForFile(this.getApplication()
                , "com.dallalix.kdmoa.fileprovider", file);
        intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        try {
            // If no app handles the APK type, the failure is caught and a short toast tells the
            // user.
            this.getApplication().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this.getApplication(), "没有找到打开此类文件的程序", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 判断文件是否存在
     *
     * @param strFile 文件路径
     */
    public boolean fileIsExists(String strFile) {
        // Returns false both when the path is missing and when creating or checking the File
        // throws, for example new File(null) raising NullPointerException.
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }
}
