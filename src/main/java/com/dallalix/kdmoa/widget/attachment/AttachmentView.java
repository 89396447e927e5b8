/*
 * Shows an attachment image in an ImageView, loads it in the background, uploads a local image
 * with progress, and adds pinch zoom and drag panning. setAttachment followed by startLoadingImage
 * picks the file path: the URL itself for a local path, or the cache directory plus the MD5 hex of
 * the URL for a network image. A background decode of that file comes first, and only a failed
 * decode leads to an HTTP download into the same file. The status field ties the async tasks
 * together: a result is applied only while status is still LOADING_ING, and onDraw reads status
 * and downloadingPercent to draw the progress ring. startUploadingImage recompresses the image on
 * a worker thread and posts it as multipart, then copies the server's URL, pk, ext and name back
 * into the Attachment.
 */
package com.dallalix.kdmoa.widget.attachment;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.seldavel.util.Util4Bitmap;
import com.seldavel.util.Util4Log;
import com.seldavel.util.Util4Net;
import com.ilovn.libs.fileupload.HttpMultipartPost;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.common.KUpload;
import com.dallalix.kdmoa.common.KConstants;
import com.dallalix.kdmoa.common.KMessageHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.UUID;

import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.content.StringBody;

/**
 * 功能介绍：包含附件下载、附件上传、附件显示大小设定，依赖于KConstants中的服务器地址和缓存目录，以及KMessage类
 */

public class AttachmentView extends ImageView {

    private static final String TAG = "AttachmentView";
    /**
     * Static and shared by every instance, and reassigned from KConstants.PATH_CACHE in each
     * init(). Downloaded files are stored as cachePath + "/" + calculateFileName(url).
     */
    private static String cachePath = KConstants.PATH_CACHE;// 缓存附件目录
    private static String uploadUrl = KConstants.SERVER_URL_UPLOAD;// 上传URL
    private Attachment attachment;
    private OnLoadingListener onLoadingListener;
    private OnUploadListener onUploadListener;
    /**
     * Values for status. setImageResource and setImageBitmap reset it to LOADING_NONE, so the
     * loaders must set LOADING_DONE after calling setImageBitmap.
     */
    public static final int LOADING_NONE = 0;
    public static final int LOADING_ING = 1;
    public static final int LOADING_DONE = 2;
    public static final int LOADING_FAIL = 3;
    private int errorRes;// 图片加载失败的图片
    /**
     * Set when startLoadingImage runs before the view has a width; onLayout clears it and starts
     * the load once getWidth() is positive.
     */
    private boolean willStartLoading = false;// 是否即将开始加载图片，但是可能此时该View还未被布局
    private boolean showDownloadingProgress;// 下载进度条Circle显示

    private int NetOrLocal = -1;// 加载网络图片还是本地图片，1为网络，2为本地，-1为无

    // 触摸模式
    public static final int MOVE = 1;// 移动
    public static final int ZOOM = 2;// 放大或缩小
    public static final int UNKNOW = 3;// 未知

    /**
     * Kept so the load deferred to onLayout passes on the same reload flag as the original call.
     */
    boolean mustReloading;

    private float pointDownX;
    private float pointDownY;
    /**
     * Holds MOVE, ZOOM or UNKNOW, or -1 after the last finger lifts; while it is -1 later
     * ACTION_MOVE events do nothing.
     */
    private int module = UNKNOW;
    /**
     * Scale factor applied in onDraw. Values at or below minZoomLv make onDraw reset it to 1 and
     * clear all panning.
     */
    private float zoomSize = 1;
    /**
     * Finger spread at ACTION_POINTER_DOWN; each pinch step measures its change from this value.
     */
    private double fingerDownDistance = 0;
    private double fingerDragDistance = 0;
    /**
     * distance is the spread change of the current pinch, and distanceLast sums the changes of
     * earlier pinches. zoomSize = 1 + (distance + distanceLast) / width * 5, so 100 px in a 500 px
     * wide view gives 2.
     */
    private float distanceLast = 0;
    private float distance = 0;
    private float minZoomLv = 1;
    private float maxZoomLv = 5;
    /**
     * offsetX/offsetY hold committed panning. moveX/moveY hold the pan of the drag in progress and
     * are added to the offsets on ACTION_UP or ACTION_CANCEL.
     */
    private float offsetX;// 平移数x
    private float offsetY;// 平移数y
    private float moveX;
    private float moveY;
    /**
     * Static, so one value is shared by every instance. It turns true when a drag goes past the
     * edge of the zoomed image, which lets outside code hand the gesture on.
     */
    public static boolean canIntercept = false;

