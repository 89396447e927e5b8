/*
 * A single shared object that connects WebView file-upload requests to an image chooser that
 * offers both the gallery and the camera. The WebChromeClient callbacks and the JavaScript-facing
 * uploadAttachment each store their callback and mode, then start a chooser from the registered
 * activity. That activity must pass its onActivityResult through to this class, which delivers the
 * chosen Uri to the stored callback or, in JS mode, to the page's ajaxUploadFile function. Between
 * launch and result, the camera output location is kept either in mCameraPhotoPath (a file) or in
 * photoUri (a MediaStore entry). Nothing is launched unless an activity has been registered.
 */
package com.dallalix.kdmoa.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.dallalix.kdmoa.activity.common.WebViewActivity;
import com.dallalix.kdmoa.common.ImageFilePath;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 上传附件管理类
 */
public class UploadAttachmentManager {

    /**
     * The single-Uri callback used by both openFileChooser overloads; it is cleared once a value
     * has been delivered.
     */
    private ValueCallback<Uri> mUploadMessage;
    public static final int INPUT_FILE_REQUEST_CODE = 9;
    /**
     * An empty Uri here means no MediaStore entry is pending; it is reset to empty after each
     * Uri[] result.
     */
    Uri photoUri = Uri.parse("");
    public static final int FILECHOOSER_RESULTCODE = 10;
    /**
     * MODE_INPUT answers the WebView's file-input callbacks; MODE_JS passes the result to a script
     * on the page.
     */
    public static final int MODE_INPUT = 0;
    public static final int MODE_JS = 1;

    private String mCameraPhotoPath;
    //5.0 回调Uri[]
    private ValueCallback<Uri[]> mFilePathCallback;
    private WebChromeClient.FileChooserParams mFileChooserParams;
    /**
     * Each entry point sets this before launching, and onActivityResult reads it to decide where
     * the result goes.
     */
    private AtomicInteger syncMode = new AtomicInteger(MODE_INPUT);
    private Activity mActivity;

    private static UploadAttachmentManager instance;

    /**
     * The instance is created on the first call and shared by every later caller.
     */
    public static UploadAttachmentManager getInstance() {
        if (instance == null) {
            instance = new UploadAttachmentManager();
        }
        return instance;
    }

    /**
     * This activity launches the choosers and resolves results; after unregisterActivity, every
     * launch does nothing.
     */
    public void registerActivity(Activity activity) {
        this.mActivity = activity;
    }

    public void unregisterActivity() {
        this.mActivity = null;
    }

