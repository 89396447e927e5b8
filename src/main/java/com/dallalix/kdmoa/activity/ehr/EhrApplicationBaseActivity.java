/*
 * Shared base for EHR application forms: it manages the attachment strip, the animated adding and
 * removing of sub-record rows, the date-time wheel, and uploading attachments before submit.
 * onCreate runs the subclass hooks initDatas, initPops and dealReadOnly around building the
 * attachment views, so subclasses must bind their views before calling super.onCreate. Submitting
 * goes through submitAttachment, which uploads pending attachments one at a time and then calls
 * the subclass's submitAPp. Attachment lists move between screens through the application's
 * temporary slot. Request code 1 is used for the attachment chooser.
 */
package com.dallalix.kdmoa.activity.ehr;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.seldavel.ui.timerpicker2.KDTimerWheel;
import com.seldavel.util.Util4Base64;
import com.seldavel.util.Util4Bitmap;
import com.seldavel.util.Util4Date;
import com.seldavel.util.Util4Density;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.todo.ApprovalHistoryActivity;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.ehr.EhrApplicationVO;
import com.dallalix.kdmoa.common.KConstants;
import com.dallalix.kdmoa.common.KDialogHelper;
import com.dallalix.kdmoa.widget.attachment.Attachment;
import com.dallalix.kdmoa.widget.attachment.AttachmentChooseActivity;
import com.dallalix.kdmoa.widget.attachment.AttachmentScanActivity;
import com.dallalix.kdmoa.widget.attachment.AttachmentView;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class EhrApplicationBaseActivity extends EhrBaseActivity {
    /**
     * Monitor guarding the count and total fields updated from the removal animations' end
     * callbacks.
     */
    private static final byte lock[] = new byte[0];

    /**
     * Application returned by initDatas; its status decides read-only mode and its attachments
     * seed appAtts.
     */
    protected EhrApplicationVO app;

    private AttachmentView image;

    private List<AttachmentView> images;

    /**
     * Attachments shown in the strip, with one slot each; entries whose primary key is null have
     * not been uploaded yet.
     */
    private List<Attachment> appAtts;

    protected ViewGroup attGroup;

    private int size;

    protected ViewGroup subGroup;

    private View submit;

    /**
     * Number of removal animations finished so far; the row is removed once this reaches total.
     */
    private int count;

    /** 子表中待移除的View的个数 */
    private int total;

    /**
     * Height of the last added row, read 500 ms after the add and used as the slide distance for
     * the next add.
     */
    private int height;// 子表数据高度

    public abstract void initPops();

    public abstract EhrApplicationVO initDatas();

    public abstract void dealReadOnly();

    public abstract void submitAPp();

    public void approvalSugg(View view) {
        getKDApplication().setTmpTransport(app.getApplicationPK());
        startActivity(ApprovalHistoryActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first, so the subclass's layout must already be set by the time
        // findViewById runs here.
        super.onCreate(savedInstanceState);

        submit = findViewById(R.id.submit);
        // initDatas must return non-null, because its attachments are read on the next line.
        app = initDatas();

        appAtts = app.getAttachments();
        if (appAtts == null) {
            appAtts = new ArrayList<Attachment>();
        }

        initAttachments();

        initPops();

        dealReadOnly();
    }

    boolean checkIsReadonly() {
        // Any status other than 0 or 8 counts as read-only, the same test dealReadOnly uses.
        return app.getApprovalStatus() != 8 && app.getApprovalStatus() != 0;
    }

    private void initAttachments() {
        attGroup = (ViewGroup) findViewById(R.id.atts);

        size = Util4Density.dip2px(this, 60);// 60dp
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.setMargins(Util4Density.dip2px(this, 10), 0, 0, 0);
        // At least three slots are always built: one attachment gives three slots with two empty,
        // and five attachments give five slots.
        if (appAtts.size() > 3) {
            images = createAttrView(params, appAtts.size());
        } else {
            images = createAttrView(params, 3);
        }
        for (int i = 0; i < appAtts.size(); i++) {
            AttachmentView image = images.get(i);
            Attachment att = appAtts.get(i);
            image.setAttachment(att);

            // 表示已经保存过了
            if (att.getPk() != null) {
                att.setUrl(createUrlByPK(att.getName(), att.getPk(), true));
                att.setExt(getExt(att.getName()));

                switch (att.getType()) {
                    case Attachment.TYPE_IMAGE:
                        image.setErrorRes(R.drawable.att_image_error);
                        image.setImageResource(R.drawable.att_default);
                        image.startLoadingImage();
                        break;
                    case Attachment.TYPE_WORD:
                        image.setImageResource(R.drawable.att_doc);
                        break;
                    case Attachment.TYPE_PPT:
                        image.setImageResource(R.drawable.att_ppt);
                        break;
                    case Attachment.TYPE_EXCEL:
                        image.setImageResource(R.drawable.att_xls);
                        break;
                    case Attachment.TYPE_TXT:
                        image.setImageResource(R.drawable.att_txt);
                        break;
                    case Attachment.TYPE_PDF:
                        image.setImageResource(R.drawable.att_pdf);
                        break;
                    case Attachment.TYPE_ZIP:
                        image.setImageResource(R.drawable.att_zip);
                        break;
                    case Attachment.TYPE_UNKNOW:
                        image.setImageResource(R.drawable.att_unknow);
                        break;
                }

            } else {
                // An attachment without a primary key is a local file, whose url is a file path
                // that submitAttachment later reads; it is forced to type 1 and shown as an image.
                att.setType(1);
                image.setErrorRes(R.drawable.att_image_error);

                image.setImageResource(R.drawable.att_default);
                image.startLoadingImage();
            }
        }
    }

    /**
     * Returns the text after the last dot: "a.b.pdf" gives "pdf", while a name with no dot gives
     * the whole name because lastIndexOf returns -1; a null name gives null.
     */
    private String getExt(String name) {
        String s = null;
        if (name != null) {
            int n = name.lastIndexOf(".");
            s = name.substring(n + 1);
        }
        return s;
    }

    /**
     * 附件点击事件
     */
    private View.OnClickListener attachmentClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The current list is handed over through the temporary slot for the scan or chooser
            // screen to read.
            getKDApplication().setTmpTransport(appAtts);
            // 扫描附件
            if (checkIsReadonly()) {
                // 如果是成功或审批中
                startActivity(AttachmentScanActivity.class);
            } else {
                // 添加附件
                Map<String, Object> data = new HashMap<String, Object>();
                // The chooser is limited to 3 items; its result returns through onActivityResult
                // under request code 1.
                data.put("max", 3);
                data.put("selectOnly", true);
                startActivityForResult(AttachmentChooseActivity.class, 1, data);
            }

        }
    };

    private List<AttachmentView> createAttrView(LinearLayout.LayoutParams params, int num) {
        // Old slots are removed first, so rebuilding after a new choice does not stack strips;
        // each new slot keeps its index as its tag.
        attGroup.removeAllViews();

        images = new ArrayList<AttachmentView>();
        for (int i = 0; i < num; i++) {
            AttachmentView image = new AttachmentView(this);
            image.setTag(i);
            image.setLayoutParams(params);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setImageResource(R.drawable.bg_att_default);
            image.setOnClickListener(attachmentClickListener);
            images.add(image);
            attGroup.addView(image);
        }
        return images;
    }

    private String createUrlByPK(String name, String pk, boolean needSize) {
        // With pk "42" and name "a b.png", this gives SERVER_URL_IMAGES +
        // "att_42?size=120x120&name=a+b.png", since URLEncoder turns the space into +; without a
        // size the query begins "?&name=".
        String baseURL = KConstants.SERVER_URL_IMAGES + "att_" + pk + "?";
        if (needSize) {
            baseURL += "size=120x120";
        }
        if (name != null) {
            baseURL += "&name=" + URLEncoder.encode(name);
        } else {
            baseURL += "&name=null.png";
        }
        return baseURL;
    }

    /** 移除子表记录 */
    public void removeSubList(View view) {
        // The last remaining row cannot be removed.
        if (subGroup.getChildCount() == 1) {
            KDialogHelper.showToast(this, "至少保留一条记录");
            return;
        } else {
            // A removal waits until the submit button's slide has ended.
            Animation running = submit != null ? submit.getAnimation() : null;
            // Ignoring the tap while the submit button is still sliding keeps overlapping add and
            // remove animations from stacking.
            if (running != null && !running.hasEnded()) {
                return;
            }
            final View subListView = (View) view.getParent();

            // This defaults to 0 if the tapped row's parent is not found among the children.
            int viewIndex = 0;
            for (int i = 0; i < subGroup.getChildCount(); i++) {
                View viewNext = subGroup.getChildAt(i);
                if (viewNext == subListView) {// 拿到待移除的itemView的位置
                    viewIndex = i;// 拿到待移除的位置
                }
            }
            subListView.setVisibility(View.INVISIBLE);
            // One animation runs per position from the removed row to the end: with 4 rows and
            // index 1 removed, total is 3.
            total = subGroup.getChildCount() - viewIndex;

            for (int i = viewIndex; i < subGroup.getChildCount(); i++) {

                View animView;
                // 原位置的View应该上移， animView代表当前原位置的View
                if (i == viewIndex) {
                    // 待移除的View不做动画，否则动画结束时无法正常移除
                    animView = findViewById(R.id.submit);
                } else {
                    animView = subGroup.getChildAt(i);
                }
                final View viewNext = animView;

                final TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -subListView.getHeight());
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        viewNext.clearAnimation();

                        synchronized (lock) {
                            // Each animation end counts once under the lock, and only the last one
                            // removes the row and resets both counters for the next removal.
                            if (++count == total) {
                                subGroup.removeView(subListView);
                                count = total = 0;
                            }
                        }
                    }
                });
                animation.setDuration(300);
                viewNext.setAnimation(animation);
                viewNext.startAnimation(animation);
            }

        }

    }

    /**
     * init stays true until the first onResume, so rows added while the screen is being built skip
     * the animation-running check.
     */
    boolean init = true;
    boolean animationFinish = true;

    @Override
    protected void onResume() {
        super.onResume();
        init = false;
    }

    /** 添加子表记录 */
    public View addSubList(final View sub) {
        // While an add animation is still running after startup, the row is not added and is just
        // returned.
        if (animationFinish || init) {
            sub.setVisibility(View.INVISIBLE);
            // The height is read 500 ms later, after layout, so this add slides by the height
            // stored from an earlier add, which is 0 the first time.
            sub.postDelayed(new Runnable() {
                @Override
                public void run() {
                    height = sub.getHeight();
                }
            }, 500);
            subGroup.addView(sub);
            if (submit != null) {
                final TranslateAnimation animation = new TranslateAnimation(0, 0, -height, 0);
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // The new row stays invisible until the submit button's slide ends, then
                        // it is shown and further adds are allowed.
                        animationFinish = true;
                        sub.setVisibility(View.VISIBLE);
                    }
                });
                animation.setDuration(300);
                submit.setAnimation(animation);
                submit.startAnimation(animation);
                animationFinish = false;
            }

        }
        return sub;
    }

    public int getPopHeight(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Screen y of the view's vertical middle: a view at y 400 with height 80 gives 440.
        return location[1] + view.getHeight() / 2;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // The chooser leaves the new attachment list in the temporary slot, and the strip
                // is rebuilt from it.
                appAtts = (List<Attachment>) getKDApplication().getTmpTransport();
                initAttachments();
            }
        }
    }

    public void showPop(PopupWindow pop,View view){
        pop.showAtLocation(view, Gravity.TOP|Gravity.RIGHT, 0, getPopHeight(view));
    }

    public void showWheel(View view) {
        showWheel(null, view);
    }

    /**
     * The tapped row must contain TextViews tagged "date" and "time"; when appType is given and
     * reads the nursing-leave name, only the date is picked.
     */
    public void showWheel(final TextView appType, View view) {

        final TextView date = (TextView) view.findViewWithTag("date");
        final TextView time = (TextView) view.findViewWithTag("time");
        final KDTimerWheel wheel = new KDTimerWheel(this);
        // The wheel spans three years, from last year to next year.
        int endYear = Util4Date.getThisYear() + 1;
        wheel.setEndYear(endYear);
        wheel.setBeginYear(endYear - 2);
        if (appType != null && appType.getText().toString().equals(PK_FEEDTING_TIMES_STRING)) {
            wheel.setShowHour(false);
            wheel.setShowMinute(false);
            wheel.setDefaultTime(Util4Date.toTime(date.getText() + " 00:00:00"));
        } else {
            wheel.setDefaultTime(Util4Date.toTime(date.getText() + " " + time.getText()));
        }

        wheel.create();

        KDialogHelper.showTimerPicker(wheel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The wheel's time is split on the space: the first part is the date and the
                // second is the time.
                String[] dates = wheel.getCurrentTime().split("\\ ");
                date.setText(dates[0]);
                if (appType != null && appType.getText().toString().equals(PK_FEEDTING_TIMES_STRING)) {
                } else {
                    time.setText(dates[1]);
                }
                dialog.dismiss();
            }
        }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    public void submitAttachment() {
        int index = 0;
        Attachment attachmentWillBeUpload = null;
        // Finds the first attachment that has no primary key; index ends at its position, and it
        // reaches the list size when every attachment is uploaded.
        for (Attachment att : appAtts) {
            if (att.getPk() == null) {
                attachmentWillBeUpload = att;
                break;
            }
            index++;
        }

        // One attachment is uploaded per task; each success stores the key and calls this method
        // again, so uploads run in order until none is left and submitAPp runs.
        if (attachmentWillBeUpload != null) {
            // 需要提交的附件
            new AsyncTask<Integer, Integer, KMessage<Attachment>>() {

                private int index = 0;

                @Override
                protected void onPreExecute() {
                    showProgressDialog();
                }

                @Override
                protected KMessage<Attachment> doInBackground(Integer... params) {
                    index = params[0];
                    String filePath = appAtts.get(index).getUrl();
                    int width = getScreenWidth();
                    // If the screen size reads as 0, the image is decoded against 1024x768
                    // instead.
                    if (width == 0) {
                        width = 1024;
                    }

                    int height = getScreenHeight();
                    if (height == 0) {
                        height = 768;
                    }

                    Bitmap bm = Util4Bitmap.fileToBitmap(new File(filePath), width, height);// 载入手机的bitmap中
                    byte[] bytes = Util4Bitmap.bitmapToBytes(bm, Bitmap.CompressFormat.JPEG);// 读取该bitmap
                    String base64 = Util4Base64.encode(bytes);
                    KMessage<Attachment> msg = null;
                    try {
                        msg = getEhrBiz().doUploadAttachment(base64);
                    } catch (OutOfMemoryError error) {
                        error.printStackTrace();
                    }
                    // The decoded bitmap is recycled after the upload so its memory is released
                    // before the next attachment is loaded.
                    if (bm != null && !bm.isRecycled()) {
                        bm.recycle();
                    }
                    return msg;
                }

                @Override
                protected void onProgressUpdate(Integer... values) {

                }

                @Override
                protected void onPostExecute(KMessage<Attachment> result) {
                    if (result != null) {
                        // Only sid 1 counts as success; the key and name from the server mark the
                        // attachment as uploaded, so the next pass skips it.
                        if (result.getSid() == 1) {
                            appAtts.get(index).setPk(result.getInfo().getPk());
                            appAtts.get(index).setName(result.getInfo().getName());
                            submitAttachment();
                        } else {// 图片上传部分异常
                            // On failure the progress dialog is closed and submitAPp is never
                            // reached.
                            dismissProgressDialog();
                            // 提示图片上传失败
                            KDialogHelper.showAlert(self(),"提示","附件上传失败");
                        }
                    } else {
                        dismissProgressDialog();
                        // 提示图片上传失败
                        KDialogHelper.showAlert(self(),"提示","附件上传失败");
                    }
                }
            }.execute(index);

        } else {
            submitAPp();
        }

    }

    public void readOnly(EditText mEditableView){
        // The field keeps its text but loses cursor and focus, so it can no longer be edited.
        mEditableView.setCursorVisible(false);
        mEditableView.setFocusable(false);
        mEditableView.setFocusableInTouchMode(false);
    }

    public List<Attachment> getAppAtts() {
        // Returns the field itself, not a copy, so callers see later changes such as keys filled
        // in by uploads.
        return appAtts;
    }

}