    /**
     * bmWidth/bmHeight are the decoded bitmap's pixel size. bmImageWidth/bmImageHeight are that
     * size fitted into the view by calculateScaledSize and bound the panning range.
     */
    int bmWidth = 0;
    int bmHeight = 0;
    int bmImageWidth = 0;
    int bmImageHeight = 0;

    public AttachmentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public AttachmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AttachmentView(Context context) {
        super(context);
        init();
    }

    /**
     * 等待上传
     */
    public void waitForUpdate() {
        // Only an attachment in UPLOAD_NONE moves to UPLOAD_WAIT. onDraw then shows a 0% ring
        // until startUploadingImage switches it to UPLOAD_ING.
        if (attachment != null && attachment.statusUpload == Attachment.UPLOAD_NONE) {
            attachment.statusUpload = Attachment.UPLOAD_WAIT;
            invalidate();
        }
    }

    /**
     * 修改附件上传状态
     */
    public void uploadFinished() {
        // Marks the upload done whatever its current state, which removes the upload ring on the
        // next draw.
        if (attachment != null) {
            attachment.statusUpload = Attachment.UPLOAD_DONE;
        }
        invalidate();
    }

    /**
     * 附件下载监听
     *
     */
    public interface OnLoadingListener {
        /**
         * Receives a percent from 0 to 100. It is called on the UI thread from onProgressUpdate,
         * and from onDownloading when a load starts.
         */
        void onLoading(int percent);

        void onLoadFinish();

        /**
         * 附件下载失败
         */
        void onLoadingError();
    }

    /**
     * 上传的用户账号
     */
    public static String uploadAccount;

    /**
     * 上传的系统标识
     */
    public static String systemTag;

    /**
     * 附件上传监听
     *
     */
    public interface OnUploadListener {
        /**
         * onUploadError can be called on the worker thread started by startUploadingImage, so
         * callbacks are not guaranteed to run on the UI thread.
         */
        void onUploading(int percent);

        /**
         * 成功上传附件，可以重置附件的属性
         *
         * @param attachment
         */
        void onUploadSuccess(Attachment attachment);

        /**
         * 附件上传失败
         */
        void onUploadError(Attachment attachment);
    }

    /**
     * 设置进度监听器
     */
    public void setOnLoadingListener(OnLoadingListener onLoadingListener) {
        this.onLoadingListener = onLoadingListener;
    }

    /**
     * 设置上传监听器
     *
     * @param onUploadListener
     */
    public void setOnUploadListener(OnUploadListener onUploadListener) {
        this.onUploadListener = onUploadListener;
    }

    /**
     * Resetting status lets a later startLoadingImage load again. It also means callers that need
     * LOADING_DONE must set it after this call.
     */
    public void setImageResource(int resId) {
        status = LOADING_NONE;
        super.setImageResource(resId);
    }

    public void setImageBitmap(Bitmap bm) {
        status = LOADING_NONE;
        super.setImageBitmap(bm);
    }

    /**
     * Converts the ring sizes from dp once per instance, e.g. density 3 gives innerCircle 75 and
     * ringWidth 12, and sets up the three paints onDraw uses: a white ring for progress, a
     * translucent black ring behind it, and centred text for the percent.
     */
    private void init() {
        /* 缓存目录 */
        cachePath = KConstants.PATH_CACHE;
        uploadUrl = KConstants.SERVER_URL_UPLOAD;

        innerCircle = dip2px(25);
        ringWidth = dip2px(4);
        cycleInnerPaint.setStrokeWidth(ringWidth);
        cycleInnerPaint.setColor(Color.WHITE);
        cycleInnerPaint.setStyle(Style.STROKE);
        cycleInnerPaint.setAntiAlias(true);

        textPaint.setStrokeWidth(20);
        textPaint.setTextSize(dip2px(18));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Align.CENTER);
        textPaint.setStyle(Style.FILL);
        textPaint.setAntiAlias(true);
        // Cached font metrics let onDraw centre the percent text vertically without measuring on
        // every frame.
        fontMetrics = textPaint.getFontMetrics();

