/*
 * Lets the user pick images from the device, grouped by folder, and either returns the selection
 * at once or uploads it first. scanAllImages builds the folder list on a worker thread from
 * MediaStore and merges any selection passed in through the application's temporary transport. It
 * then posts message 0x110, and handleMessage builds the grid and folder list on the handler's
 * thread. The grid adapter shares mSelectedImage and reports choices, camera clicks and upload
 * progress through overridden callbacks. The end of an upload posts message 2: with no failures it
 * returns RESULT_OK and the selection via setTmpTransport, otherwise it shows a success/failure
 * summary.
 */
package com.dallalix.kdmoa.widget.attachment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.seldavel.app.annotation.InjectData;
import com.seldavel.app.annotation.InjectLayout;
import com.seldavel.app.annotation.InjectView;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.KDBaseActivity;
import com.dallalix.kdmoa.common.KDialogHelper;
import com.dallalix.kdmoa.widget.attachment.utils.CommonAdapter;
import com.dallalix.kdmoa.widget.attachment.utils.ViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@InjectLayout(id = R.layout.widget_image_choose)
public class AttachmentChooseActivity extends KDBaseActivity {
    /**
     * Selection limit, handed to the grid adapter.
     */
    @InjectData(key = "max")
    private int max;
    /**
     * 选择完毕后是否立即返回，而不执行下一步上传
     */
    @InjectData(key = "selectOnly")
    private boolean selectOnly;
    /**
     * Copied into the static AttachmentView.systemTag on create, alongside the upload account.
     */
    @InjectData(key = "systemTag")
    private String systemTag;
    @InjectView(id = R.id.id_gridView)
    private GridView mGirdView;
    private AttachmentGridViewAdapter mAdapter;
    @InjectView(id = R.id.id_choose_count)
    private TextView mChooseCount;
    @InjectView(id = R.id.dirFrame)
    private View dirFrame;
    @InjectView(id = R.id.navigation)
    private View navigation;
    @InjectView(id = R.id.id_choose_dir)
    private TextView mChooseDir;
    private ListView mListDir;
    @InjectView(id = R.id.id_scan)
    private View scanBtn;

    /**
     * Folder whose attachments the grid currently shows; the scan thread first sets it to the
     * all-images folder.
     */
    private AttachmentFolder showingFolder;

    private Handler mHandler;

    /**
     * After scanning this holds the all-images folder and the per-directory folders, sorted by
     * size descending, with the 已选择 folder appended last; several methods rely on that last
     * position.
     */
    private List<AttachmentFolder> mImageFolders = new ArrayList<AttachmentFolder>();
    /**
     * Current selection. The same list instance is handed to the adapter, copied into the last
     * folder and passed back through setTmpTransport.
     */
    private List<Attachment> mSelectedImage = new ArrayList<>();
    private PopupWindow popupWindow;
    private static final int PHOTO_PICKED_WITH_CAMERA = 1002;// 拍照上传

    private Uri mPhotoUri;
    private TextView currentProgress;
    private TextView totalProgress;
    /**
     * Failure count of the last upload round, as reported through message 2.
     */
    private int failedNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AttachmentView.systemTag = systemTag;
        AttachmentView.uploadAccount = getAccount();
        mHandler = getHandler();
        // Starts the background scan; the grid is created only after the scan's 0x110 message
        // arrives.
        scanAllImages();

    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 2 signals the end of an upload. A null obj comes from sendEmptyMessage(2) with
        // an empty selection and counts as zero failures.
        if (msg.what == 2) {
            if (msg.obj == null) {
                failedNum = 0;
            } else {
                failedNum = (Integer) msg.obj;
            }
            mAdapter.changeStatus(AttachmentGridViewAdapter.STATUS_FINISH);
            // Only a round with no failures returns. For example, 5 selected with 2 failures shows
            // 成功3个,失败：2个 and keeps the screen open.
            if(failedNum==0) {
                getKDApplication().setTmpTransport(mSelectedImage);
                setResult(RESULT_OK);
                finish();
            }else {
                KDialogHelper.showAlert(this,"提示","上传结束：成功" + (mSelectedImage.size() - failedNum) + "个,失败：" + failedNum + "个");

            }
        } else {
            // Any other what, in practice the scan's 0x110, builds the UI once scanning is done.
            dismissProgressDialog();
            updateUI();
            initListDirPopupWindow();
        }

