/*
 * Shows a full-size version of an attendance photo and lets the user save it to the device. The
 * picture path comes from the "PicPath" extra with "small" replaced by "big" and is displayed
 * through ImageLoaderUtils. The save button downloads the same URL into an Attendance folder on
 * external storage. downloadFile runs the transfer in an AsyncTask behind a cancellable progress
 * dialog, and the interceptFlag field links the dialog's cancel to the copy loop and to the final
 * result.
 */
package com.dallalix.kdmoa.activity.attendance;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldavel.app.annotation.InjectLayout;
import com.seldavel.app.annotation.InjectView;
import com.seldavel.util.Util4Net;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.KDApplication;
import com.dallalix.kdmoa.activity.KDBaseActivity;
import com.dallalix.kdmoa.common.ImageLoaderUtils;
import com.dallalix.kdmoa.common.KDialogHelper;
import com.dallalix.kdmoa.widget.attachment.AttachmentScanActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

@InjectLayout(id = R.layout.activity_image_preview)
public class ImagePreviewActivity extends KDBaseActivity {
    KDApplication kdApplication;
    @InjectView()
    private ImageView image_show; // 图片
    @InjectView(id = R.id.save_image)
    private TextView save_image; // 保存图片
    /**
     * Set by the dialog's cancel on the main thread and read by the copy loop and by
     * onPostExecute; doInBackground resets it to false when it starts.
     */
    private boolean interceptFlag;
    private ProgressDialog pDialog;
    AttachmentScanActivity attachmentScanActivity = new AttachmentScanActivity();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent=getIntent();
        // String.replace swaps every occurrence of "small", not only the first; a path without it
        // is used unchanged.
        final String imageUrl = intent.getExtras().getString("PicPath").replace("small","big");

        ImageLoaderUtils.displayImage(imageUrl, image_show, R.drawable.attendance__default_40, true);
        // Chosen once per screen, so repeated saves differ only by the clock. The two values are
        // added as numbers before the name is built: 5000 ms plus 42 gives "5042.jpg".
        final int number = (new Random()).nextInt(1000); //1000以内的随机数，用于生成文件名
        save_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadFile(imageUrl, String.valueOf(System.currentTimeMillis()+number)+".jpg");
            }
        });
    }

    /**
     * * 下载文件
     * * @param url 下载地址
     * * @param pFileName 下载得到文件保存到本地的文件名
     */
    public void downloadFile(final String url, final String pFileName) {
        // mkdir creates only the last folder level and its result is not checked. If the folder is
        // missing, opening the output stream throws, so the file is deleted and the failure alert
        // is shown.
        File appDir = new File(Environment.getExternalStorageDirectory(), "Attendance");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        final File file = new File(appDir, pFileName);
        AsyncTask<String, Integer, Boolean> asyncTask = new AsyncTask<String, Integer, Boolean>() {

            @Override
            protected void onPreExecute() {
                pDialog = new ProgressDialog(self());
                // If the API level is 25 or higher and the overlay permission is missing, the
                // default window type is kept. Otherwise API 26 and up uses the application
                // overlay type, API 25 the system alert type, API 19 to 24 the toast type, and
                // older levels the system alert type.
                if (Build.VERSION.SDK_INT >= 25 && !Settings.canDrawOverlays(self())) {
                    // without the overlay permission the dialog stays a window of this screen
                } else if (Build.VERSION.SDK_INT>25)
                    pDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                else if (Build.VERSION.SDK_INT==25)
                    pDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    pDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
                else
                    pDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

                pDialog.setTitle(getString(R.string.tips));
                pDialog.setMessage("正在为您下载文件...");
                pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(true);
                // Cancelling deletes the partial file and sets interceptFlag, which stops the copy
                // loop after its current chunk and sends onPostExecute into the failure branch.
                pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        file.delete();
                        interceptFlag = true;
                        dialog.dismiss();
                    }
                });
                pDialog.show();
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(String... params) {
                Boolean blResult = false;
                InputStream input = null;
                FileOutputStream out = null;

                try {
                    interceptFlag = false;
                    URL mUrl = new URL(params[0]);
                    HttpURLConnection connection = Util4Net.constructorConn(mUrl);
                    // Turning off compression keeps getContentLength equal to the number of bytes
                    // read, which the percentage depends on. Without a length header the value is
                    // -1.
                    connection.setRequestProperty("Accept-Encoding", "identity");
                    connection.connect();
                    int max = connection.getContentLength();

                    input = connection.getInputStream();
                    out = new FileOutputStream(file);
                    int bytesRead;
                    int count = 0;
                    byte data[] = new byte[1024];
                    while ((bytesRead = input.read(data)) > 0) {
                        count += bytesRead;
                        // For example, 512 of 2048 bytes gives 25.
                        int percent = (int) (((float) count / (float) max) * 100);
                        publishProgress(max, count, percent);
                        out.write(data, 0, bytesRead);
                        // A cancel leaves the loop with blResult still set to true; onPostExecute
                        // checks interceptFlag to tell this apart from a finished download.
                        if (interceptFlag) break;
                    }
                    blResult = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    file.delete();
                    blResult = false;
                } finally {
                    // Each stream is closed in its own try, so an error closing one still lets the
                    // other close; close errors are ignored.
                    try {
                        if (out != null) out.close();
                    } catch (Exception e) {
                    }
                    try {
                        if (input != null) input.close();
                    } catch (Exception e) {
                    }
                }
                return blResult;
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
                super.onProgressUpdate(progress);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                pDialog.dismiss();
                // On success the saved file is added to the media store with the file name as its
                // title. A missing file at that point is only logged, after the "saved" toast has
                // already shown.
                if (result && !interceptFlag) {
                    toast("已保存");
                    try {
                        MediaStore.Images.Media.insertImage(getContentResolver(),file.getAbsolutePath(),pFileName,null);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                } else {
                    // After a failure or a cancel, the file is removed again and the
                    // download-failed alert is shown.
                    file.delete();
                    KDialogHelper.showAlert(self(), getString(R.string.tips), getString(R.string.service_downloadFailed));
                }

                super.onPostExecute(result);
            }
        };
        asyncTask.execute(url);
    }
}
