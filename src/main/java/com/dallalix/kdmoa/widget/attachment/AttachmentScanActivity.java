/*
 * Pages through a list of attachments handed over through the application's temporary transport
 * slot, showing images zoomable and other files as type icons, and lets the user save, download,
 * open or delete them. initOthers builds one view per attachment and wires a pager adapter, and
 * each page change runs createPageText then dealIfReadOnly, which update currentIndex, the
 * captions and the action buttons. The click listeners read currentIndex to act on the visible
 * attachment. Non-image files are cached under the cache directory in a folder named after the MD5
 * of their URL, downloaded by an AsyncTask with a cancellable progress dialog and then opened
 * through a view intent.
 */
package com.dallalix.kdmoa.widget.attachment;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldavel.util.Util4File;
import com.seldavel.util.Util4Intent;
import com.seldavel.util.Util4Md5;
import com.seldavel.util.Util4Net;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.common.CommonBaseActivity;
import com.dallalix.kdmoa.common.KCacheManager;
import com.dallalix.kdmoa.common.KDialogHelper;
import com.dallalix.kdmoa.widget.KViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The attachment list and asyncImageViews are parallel lists: index i in one always matches index
 * i in the other, and currentIndex points into both.
 */
public class AttachmentScanActivity extends CommonBaseActivity {
    private KViewPager viewPager;
    private TextView page;
    private TextView content;
    private TextView rightBtn;
    private Button btn_download;
    private List<Attachment> atts;
    private int currentIndex = 0;
    private boolean readonly = true;

    private Context mContext;
    private List<AttachmentView> asyncImageViews = new ArrayList<AttachmentView>();

    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before the base onCreate runs, so the layout exists before any
        // of the init steps below look up views.
        setContentView(R.layout.common_image_scan);
        super.onCreate(savedInstanceState);