        return super.handleMessage(msg);
    }

    /**
     * 一个目录选择完毕
     */
    public void selectedFinished(View view) {
        // selectOnly skips uploading and returns the selection as it stands.
        if (selectOnly) {
            getKDApplication().setTmpTransport(mSelectedImage);
            setResult(RESULT_OK);
            finish();
        } else {
            // An empty selection goes straight through message 2, so the activity finishes with
            // RESULT_OK and an empty list.
            if (mSelectedImage.size() == 0) {
                //直接返回
                mHandler.sendEmptyMessage(2);
            } else {
                // The last folder is the 已选择 one; it is refilled from the selection so the grid
                // shows what is about to be uploaded.
                showingFolder = mImageFolders.get(mImageFolders.size() - 1);
                showingFolder.getAttachments().clear();
                showingFolder.getAttachments().addAll(mSelectedImage);
                boolean isAllPassed = updatePrevUploadResult();
                updateUI();
                // This must run before totalProgress is used, because the popup views,
                // totalProgress included, are only inflated on its first call.
                showUploadingPopupWindow(view);
                changeWindowAlpha(0.3f);
                totalProgress.setText("" + mSelectedImage.size());
                mAdapter.changeStatus(AttachmentGridViewAdapter.STATUS_UPLOAD);
                // With nothing local left to send, completion is reported at once with zero
                // failures. The popup was just shown, so onUploadFinish does post message 2.
                if (isAllPassed) {
                    mAdapter.onUploadFinish(0);
                }
            }
        }}

    /**
     * 更新上次上传列表所选中的文件的状态
     *
     * @return 上次所有文件被上传成功
     */
    private boolean updatePrevUploadResult() {
        boolean isAllPassed = false;

        // An empty folder gives false even though nothing is pending; selectedFinished only
        // reaches this with a non-empty selection.
        if (showingFolder.getAttachments().isEmpty()) {
            failedNum = 0;
        } else {
            failedNum = 0;
            boolean hasNow = false;
            String tmpStr;
            int count = 0;

            for (Attachment att : showingFolder.getAttachments()) {
                tmpStr = att.getUrl();
                if (!tmpStr.startsWith("http")) {
                    if (hasNow) {
                        att.resultUpload = Attachment.NO_UPLOAD;
                    } else {
                        hasNow = true;
                        att.resultUpload = Attachment.NOW_UPLOAD;
                    }
                } else {
                    att.resultUpload = Attachment.HAS_UPLOAD_SUCCESS;
                    count++;
                }
            }
            // The adapter receives the number of entries that are already uploaded.
            mAdapter.setUploadingIndex(count);
            isAllPassed = !hasNow;
        }
        return isAllPassed;
    }

    private void showUploadingPopupWindow(View mFooterBar) {

        // Built once and reused on later calls; the last constructor argument makes it focusable.
        if (popupWindow == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.widget_image_choose_uploading, null);
            View cancel = contentView.findViewById(R.id.cancelBtn);
            currentProgress = (TextView) contentView.findViewById(R.id.current);
            totalProgress = (TextView) contentView.findViewById(R.id.total);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancelling hides the popup, so a later onUploadFinish from the adapter finds
                    // it hidden and posts no message 2.
                    popupWindow.dismiss();
                    changeWindowAlpha(1);
                    mAdapter.changeStatus(AttachmentGridViewAdapter.STATUS_FINISH);
                    toast("任务被取消");
                }
            });
            popupWindow = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }

        popupWindow.showAtLocation(mFooterBar, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Dims the whole activity window (0.3) behind the upload popup, or restores it (1).
     */
    private void changeWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    /**
     * 初始化展示文件夹的popupWindw
     */
    private void initListDirPopupWindow() {


        // The folder list is looked up from the activity layout; no PopupWindow is created here.
        mListDir = (ListView) findViewById(R.id.id_list_dir);


        mListDir.setAdapter(new CommonAdapter<AttachmentFolder>(this,
                mImageFolders, R.layout.widget_image_choose_list_dir_item) {
            @Override
            public void convert(ViewHolder helper, AttachmentFolder item, final int position) {
                helper.setText(R.id.id_dir_item_name, item.getName());
                // getFirstAttachment skips entries with a null url, so the all-images folder's
                // null head entry is never used as its thumbnail.
                helper.setImageByUrl(R.id.id_dir_item_image, item.getFirstAttachment());
                helper.setText(R.id.id_dir_item_count, item.getImageCount() + "张");
            }

        });

        mListDir.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AttachmentFolder thisFloder = mImageFolders.get(position);
                // AttachmentFolder.equals matches on a non-null dir, so the folders with a null
                // dir are equal only to themselves.
                if (!showingFolder.equals(thisFloder)) {
                    showingFolder = thisFloder;
                    //处理已被选择的情况
                    if (position == mImageFolders.size() - 1) {
                        thisFloder.getAttachments().clear();
                        thisFloder.getAttachments().addAll(mSelectedImage);
                    }
                    updateUI();
                }
                dismissMenu();
            }
        });
    }

    private void dismissMenu() {
        // Slides dirFrame up by its own height over 200 ms and turns the navigation arrow by 180
        // degrees; fillAfter keeps the arrow turned after the animation ends.
        TranslateAnimation animation = new TranslateAnimation(0.0F, 0.0F, 0.0F, -dirFrame.getHeight());
        animation.setDuration(200);
        dirFrame.setVisibility(View.GONE);
        dirFrame.startAnimation(animation);
        RotateAnimation rotateAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setDuration(200);
        navigation.startAnimation(rotateAnimation);
    }

    private void showMenu() {
        // Reverse of dismissMenu: slides the frame down into place and turns the arrow back.
        TranslateAnimation animation = new TranslateAnimation(0.0F, 0.0F, -dirFrame.getHeight(), 0.0F);
        animation.setDuration(200);
        dirFrame.setVisibility(View.VISIBLE);
        dirFrame.startAnimation(animation);
        RotateAnimation rotateAnimation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setDuration(200);
        navigation.startAnimation(rotateAnimation);
    }


    /**
     * 利用ContentProvider扫描手机中的图片，扫描在子线程中进行
     */
    private void scanAllImages() {
        //扫描所有图片列表
        final AttachmentFolder allFolder = findImageFolder(null, "所有图片");
        // Head entry with a null url; photos taken with the camera are inserted at index 1, just
        // behind it.
        allFolder.addAttachment((String) null);
        //添加已选取列表
        final List<Attachment> exist = (List) getKDApplication().getTmpTransport();
        if (exist != null && exist.size() > 0) {
            for (Attachment a : exist) {
                allFolder.addAttachment(a);
                mSelectedImage.add(a);
            }
        }
        onImageBeChoose();

        showProgressDialog();
        new Thread(new Runnable() {

            @Override
            public void run() {
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = getContentResolver();
                // 只查询jpeg和png的图片
                Cursor mCursor = mContentResolver.query(mImageUri, null,
                        MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg", "image/png"},
                        MediaStore.Images.Media.DATE_MODIFIED + " desc");
                while (mCursor.moveToNext()) {
                    // 获取图片的路径
                    String path = mCursor.getString(mCursor
                            .getColumnIndex(MediaStore.Images.Media.DATA));

                    //计算大小
                    long size = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Images.Media.SIZE)) / 1024;
                    //不小于10K添加
                    if (size >= 10) {
                        boolean isExist = false;
                        if (exist != null && exist.size() > 0) {
                            for (Attachment attExist : exist) {
                                if (attExist.getUrl().equals(path)) {
                                    isExist = true;
                                    break;
                                }
                            }
                        }
                        if (!isExist) {
                            // Each kept path goes into all-images and into the folder of its
                            // parent directory, which is created the first time that directory
                            // appears.
                            allFolder.addAttachment(path);
                            // 获取该图片的父路径名
                            File parentFile = new File(path).getParentFile();
                            AttachmentFolder mImageFloder = findImageFolder(parentFile.getAbsolutePath(), parentFile.getName());
                            mImageFloder.addAttachment(path);
                        }
                    }
                }
                mCursor.close();

                // Sorts the largest folders first. The all-images folder holds every kept path
                // plus its head entry, so it sorts ahead of each directory folder.
                Collections.sort(mImageFolders, new Comparator<AttachmentFolder>() {
                    @Override
                    public int compare(AttachmentFolder lhs, AttachmentFolder rhs) {
                        return lhs.getImageCount() > rhs.getImageCount() ? -1
                                : (lhs.getImageCount() < rhs.getImageCount() ? 1
                                : 0);
                    }
                });

                // Created after the sort so that it is always the last folder, which
                // selectedFinished and the folder click handler depend on.
                findImageFolder(null, "已选择");
                showingFolder = allFolder;
                // UI work is left to handleMessage on the handler's thread.
                mHandler.sendEmptyMessage(0x110);

            }
        }).start();
    }

    private AttachmentFolder findImageFolder(String path, String name) {
        AttachmentFolder mImageFloder;
        for (AttachmentFolder tmpFolder : mImageFolders) {
            // The directory match ignores case. A null path never matches, so each call with null
            // creates a new folder.
            if (tmpFolder.getDir() != null && tmpFolder.getDir().equalsIgnoreCase(path)) {
                return tmpFolder;
            }
        }
        mImageFloder = new AttachmentFolder(path, name);
        mImageFolders.add(mImageFloder);
        return mImageFloder;
    }

    /**
     * 选择目录
     *
     * @param view
     */
    public void onDirsSelectBtnClick(View view) {
        if (dirFrame.getVisibility() == View.VISIBLE) {
            dismissMenu();
        } else {
            showMenu();
        }

    }

    /**
     * 扫描
     *
     * @param view
     */
    public void scan(View view) {
        // The scan screen reads the selection back from the temporary transport.
        getKDApplication().setTmpTransport(mSelectedImage);
        startActivity(AttachmentScanActivity.class);

    }

    /**
     * 选择图片后的处理
     */
    public void onImageBeChoose() {
        if (mSelectedImage.size() > 0) {
            scanBtn.setVisibility(View.VISIBLE);
        } else {
            scanBtn.setVisibility(View.GONE);
        }
        mChooseCount.setText("" + mSelectedImage.size());
    }

    private void updateUI() {
        // The first call creates the adapter, bound to the current folder, the shared selection
        // and max. Later calls only swap in the folder's data and reset the adapter to
        // STATUS_FREE.
        if (mAdapter == null) {
            mAdapter = new AttachmentGridViewAdapter(this, showingFolder.getAttachments(), R.layout.widget_image_choose_item, mSelectedImage, null, showingFolder, max) {

                @Override
                public void onChoose() {
                    onImageBeChoose();
                }

                @Override
                public void onClickCamera() {
                    // An empty MediaStore row is inserted to get a uri for the camera app to write
                    // into; onActivityResult reads that row's file path back.
                    mPhotoUri = getContentResolver().insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new ContentValues());
                    Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    mIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
                    startActivityForResult(mIntent, PHOTO_PICKED_WITH_CAMERA);
                }

                @Override
                public void onUploading(int position) {
                    // Shown 1-based: position 0 displays 1.
                    currentProgress.setText("" + (position + 1));
                }

                @Override
                public void onUploadFinish(int failedNum) {
                    // Ignored once the popup has been cancelled or closed, so a cancelled run
                    // never finishes the activity.
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        changeWindowAlpha(1);
                        Message msg = mHandler.obtainMessage();
                        msg.what = 2;
                        msg.obj = failedNum;
                        mHandler.sendMessage(msg);
                    }
                }
            };
            mGirdView.setAdapter(mAdapter);
        } else {
            mAdapter.setDatas(showingFolder.getAttachments());
            mAdapter.changeStatus(AttachmentGridViewAdapter.STATUS_FREE);
        }
        mChooseDir.setText(showingFolder.getName());

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            case PHOTO_PICKED_WITH_CAMERA:
                // 拍照返回
                if (resultCode == RESULT_OK) {
                    try {
                        // Resolves the camera uri to its file path through the DATA column.
                        Cursor cursor = getContentResolver().query(mPhotoUri,
                                new String[]{MediaStore.Images.Media.DATA}, null,
                                null, null);
                        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        String absolutePath = cursor.getString(column_index);
                        cursor.close();
                        // The photo goes in at index 1 of the shown folder, behind the head entry,
                        // and joins the selection at once.
                        showingFolder.addAttachment(absolutePath, 1);
                        mSelectedImage.add(new Attachment(absolutePath));
                        mAdapter.notifyDataSetChanged();
                        onImageBeChoose();
                    } catch (Exception e) {
                        e.printStackTrace();
                        toast("请重试或者从相册选取");
                    }

                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