        cyclePaint.setStrokeWidth(ringWidth);
        cyclePaint.setARGB(88, 0, 0, 0);
        cyclePaint.setStyle(Style.STROKE);
        cyclePaint.setAntiAlias(true);
    }

    private Paint.FontMetrics fontMetrics;

    private int innerCircle;

    private int ringWidth;

    private Paint cycleInnerPaint = new Paint();

    private Paint cyclePaint = new Paint();

    private Paint textPaint = new Paint();

    private RectF rect = new RectF();

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The ring bounds are computed on the first layout and again whenever the layout changes.
        // The ring radius is innerCircle + 1 + ringWidth / 2. At density 2 that is 50 + 1
        // + 4 = 55, so a 400 px wide view gives left 145 and right 255.
        if (changed || rect.left == 0) {
            rect.left = ((getWidth() / 2) - (innerCircle + 1 + ringWidth / 2));
            rect.right = ((getWidth() / 2) + (innerCircle + 1 + ringWidth / 2));
            rect.top = ((getHeight() / 2) - (innerCircle + 1 + ringWidth / 2));
            rect.bottom = ((getHeight() / 2) + (innerCircle + 1 + ringWidth / 2));
            if (bmWidth != 0) {
                calculateScaledSize();
            }
        }
        // Runs a load that startLoadingImage put off because the view had no width yet; decoding
        // needs the view size as its target.
        if (getWidth() > 0 && willStartLoading) {
            willStartLoading = false;
            startLoadingImage(mustReloading);
        }
    }

    /**
     * 设置附件
     *
     * @param attachment
     */
    public void setAttachment(Attachment attachment) {
        // Status is reset only for a different attachment, judged by equals. Passing the same one
        // keeps LOADING_DONE, so a later startLoadingImage does not reload it.
        if (this.attachment == null || !this.attachment.equals(attachment)) {
            this.attachment = attachment;
            status = LOADING_NONE;
        }
    }

    public String getImagePath() {
        String path = null;
        if (attachment != null) {
            path = attachment.getUrl();
        }
        return path;
    }

    /**
     * 设置是网络图片加载还是本地图片加载
     */
    private void setNetOrLocal() {
        // A URL starting with "/" counts as a local file (2). One starting with "http" in any
        // case, https included, counts as network (1). Any other value throws
        // IllegalArgumentException out of startLoadingImage. A null URL leaves the previous value
        // in place.
        if (attachment != null && attachment.getUrl() != null) {
            String url = attachment.getUrl();
            if (url.startsWith("/")) {
                NetOrLocal = 2;
            } else if (url.toLowerCase().startsWith("http")) {
                NetOrLocal = 1;
            } else {
                throw new IllegalArgumentException("非法URL");
            }
        }
    }

    public void setShowDownloadingProgress(boolean showDownloadingProgress) {
        this.showDownloadingProgress = showDownloadingProgress;
    }

    private boolean zoomable = false;

    /**
     * 设置是否可缩放、平移
     */
    public void setZoomable(boolean zoomable_) {
        this.zoomable = zoomable_;
    }

    /**
     * 设置加载失败的图片ID
     */
    public void setErrorRes(int resId) {
        this.errorRes = resId;
    }

    private String getPath(Uri uri) {
        String path = null;
        String[] projection = {MediaStore.Images.Media.DATA};
        // Resolves a content: URI to a file path through the MediaStore DATA column; returns null
        // when the resolver gives no cursor.
        Cursor cursor = getContext().getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            try {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                path = cursor.getString(column_index);
            } finally {
                cursor.close();
            }
        }
        return path;
    }

    /**
     * 开始加载图片
     */
    public void startLoadingImage() {
        startLoadingImage(false);
    }

    private long start;

    /**
     * 开始加载图片
     */
    public void startLoadingImage(boolean mustReloading) {
        this.mustReloading = mustReloading;
        // Width 0 means the view has not been laid out yet, so the request is stored and onLayout
        // replays it.
        if (getWidth() == 0) {
            // 有时候刚初始化view就调用图片加载，但是该view还没有加载，什么都在这里获取不到。
            willStartLoading = true;
        } else {
            start = System.currentTimeMillis();
            // A load runs only from LOADING_NONE or LOADING_FAIL unless mustReloading is set, so
            // repeated calls during a load or after success do nothing.
            if (status == LOADING_NONE || status == LOADING_FAIL || mustReloading) {
                // 下载图片
                setNetOrLocal();
                // An attachment with a non-null URL must be set before this point; the URL is read
                // here without a check.
                Log.i(TAG, "startLoadingImage...:" + attachment.getUrl());
                onDownloading();
                String filePath;
                // A local image is decoded straight from its own path. A network image is looked
                // up in the cache file named by the MD5 of its URL, e.g. cachePath/<32 hex chars>.
                if (NetOrLocal == 2) {
                    // 加载本地图片
                    filePath = attachment.getUrl();
                } else {
                    filePath = cachePath + "/" + calculateFileName(attachment.getUrl());
                }
                // Records the file actually read, so the Attachment carries the local copy of a
                // network image.
                attachment.setCacheUrl(filePath);
                // Tries the disk first; the download starts only if this decode yields nothing.
                loadBitmapFromLocal(filePath);
            }
        }
    }

    /**
     * 开始上传
     */
    public void startUploadingImage() {
        // 修改状态
        if (attachment.statusUpload != Attachment.UPLOAD_ING) {
            Log.i(TAG, "Start uploading ...:" + attachment.statusUpload);
            attachment.statusUpload = Attachment.UPLOAD_ING;
            start = System.currentTimeMillis();
            attachment.uploadingPercent = 0;
            // 更新状态
            postInvalidate();

            // 开始上传
            Thread thread = new Thread() {

                @Override
                public void run() {
                    // The attachment URL is read as a local file path here; after a successful
                    // upload it is replaced with the server's URL.
                    String imageUrl = attachment.getUrl();

                    // Decodes with bounds of 1920 by 1080 rather than the view size, so the upload
                    // is not limited to the on-screen size.
                    Bitmap bitmap = getBitmapFromLocal(imageUrl, 1920, 1080);
                    if (bitmap != null) {
                        // The temporary JPEG goes into the cache directory under the MD5 of the
                        // source path plus ".jpg", so uploading the same source again overwrites
                        // the same file.
                        File file = new File(KConstants.PATH_CACHE + "/" + calculateFileName(imageUrl) + ".jpg");
                        // Recompresses to about 100 KB or less when quality allows, then frees the
                        // bitmap because only the file is sent.
                        compressBmpToFile(bitmap, file);
                        bitmap.recycle();

                        FormBodyPart[] partList = new FormBodyPart[2];
                        try {
                            // Sends the static systemTag and uploadAccount as form fields
                            // alongside the file.
                            partList[0] = new FormBodyPart("systemTag", new StringBody(systemTag));
                            partList[1] = new FormBodyPart("account", new StringBody(uploadAccount));
                        } catch (UnsupportedEncodingException e) {
                        }
                        // Posts one file to the static uploadUrl with UTF-8 text encoding.
                        HttpMultipartPost f1 = new HttpMultipartPost(uploadUrl, new String[]{file.getPath()}, "UTF-8", partList);
                        f1.setCallBack(new HttpMultipartPost.CallBack() {

                            @Override
                            public void update(Integer i) {
                                // Stores the percent on the Attachment, where onDraw reads it to
                                // draw the upload arc.
                                attachment.uploadingPercent = i;
                                if (onUploadListener != null) {
                                    onUploadListener.onUploading(attachment.uploadingPercent);
                                }
                                // 更新状态
                                postInvalidate();
                            }

                        });
                        f1.setCallBackMsg(new HttpMultipartPost.CallBackMsg() {

                            @Override
                            public void msg(String result) {
                                KMessageHelper<KUpload> h = new KMessageHelper<>();
                                KMessage<KUpload> kMessage = h.getKMessage(result);
                                // The upload counts as successful only when the reply parses and
                                // its sid is 1. The server's URL, pk, ext and name then replace
                                // the local values in the same Attachment object.
                                if (kMessage != null && kMessage.getSid() == 1) {
                                    KUpload attNet = kMessage.getInfo();
                                    attachment.setUrl(attNet.getUrl());
                                    attachment.setPk(attNet.getPk());
                                    attachment.setExt(attNet.getExt());
                                    attachment.setName(attNet.getName());
                                    attachment.statusUpload = Attachment.UPLOAD_DONE;

                                    if (onUploadListener != null) {
                                        onUploadListener.onUploadSuccess(attachment);
                                    }
                                    postInvalidate();
                                } else {
                                    // A reply that does not parse or has any other sid marks the
                                    // attachment UPLOAD_ERROR; the file is not sent again.
                                    attachment.statusUpload = Attachment.UPLOAD_ERROR;
                                    if (onUploadListener != null) {
                                        onUploadListener.onUploadError(attachment);
                                    }

                                    postInvalidate();
                                }
                            }
                        });
                        f1.execute();
                    } else {
                        // A source that cannot be decoded ends the upload before any network call.
                        Log.i(TAG, "upload image error: bitmap is null");
                        // 图片加载失败
                        attachment.statusUpload = Attachment.UPLOAD_ERROR;
                        if (onUploadListener != null) {
                            onUploadListener.onUploadError(attachment);
                        }
                        // 更新状态
                        postInvalidate();
                    }
                }
            };
            thread.start();
        }
    }

    private void loadBitmapFromLocal(String filePath) {
        new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Void... params) {
                // Decodes on a background thread at the view's current size.
                Bitmap cache = getBitmapFromLocal(filePath);
                return cache;
            }

            @Override
            protected void onPostExecute(Bitmap cache) {
                if (cache != null) {
                    // 从本地加载
                    Log.i(TAG, "Loaded from cache:" + (System.currentTimeMillis() - start) + " ms");
                    // A result is applied only while status is still LOADING_ING. If status
                    // changed in the meantime, e.g. setImageBitmap reset it, the bitmap is
                    // recycled instead of shown.
                    if (status == LOADING_ING) {
                        // setImageBitmap resets status to LOADING_NONE, so LOADING_DONE has to be
                        // set after it.
                        setImageBitmap(cache);
                        status = LOADING_DONE;
                        // 100 percent hides the download ring in onDraw.
                        downloadingPercent = 100;
                        if (onLoadingListener != null) {
                            onLoadingListener.onLoadFinish();
                        }
                    } else {
                        cache.recycle();
                    }
                } else if (status != LOADING_FAIL) {
                    loadingImageFromNet(start, filePath);
                }

                super.onPostExecute(cache);
            }

        }.execute();
    }

    /**
     * 从服务器下载图片
     *
     */
    private void loadingImageFromNet(final long start, final String filePath) {
        // 从网络下载
        new AsyncTask<Void, Integer, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // Resets the ring to 0% before the connection opens.
                downloadingPercent = 0;
                publishProgress(downloadingPercent);
                InputStream inputStream = null;
                OutputStream outputStream = null;
                try {
                    String imageUrl = attachment.getUrl();
                    Log.i(TAG, "Loading " + imageUrl);
                    URL serverUrl = new URL(imageUrl);
                    HttpURLConnection httpServerConn = Util4Net.constructorConn(serverUrl);
                    // Asks for an uncompressed body so the Content-Length matches the bytes read
                    // and the percent can be computed.
                    httpServerConn.setRequestProperty("Accept-Encoding", "identity");// 关键代码
                    httpServerConn.setDoInput(true);// 允许输入流，即允许下载
                    httpServerConn.connect();
                    // getContentLength returns -1 when the server sends no length. The loop then
                    // still writes the file but publishes no progress.
                    int imageSize = httpServerConn.getContentLength();
                    inputStream = httpServerConn.getInputStream();
                    int count = 0;
                    // Writes straight into the cache file, so a finished download is found by the
                    // disk lookup on later loads.
                    outputStream = new FileOutputStream(filePath);
                    byte data[] = new byte[512];
                    int bytesRead;
                    // The loop ends when read returns -1 at the end of the stream (or 0).
                    while (true) {
                        bytesRead = inputStream.read(data);
                        if (bytesRead > 0) {
                            outputStream.write(data, 0, bytesRead);
                            count += bytesRead;
                            if (imageSize > 0) {
                                // Example: 25600 of 102400 bytes gives (int)(0.25 * 100) = 25.
                                downloadingPercent = (int) ((count / (float) imageSize) * 100);
                                publishProgress(downloadingPercent);
                            }
                        } else {
                            break;
                        }
                    }
                    outputStream.flush();
                } catch (Exception e) {
                    // Failures here are logged and the incomplete file is removed. Whether the load
                    // succeeded is decided in onPostExecute by whether the file at filePath decodes.
                    Util4Log.handleLog(e);
                    new File(filePath).delete();
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                        }
                    }
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                // 更新进度
                super.onProgressUpdate(values);
                if (onLoadingListener != null) {
                    onLoadingListener.onLoading(values[0]);
                }
                invalidate();
            }

            @Override
            protected void onPostExecute(Void result) {
                // The result is judged only by decoding the file, so a download that failed before
                // writing anything reaches the error branch.
                Bitmap bitmap = getBitmapFromLocal(filePath);
                // A stale result, where status is no longer LOADING_ING, is recycled instead of
                // displayed.
                if (status != LOADING_ING) {
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                } else if (bitmap != null) {
                    Log.i(TAG, "Loaded from net success:" + (System.currentTimeMillis() - start) + " ms");
                    setImageBitmap(bitmap);
                    status = LOADING_DONE;
                    if (onLoadingListener != null) {
                        onLoadingListener.onLoadFinish();
                    }
                } else {
                    Log.i(TAG, "Loaded from net error:" + (System.currentTimeMillis() - start) + " ms");
                    // Shows errorRes if set and moves status to LOADING_FAIL, so the fallback from
                    // the disk lookup does not retry the download on its own.
                    onDownloadImageError();
                }
            }
        }.execute();
    }

    private Bitmap getBitmapFromLocal(String filePath) {
        return getBitmapFromLocal(filePath, 0, 0);
    }

    /**
     * Target size 0 or below means the view's own size. A successful decode also updates
     * bmWidth/bmHeight and the fitted size; these fields are written on whichever thread does the
     * decode.
     */
    private Bitmap getBitmapFromLocal(String filePath, int iw, int ih) {
        Bitmap bitmap = null;
        // 从本地加载
        File imageFile = new File(filePath);
        if (imageFile.exists()) {
            Log.d(TAG, "try to load " + filePath);
            bitmap = Util4Bitmap.fileToBitmap(imageFile, iw <= 0 ? getWidth() : iw, ih <= 0 ? getHeight() : ih);

            if (bitmap != null) {
                bmWidth = bitmap.getWidth();
                bmHeight = bitmap.getHeight();
                System.out.println("bmWidth->" + bmWidth + ", bmHeight" + bmHeight);
                if (getWidth() != 0) {
                    calculateScaledSize();
                }
            }
        }
        return bitmap;
    }

    /**
     * Starts at JPEG quality 80 and drops 10 at a time while the output is over 100 KB, stopping
     * at quality 0. Example: 150 KB at 80 and 90 KB at 70 stops at 70. A write failure is only
     * printed.
     */
    public static void compressBmpToFile(Bitmap bmp, File file) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 80;
        bmp.compress(CompressFormat.JPEG, options, baos);
        while (baos.toByteArray().length / 1024 > 100 && options > 0) {
            baos.reset();
            options -= 10;
            bmp.compress(CompressFormat.JPEG, options, baos);
        }
        System.out.println("options->" + options);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fits the bitmap inside the view keeping its aspect ratio. A 1000x500 bitmap in a 400x400
     * view is relatively wider, so the width becomes 400, the scale 0.4 and the height 200.
     */
    private void calculateScaledSize() {
        try {
            if ((bmWidth / (float) bmHeight) > (getWidth() / (float) getHeight())) {
                bmImageWidth = getWidth();
                float bmScale = bmImageWidth / (float) bmWidth;
                bmImageHeight = (int) (bmHeight * bmScale);
            } else {
                bmImageHeight = getHeight();
                float bmScale = bmImageHeight / (float) bmHeight;
                bmImageWidth = (int) (bmWidth * bmScale);
            }
        } catch (Exception e) {
            Util4Log.handleLog(e);
        }
    }

    public Attachment getAttachment() {
        return attachment;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When zoomable, every touch event is consumed here; otherwise the ImageView's default
        // handling applies.
        if (zoomable) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    pointDownX = event.getX();
                    pointDownY = event.getY();
                    module = MOVE;
                    canIntercept = false;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A second finger switches to pinch mode and records the spread as the
                    // baseline for this pinch.
                    fingerDownDistance = getDistance(event);
                    module = ZOOM;
                    canIntercept = false;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // Adds the finished pinch's change to distanceLast, so the next pinch
                    // continues from the current zoom instead of restarting at 1.
                    distanceLast += distance;
                    distance = 0;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Commits the drag into the lasting offsets, so the next drag starts from
                    // where this one left the image.
                    offsetX += moveX;
                    offsetY += moveY;
                    moveY = 0f;
                    moveX = 0;
                    pointDownX = 0;
                    pointDownY = 0;
                    module = -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (module == ZOOM && event.getPointerCount() > 1) {
                        fingerDragDistance = getDistance(event);
                        float tmpDistance = (float) (fingerDragDistance - fingerDownDistance);
                        // Spread changes of 10 px or less are ignored, which keeps small finger
                        // jitter from changing the zoom.
                        if (Math.abs(tmpDistance) > 10) {
                            // Past a limit only movement back toward the range is applied: below
                            // minZoomLv the view cannot shrink further, and above maxZoomLv it
                            // cannot grow further.
                            if (!(zoomSize < minZoomLv && tmpDistance < distance)) {
                                if (!(zoomSize > maxZoomLv && tmpDistance > distance)) {
                                    // Uses the distance from the previous event, then stores the
                                    // new one, so the scale trails the fingers by one event.
                                    zoomSize = 1 + ((distance + distanceLast) / getWidth()) * 5;
                                    distance = tmpDistance;
                                    // Keeps the horizontal offset within half of the extra width
                                    // the zoom adds. With width 400 and zoom 2, offsetX stays
                                    // within ±200.
                                    if ((event.getX() - pointDownX + offsetX) > (getWidth() * (zoomSize - 1) / 2)) {
                                        offsetX = getWidth() * (zoomSize - 1) / 2;
                                        moveX = 0;
                                    } else if ((event.getX() - pointDownX + offsetX) < -(getWidth() * (zoomSize - 1) / 2)) {
                                        offsetX = -(getWidth() * (zoomSize - 1) / 2);
                                        moveX = 0;
                                    }
                                    invalidate();
                                }
                            }
                        }
                    } else if (module == MOVE) {
                        // 上下范围
                        if ((event.getY() - pointDownY + offsetY) > (bmImageHeight * (zoomSize - 1) / 2)) {
                            canIntercept = true;
                        } else if ((event.getY() - pointDownY + offsetY) < -(bmImageHeight * (zoomSize - 1) / 2)) {
                            canIntercept = true;
                        } else {
                            moveY = event.getY() - pointDownY;
                            canIntercept = false;
                        }
                        // 左右范围
                        if ((event.getX() - pointDownX + offsetX) > (bmImageWidth * (zoomSize - 1) / 2)) {
                            canIntercept = true;
                        } else if ((event.getX() - pointDownX + offsetX) < -(bmImageWidth * (zoomSize - 1) / 2)) {
                            canIntercept = true;
                        } else {
                            moveX = event.getX() - pointDownX;
                            canIntercept = false;
                        }
                        invalidate();
                    }
                    break;
                default:
                    break;
            }

            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Scales about the view centre, and divides the pan by zoomSize because translate runs in
        // the scaled space; the image then moves by the same number of screen pixels.
        if ((zoomSize - minZoomLv) > 0.00001) {
            // 距离中心点的偏移量
            canvas.scale(zoomSize, zoomSize, getWidth() / 2, getHeight() / 2);
            canvas.translate((moveX + offsetX) / zoomSize, (moveY + offsetY) / zoomSize);
        } else {
            // At or below minimum zoom, the zoom and all panning are reset, so shrinking past 1
            // snaps the image back to its fitted position.
            zoomSize = 1;
            offsetY = 0;
            offsetX = 0;
            moveY = 0;
            moveX = 0;
        }
        super.onDraw(canvas);
        // The download ring shows only while loading, when enabled and below 100%.
        if (status == LOADING_ING && showDownloadingProgress && downloadingPercent < 100) {
            // 字体高度
            float textH = fontMetrics.bottom - fontMetrics.top;
            // Puts the text box in the middle of the view: the baseline is the view height minus
            // half the free space minus the font's bottom.
            float y = getHeight() - ((getHeight() - textH) / 2) - fontMetrics.bottom;
            canvas.drawText(downloadingPercent + "%", getWidth() / 2, y, textPaint);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, innerCircle + 1 + ringWidth / 2, cyclePaint); // 底色
            // 画弧，第一个参数是RectF，第二个参数是角度的开始，第三个参数是多少度，第四个参数是真的时候画扇形，是假的时候画弧线
            canvas.drawArc(rect, 0, downloadingPercent * 360 / 100, false, cycleInnerPaint); // 根据进度画圆弧
        }

        if (attachment != null) {
            // The upload ring draws over the image and any download ring while the upload is under
            // 100%.
            if (attachment.statusUpload == Attachment.UPLOAD_ING && attachment.uploadingPercent < 100) {
                float textH = fontMetrics.bottom - fontMetrics.top;
                float y = getHeight() - ((getHeight() - textH) / 2) - fontMetrics.bottom;
                canvas.drawText(attachment.uploadingPercent + "%", getWidth() / 2, y, textPaint);
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, innerCircle + 1 + ringWidth / 2, cyclePaint); // 底色
                canvas.drawArc(rect, 0, attachment.uploadingPercent * 360 / 100, false, cycleInnerPaint); // 根据进度画圆弧
            }

            // A waiting upload draws the same ring with 0% and an empty arc.
            if (attachment.statusUpload == Attachment.UPLOAD_WAIT) {
                // 等待上传时显示0%
                // 字体高度
                float textH = fontMetrics.bottom - fontMetrics.top;
                float y = getHeight() - ((getHeight() - textH) / 2) - fontMetrics.bottom;
                canvas.drawText(0 + "%", getWidth() / 2, y, textPaint);
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, innerCircle + 1 + ringWidth / 2, cyclePaint); // 底色
                // 画弧，第一个参数是RectF，第二个参数是角度的开始，第三个参数是多少度，第四个参数是真的时候画扇形，是假的时候画弧线
                canvas.drawArc(rect, 0, 0, false, cycleInnerPaint); // 根据进度画圆弧
            }
        }
    }

    /**
     * 计算两指之间的距离
     *
     * @param event
     * @return
     */
    private final double getDistance(MotionEvent event) {
        // Straight-line distance between pointer indices 0 and 1; callers reach this only when at
        // least two pointers are down.
        return Math.sqrt(Math.pow(event.getX(0) - event.getX(1), 2) + Math.pow(event.getY(0) - event.getY(1), 2));
    }

    /**
     * Returns the MD5 of the string's bytes in the platform default charset as 32 lowercase hex
     * chars, high nibble first, e.g. byte 0x3c gives "3c". If hashing throws, including for a null
     * input, a random UUID is returned instead, so that name changes on every call.
     */
    public final static String calculateFileName(String src) {
        final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(src.getBytes());
            byte[] bytes = messageDigest.digest();
            int len = bytes.length;
            StringBuilder buf = new StringBuilder(len * 2);
            for (int j = 0; j < len; j++) {
                buf.append(HEX_DIGITS[(bytes[j] >> 4) & 0x0f]);
                buf.append(HEX_DIGITS[bytes[j] & 0x0f]);
            }
            src = buf.toString();
        } catch (Exception e) {
            src = UUID.randomUUID().toString();
        }
        return src;
    }

    /**
     * 设置缓存目录
     *
     * @param path 缓存全目录
     */
    public void setCachePath(String path) {
        // Decodes and shows the image at path right away unless a load already finished. An http
        // URL maps to its cache file, a content: URI is resolved through MediaStore, and anything
        // else is used as a file path. Showing it sets status to LOADING_NONE.
        if (status != LOADING_DONE && path != null) {
            String filePath;
            // 加载网络图片
            if (path.startsWith("http")) {
                filePath = cachePath + "/" + calculateFileName(path);
            } else if (path.startsWith("content:")) {
                Uri uri = Uri.parse(path);
                filePath = getPath(uri);
            } else {
                filePath = path;
            }
            Bitmap bitmap = getBitmapFromLocal(filePath);
            if (bitmap != null) {
                setImageBitmap(bitmap);
            }
        }
    }


    private int dip2px(float dpValue) {
        float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 25 dp at density 1.5 gives (int)(37.5 + 0.5) =
        // 38.
        return (int) (dpValue * scale + 0.5f);
    }

    private int status = LOADING_NONE;// 图片加载的状态
    /**
     * Starts at 100 so no download ring is drawn before a download begins. The download thread
     * writes it and onDraw reads it.
     */
    private int downloadingPercent = 100;

    /**
     * errorRes is set before status because setImageResource resets status to LOADING_NONE;
     * LOADING_FAIL must be written last to stick.
     */
    private void onDownloadImageError() {
        if (onLoadingListener != null) {
            onLoadingListener.onLoadingError();
        }
        if (errorRes != 0) {
            setImageResource(errorRes);
        }
        status = LOADING_FAIL;
    }

    private void onDownloading() {
        // Marks the load current before any task starts, so the async results pass their status ==
        // LOADING_ING check. The listener gets the percent left from the previous run, 100 before
        // the first download.
        status = LOADING_ING;
        if (onLoadingListener != null) {
            onLoadingListener.onLoading(downloadingPercent);
        }
    }

    private void onDownloadSuccess() {
        if (onLoadingListener != null) {
            onLoadingListener.onLoadingError();
        }
        if (errorRes != 0) {
            setImageResource(errorRes);
        }
        status = LOADING_FAIL;
    }
}