        // The order matters: views must be found before listeners are attached, and initOthers
        // reads the pager, caption and button fields filled in here.
        initViews();
        addListeners();
        initOthers();
        mContext = this;
    }

    public void initViews() {
        viewPager = findViewById(R.id.images);
        page = findViewById(R.id.page);
        content = findViewById(R.id.content);
        rightBtn = findViewById(R.id.rightBtn);
        btn_download = findViewById(R.id.btn_download);

    }

    public void addListeners() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int location) {
                // createPageText runs first because it updates currentIndex, which dealIfReadOnly
                // then reads to check whether the selected file is already cached.
                createPageText(location);
                dealIfReadOnly(location);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Builds the "n/total" counter and the caption for the given page. For example, page 0 of 3
     * attachments shows "1/3", and an attachment named a.pdf with size note 2MB shows
     * "a.pdf(2MB)". Without a size note, only the name is shown.
     */
    private void createPageText(int currentPage) {
        currentIndex = currentPage;
        page.setText((currentPage + 1) + "/" + asyncImageViews.size());

        String showContent = atts.get(currentPage).getName();
        if (atts.get(currentPage).getSizeNote() != null) {
            showContent += "(" + atts.get(currentPage).getSizeNote() + ")";
        }
        content.setText(showContent);

        /**
         * 根据type去创建不同状态的下载显示
         */
        if (atts.get(currentPage).getType() == Attachment.TYPE_IMAGE) {
            // Also starts image loading for the selected page, in addition to the loading done
            // when the adapter instantiates it.
            asyncImageViews.get(currentPage).startLoadingImage();

        }
    }

    public void initOthers() {
        int index = getIntent().getIntExtra("index", 0);

        // The list is whatever another screen left in the application's temporary slot. If it is
        // missing, the screen cannot show anything, so it asks the user to retry and closes.
        atts = (List<Attachment>) getKDApplication().getTmpTransport();
        if (atts == null) {
            toast("请退出后重试");
            finish();
            return;
        }

        for (int i = 0; i < atts.size(); i++) {
            AttachmentView image = new AttachmentView(this);
            image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            image.setErrorRes(R.drawable.att_image_error); // 图片加载失败
            image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            Attachment attachment = atts.get(i);

            // The shared Attachment objects are changed in place, and the rewritten URL is the one
            // later hashed for the cache folder. For example, "...?action=small&size=100" becomes
            // "...?action=big&sizeNoNeed=100".
            String url = attachment.getUrl().replace("action=small", "action=big").replace("size=", "sizeNoNeed=");
            attachment.setUrl(url);
            if (attachment.getType() == Attachment.TYPE_IMAGE) {
                image.setAttachment(attachment);
                image.setCachePath(attachment.getCacheUrl());
                if (attachment.getCacheUrl() != null) {
                    image.setCachePath(attachment.getCacheUrl());
                } else {
                    // With no cache path, a placeholder is shown until the image loader replaces
                    // it.
                    image.setImageResource(R.drawable.att_default); // 图片加载时的默认图片
                }
                image.setZoomable(true);
                image.setShowDownloadingProgress(true);
            } else if (attachment.getType() == Attachment.TYPE_EXCEL) {
                image.setImageResource(R.drawable.att_xls);
            } else if (attachment.getType() == Attachment.TYPE_PDF) {
                image.setImageResource(R.drawable.att_pdf);
            } else if (attachment.getType() == Attachment.TYPE_PPT){
                image.setImageResource(R.drawable.att_ppt);
            } else if (attachment.getType() == Attachment.TYPE_WORD) {
                image.setImageResource(R.drawable.att_doc);
            } else if (attachment.getType() == Attachment.TYPE_TXT) {
                image.setImageResource(R.drawable.att_txt);
            } else if (attachment.getType() == Attachment.TYPE_ZIP) {
                image.setImageResource(R.drawable.att_zip);
            } else {
                image.setImageResource(R.drawable.att_unknow);
            }

            asyncImageViews.add(image);
        }

        // Keeps two pages on each side of the current one attached, so up to five attachment views
        // are live at once.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return asyncImageViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Every view is created once in the loop above and reused. Here it is only
                // attached to the pager, and image loading starts again because destroyItem
                // cleared the bitmap.
                View view = asyncImageViews.get(position);
                viewPager.addView(view);
                if (atts.get(position).getType() == Attachment.TYPE_IMAGE) {
                    asyncImageViews.get(position).startLoadingImage();
                }
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object view) {
                // Dropping the bitmap of a page that leaves the offscreen window frees its memory.
                // The view itself stays in asyncImageViews for reuse.
                if (atts.get(position).getType() == Attachment.TYPE_IMAGE) {
                    asyncImageViews.get(position).setImageBitmap(null);
                }
                container.removeView(asyncImageViews.get(position));
            }
        });
        // The initial page is set explicitly, and its caption and buttons are built directly
        // instead of waiting for a page-change callback.
        viewPager.setCurrentItem(index);
        // readonly has to be read before the dealIfReadOnly call below, because any earlier call
        // runs with the default of true.
        readonly = getIntent().getBooleanExtra("readonly", true);
        createPageText(index);
        dealIfReadOnly(index);
    }

    /**
     * 获取类型，只读时为下载或者查看；非只读时图片为删除操作，其他为打开。
     */
    private void dealIfReadOnly(int index) {
        // The type is read at index, but the cache check uses currentIndex. The two agree because
        // createPageText has already set currentIndex to the same page.
        int suffix = atts.get(index).getType(); // 文件后缀类型
        if (readonly) {
            // The button label depends on whether the file already sits in its MD5-named cache
            // folder: "打开" (open) if it does, "下载" (download) if not.
            boolean isexit = IsExis(atts.get(currentIndex).getUrl(), atts.get(currentIndex).getName());
            if (suffix == 1) { // 图片
                rightBtn.setVisibility(View.VISIBLE);
                btn_download.setVisibility(View.INVISIBLE);
                if (isexit) {
                    rightBtn.setText("打开");
                } else {
                    rightBtn.setText("下载");
                }
                rightBtn.setOnClickListener(downloadListener);
            } else { // 文档
                rightBtn.setVisibility(View.VISIBLE);
                btn_download.setVisibility(View.VISIBLE);
                if (isexit) {
                    rightBtn.setText("打开");
                    btn_download.setText("打开");
                } else {
                    btn_download.setText("下载");
                    rightBtn.setText("下载");
                }
                btn_download.setOnClickListener(downloadListener);
                rightBtn.setOnClickListener(downloadListener); // 右上角监听器
            }
        } else {
            // In editable mode only the top-right button is used. It deletes the current image or
            // opens the current document.
            rightBtn.setVisibility(View.VISIBLE);
            btn_download.setVisibility(View.INVISIBLE);
            if (suffix == 1) {
                rightBtn.setText("删除");
                rightBtn.setOnClickListener(deleteListener);
            } else {
                rightBtn.setText("打开");
                rightBtn.setOnClickListener(downloadListener);
            }
        }
    }

    private View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The path of the visible image is returned to the caller through delete, which ends
            // this screen.
            AttachmentView image = asyncImageViews.get(currentIndex);
            delete(image.getImagePath());
        }
    };

    private View.OnClickListener downloadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (atts.get(currentIndex).getType() == Attachment.TYPE_IMAGE) {
                // Images are not downloaded again but copied from their cache file into the camera
                // folder under a millisecond-timestamp name, such as "<millis>.jpg", so repeated
                // saves do not overwrite each other.
                String path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + System.currentTimeMillis() + "." + atts.get(currentIndex).getExt();
                Util4File.copyFile(new File(atts.get(currentIndex).getCacheUrl()), new File(path));
                toast("已保存到相册");
            } else {
                // Every other type goes through downloadFile, which opens the file directly if it
                // is already cached.
                downloadFile(atts.get(currentIndex).getUrl(), atts.get(currentIndex).getName(), atts.get(currentIndex).getExt());

            }
        }
    };


    /**
     * Sends the path back under the "uri" extra with result code 1 and closes the screen, leaving
     * the actual removal to the caller.
     */
    public void delete(String uri) {
        Intent in = new Intent();
        in.putExtra("uri", uri);
        setResult(1, in);
        finish();
    }

    AttachmentScanActivity activity;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 is the one openFile uses when it sends the user to the
        // overlay-permission settings. On return, the user is only told if the permission is still
        // missing.
        if (requestCode == 10) {
            if (Build.VERSION.SDK_INT >= 23) {
                if (!Settings.canDrawOverlays(this)) {
                    showToast(this, "没有授予悬浮框权限");
                }
            }
        }
    }

    /**
     * Looks for the cached copy at cacheDir/md5(url)/fileName. A file name that resolves outside
     * that folder counts as absent rather than as whatever file it points to.
     */
    public boolean IsExis(String url, String fileName) {
        String fileParent = Util4Md5.getMD5(url) + "/";
        String fileParentDir = KCacheManager.getCacheDir() + "/" + fileParent;
        String filePath = fileParentDir + fileName;
        File file = new File(filePath);
        if (!isInsideDir(new File(fileParentDir), file)) {
            return false;
        }
        if (file != null && file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Compares canonical paths, so "." and ".." segments are resolved first. For example, the name
     * "../x.pdf" resolves to the cache root, which does not start with the MD5 folder plus a
     * separator, so the result is false. The trailing separator stops a sibling folder with a
     * longer name from matching, and any IOException is treated as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Shared between the cancel listener on the UI thread and the download loop. Setting it stops
     * the loop after the current chunk and marks the result as failed in onPostExecute.
     */
    private boolean interceptFlag;

    /**
     * The cache location is built exactly as in IsExis, so a file reported as existing there is
     * the one opened here instead of being downloaded again.
     */
    public void downloadFile(String url, final String fileName, String ext) {
        String fileParent = Util4Md5.getMD5(url) + "/";
        String fileParentDir = KCacheManager.getCacheDir() + "/" + fileParent;
        final String filePath = fileParentDir + fileName;

        final File file = new File(filePath);

        // The same containment check as IsExis keeps the empty file created below, and the
        // downloaded bytes, inside the file's MD5 folder.
        if (!isInsideDir(new File(fileParentDir), file)) {
            KDialogHelper.showAlert(self(), getString(R.string.tips), getString(R.string.service_downloadFailed));
            return;
        }

        if (file != null && file.exists()) {
            openFile(filePath, fileName);
        } else {
            File parentDir = new File(fileParentDir);
            if (parentDir != null) {
                if (!parentDir.exists() || !parentDir.isDirectory()) {
                    parentDir.mkdirs();
                }
                // An empty placeholder file is created before the download starts. Every failure
                // or cancel path below deletes it, so that IsExis does not report a half-written
                // file as cached.
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (Exception e) {
                    }
                }

                AsyncTask<String, Integer, Boolean> task = new AsyncTask<String, Integer, Boolean>() {
                    @Override
                    protected void onPreExecute() {
                        pDialog = new ProgressDialog(self());

                        // The dialog's window type depends on the API level. When the overlay
                        // permission is missing on 25 and above, the default window type is kept.
                        if (Build.VERSION.SDK_INT >= 25 && !Settings.canDrawOverlays(self())) {
                            // without the overlay permission the dialog stays a window of this screen
                        } else if(Build.VERSION.SDK_INT >25){ //android 8.0使用TYPE_APPLICATION_OVERLAY
                            pDialog.getWindow().setType(2038);
                        } else if(Build.VERSION.SDK_INT == 25){ //android 7.1使用TYPE_SYSTEM_ALERT
                            pDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                        }else if(Build.VERSION.SDK_INT>=19) {//android 4.4到7.0使用TYPE_TOAST
                            pDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
                        }else {//4.4以下使用TYPE_SYSTEM_ALERT
                            pDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                        }
                        pDialog.setTitle(getString(R.string.tips));
                        pDialog.setMessage("正在为您下载文件...");
                        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        pDialog.setIndeterminate(false);
                        pDialog.setCancelable(true);
                        // Cancelling removes the partial file and raises interceptFlag. The
                        // background loop sees the flag at its next check, and onPostExecute then
                        // reports failure.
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
                        boolean downloadSuccess = false;
                        FileOutputStream fos = null;
                        InputStream is = null;
                        // The flag is cleared when each download starts, so a cancel from an
                        // earlier download does not stop this one.
                        interceptFlag = false;
                        try {
                            URL url = new URL(params[0]);
                            HttpURLConnection conn = Util4Net.constructorConn(url);
                            // 请求不压缩的响应
                            conn.setRequestProperty("Accept-Encoding", "identity");
                            conn.connect();
                            int length = conn.getContentLength();
                            is = conn.getInputStream();
                            fos = new FileOutputStream(file);
                            byte[] buf = new byte[1024];
                            int numread;
                            int count = 0;
                            do {
                                numread = is.read(buf);
                                count += numread;
                                // 通过调用publishProgress方法通知事件的进度, 从而触发执行onProgressUpdate方法
                                int pcount = (int) (((float) count / length) * 100);
                                // These three values reach onProgressUpdate as the maximum, the
                                // current progress and the secondary progress.
                                publishProgress(length, count, pcount);
                                // A read that returns zero or less ends the loop. Otherwise the
                                // chunk is written before the cancel flag is checked.
                                if (numread <= 0) {
                                    break;
                                } else {
                                    fos.write(buf, 0, numread);
                                }
                            } while (!interceptFlag);
                            // This is also reached when the loop stops through a cancel. That case
                            // is told apart later by interceptFlag, not by this value.
                            downloadSuccess = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            downloadSuccess = false;
                        } finally {
                            // Each stream is closed separately and close errors are ignored, so a
                            // failure closing one does not skip closing the other.
                            try {
                                if (fos != null) {
                                    fos.close();
                                }
                            } catch (Exception e2) {
                            }
                            try {
                                if (is != null) {
                                    is.close();
                                }
                            } catch (Exception e2) {
                            }
                        }
                        if (!downloadSuccess) {
                            file.delete(); // 下载失败，删除file
                        }
                        return downloadSuccess;
                    }

                    @Override
                    protected void onProgressUpdate(Integer... progress) {
                        pDialog.setMax(progress[0].intValue());
                        pDialog.setProgress(progress[1].intValue());
                        pDialog.setSecondaryProgress(progress[2].intValue());
                        super.onProgressUpdate(progress);
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        pDialog.dismiss();
                        // The buttons switch to "打开" and the file opens only if the download
                        // finished without a cancel. Any other outcome deletes the file and shows
                        // the download-failed alert.
                        if (result && !interceptFlag) {
                            rightBtn.setText("打开");
                            btn_download.setText("打开");
                            openFile(filePath, fileName);
                        } else {
                            file.delete();
                            KDialogHelper.showAlert(self(), getString(R.string.tips), getString(R.string.service_downloadFailed));
                        }
                        super.onPostExecute(result);
                    }
                };
                task.execute(url);
            } else {
                KDialogHelper.showAlert(self(), getString(R.string.tips), getString(R.string.file_notExist));
            }
        }
    }

    private void openFile(String filePath, String fileName) {
        // From API 23 on, the file is opened only once overlay permission is granted. Without it,
        // the user is sent to the settings screen and has to tap open again afterwards, since
        // onActivityResult does not retry.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(getApplicationContext())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 10);
            } else {
                try {
                    // The intent for the file comes from Util4Intent. If no installed app can
                    // handle it, ActivityNotFoundException is caught and an alert asks the user to
                    // install an app that can open this kind of file.
                    Intent i = Util4Intent.getFileIntent(filePath, activity);
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    KDialogHelper.showAlert(self(), getString(R.string.tips), "无法打开" + fileName + ",请先安装可以打开此类文件的程序。");
                }
            }
        } else {
            // Below API 23 no overlay permission is checked, and the file opens straight away.
            try {
                Intent i = Util4Intent.getFileIntent(filePath, activity);
                startActivity(i);
            } catch (ActivityNotFoundException e) {
                KDialogHelper.showAlert(self(), getString(R.string.tips), "无法打开" + fileName + ",请先安装可以打开此类文件的程序。");
            }
        }
    }
}