    /**
     * 5.0上传回调
     */
    public void  onShowFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        Log.d("ch_tags", "5.0onShowFileChooser == ");
        // A still-pending Uri[] callback receives null, which ends its request before it is
        // replaced.
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
        }
        mFilePathCallback = filePathCallback;
        mFileChooserParams = fileChooserParams;
        syncMode.set(MODE_INPUT);
        jumpToChooseFile(5);
    }

    /**
     * 3.0+ 上传回调
     */
    public void openFileChooser(ValueCallback uploadMsg, String acceptType)
    {
        Log.d("ch_tags", "3.0open file chooser acceptType == "+acceptType);
        mUploadMessage = uploadMsg;
        syncMode.set(MODE_INPUT);
        jumpToChooseFile(3);
    }

    /**
     * 4.1+ 上传回调
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture)
    {
        Log.d("ch_tags", "4.1open file chooser acceptType == "+acceptType+", capture == "+capture);
        System.out.println("openFileChooser4.1");
        mUploadMessage = uploadMsg;
        syncMode.set(MODE_INPUT);
        jumpToChooseFile(4.1f);
    }

    /**
     * Js方式调用
     */
    public void uploadAttachment(final String fileType) {
        Log.d("ch_tags", "uploadAttachment fileType == "+fileType);
        if (!TextUtils.isEmpty(fileType)) {
            syncMode.set(MODE_JS);
            // Only "Image" launches a chooser; any other non-empty type just switches to JS mode.
            if ("Image".equals(fileType)) {
                jumpToChooseFile(4.1f);
            }
        }
    }

    private boolean continueUploadAttachment() {
        return mActivity != null;
    }

    /**
     * 回调选择文件功能
     */
    private void jumpToChooseFile(float sdkVersion){
        // Values below 5.0 use the simpler chooser with FILECHOOSER_RESULTCODE, and 5 builds a
        // chooser with INPUT_FILE_REQUEST_CODE. onActivityResult uses the request code to choose
        // which callback to answer.
        if (sdkVersion < 5.0) {
            if (continueUploadAttachment()) {
                mActivity.startActivityForResult(createDefaultOpenableIntent(), UploadAttachmentManager.FILECHOOSER_RESULTCODE);
            }
        }else{
            if (!continueUploadAttachment()) {
                return;
            }
            Intent takePictureIntent;
            // On Android N and above, the camera writes into a MediaStore entry kept in photoUri;
            // below N, it writes into a file whose path is kept in mCameraPhotoPath.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                takePictureIntent = createCameraIntentV7();
            }else{
                takePictureIntent = createCameraIntent();
            }
            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("image/*");

            Intent[] intentArray;
            // createCameraIntent returns null when the output file could not be made, and the
            // chooser then offers only the content picker.
            if (takePictureIntent != null) {
                intentArray = new Intent[]{takePictureIntent};
            } else {
                intentArray = new Intent[0];
            }

            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "图片选择器");
            // The initial intents place the camera option next to the gallery content picker.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
            if (continueUploadAttachment()) {
                mActivity.startActivityForResult(chooserIntent, UploadAttachmentManager.INPUT_FILE_REQUEST_CODE);
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if(requestCode==UploadAttachmentManager.FILECHOOSER_RESULTCODE)
        {
            Log.d("ch_tags", "----onActivityResult FILECHOOSER_RESULTCODE");
            // Null on cancel or missing data. After a completed shot the camera photo path is
            // then used; otherwise the input callback gets null.
            Uri result=intent==null||resultCode!=Activity.RESULT_OK?null:intent.getData();
            if (result == null) {
                // A cancel, or a missing result with no camera path, answers an input-mode
                // callback with null. In JS mode the page is not called at all.
                if (mCameraPhotoPath == null || resultCode != Activity.RESULT_OK) {
                    mCameraPhotoPath = null;
                    if (syncMode.get() == MODE_INPUT && mUploadMessage != null) {
                        mUploadMessage.onReceiveValue(null);
                        mUploadMessage = null;
                    }
                    return;
                }
                result = Uri.parse(mCameraPhotoPath);
                mCameraPhotoPath = null;
            }
            String imagePath = ImageFilePath.getPath(mActivity, result);
            if (!TextUtils.isEmpty(imagePath)) {
                result = Uri.parse("file:///"+imagePath);
                Log.d("ch_tags", "----onActivityResult FILECHOOSER_RESULTCODE imagePath == "+imagePath);
            }
            if (syncMode.get() == MODE_INPUT) {
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(result);
                    mUploadMessage = null;
                }
            } else if (MODE_JS == syncMode.get()) {
                // The cast on the next statement means JS mode requires the registered activity to
                // be a WebViewActivity.
                Log.d("ch_tags", "---Activity Js Mode Sync---");
                // 转义后放入JS字符串字面量
                String escaped = result.toString().replace("\\", "\\\\").replace("'", "\\'");
                ((WebViewActivity)mActivity).getWebView().loadUrl("javascript:ajaxUploadFile('"+escaped+"');");
            }
        }else if(requestCode==UploadAttachmentManager.INPUT_FILE_REQUEST_CODE&&mFilePathCallback!=null)
        {
            Log.d("ch_tags", "----onActivityResult INPUT_FILE_REQUEST_CODE mFilePathCallback == "+mFilePathCallback);
            // Stays null on cancel, or when no picked data and no camera output is available.
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK) {
                // A picked item arrives as the intent's data string; when that is absent, the
                // stored camera output location is used instead.
                if (intent != null && intent.getDataString() != null) {
                    results = new Uri[]{Uri.parse(intent.getDataString())};
                }else{
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    {
                        if(photoUri!=null&&!TextUtils.isEmpty(photoUri.toString()))
                        {
                            results=new Uri[]{photoUri};
                        }
                    }else{
                        if (mCameraPhotoPath != null) {
                            System.out.println("camera_photo_path"+mCameraPhotoPath);
                            results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                            mCameraPhotoPath = null;
                        }
                    }
                }

            }
            // The pending MediaStore entry is deleted unless it is the returned result, for
            // example after a cancel or a gallery pick. It is then reset so the next request
            // starts with no pending entry.
            if (photoUri != null && !TextUtils.isEmpty(photoUri.toString())) {
                if ((results == null || !photoUri.equals(results[0])) && mActivity != null) {
                    mActivity.getContentResolver().delete(photoUri, null, null);
                }
                photoUri = Uri.parse("");
            }
            // The Uri[] callback is always answered, possibly with null, and then cleared.
            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;

        }
    }

    private Intent createDefaultOpenableIntent() {
        // 带拍照选项的图片选择器
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        Intent cameraIntent = createCameraIntent();
        // With no camera intent, the chooser receives an empty array of initial intents.
        Intent chooser = cameraIntent != null ? createChooserIntent(cameraIntent) : createChooserIntent();
        chooser.putExtra(Intent.EXTRA_INTENT, i);
        return chooser;
    }

    /**
     * The varargs array becomes the initial intents, shown alongside the main intent that the
     * caller adds later.
     */
    private Intent createChooserIntent(Intent... intents) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        chooser.putExtra(Intent.EXTRA_TITLE, "图片选择器");
        return chooser;
    }

    private Intent createCameraIntentV7()
    {
        // An empty image row is inserted up front, and its Uri becomes the camera's output target;
        // this relies on mActivity being set.
        ContentValues values = new ContentValues();
        photoUri = mActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        return intent;
    }

    private Intent createCameraIntent() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        cameraIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // 有可处理拍照的应用时才准备输出文件
        if (cameraIntent.resolveActivity(mActivity.getPackageManager()) != null) {
            // When no activity resolves, the capture intent is still returned, just without an
            // output location.
            File photoFile = null;
            try {
                photoFile = createImageFile();
                // This extra carries the plain absolute path set by createImageFile, before the
                // next step rewrites the field with a "file:" prefix.
                cameraIntent.putExtra("PhotoPath", mCameraPhotoPath);
            } catch (IOException ie) {
                Log.e("WebViewSetting", "Unable to create Image File", ie);
            }
            if (photoFile != null) {
                // A path such as "/x/1tmp.png" becomes "file:/x/1tmp.png", which is later parsed
                // into the result Uri.
                mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                Log.d("ch_tags", "----jumpToChooseFile mCameraPhotoPath == " + mCameraPhotoPath);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            } else {
                cameraIntent = null;
            }
        }
        return cameraIntent;
    }

    private Intent createCamcorderIntent() {
        return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    }

    private Intent createSoundRecorderIntent() {
        return new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void judgeAcceptFileTypes(){
        if (mFileChooserParams != null) {
            String[] types = mFileChooserParams.getAcceptTypes();
            if (types != null && types.length > 0) {
                StringBuffer type = new StringBuffer("");
                for (String str : types) {
                    type.append(str).append(",");
                }
                Log.d("ch_tags", "-----judgeAcceptFileTypes == "+type.toString());
            }
        }
    }

    @SuppressLint("SdCardPath")
    private File createImageFile() throws IOException {
        // The file sits in the external storage root and is named from the current milliseconds
        // followed by "tmp.png".
        File file = new File(Environment.getExternalStorageDirectory()+"/", System.currentTimeMillis() + "tmp.png");

        // The path is stored before the file is created and reset to null if creation fails.
        mCameraPhotoPath = file.getAbsolutePath();
        if (!file.exists()) {
            try {
                // A creation failure is printed and passed on to the caller.
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                mCameraPhotoPath = null;
                throw e;
            }
        }

        return file;
    }

}
