/*
 * Connects JavaScript running in a KWebView to native Android features such as dialogs, pickers,
 * selection screens, file download and identity data. Page scripts call wbInvoke, or an annotated
 * method directly, with a JSON envelope holding "parmIn" and "parmOut". handleParams splits that
 * envelope into the shared paramIn and paramOut maps, and each handler reads its options from
 * paramIn. Replies go through callbackToJavaScript, which stores the data under "dataCallback" in
 * paramOut and runs KmoaApi.callback on the web view's UI thread. Results from started screens
 * come back through notifyCallback, which the host activity must call with the matching request
 * code.
 */
package com.dallalix.kdmoa.webview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.AdapterView;

import com.seldavel.ui.timerpicker2.KDTimerWheel;
import com.seldavel.util.LogUtil;
import com.seldavel.util.Util4Base64;
import com.seldavel.util.Util4Des;
import com.seldavel.util.Util4Intent;
import com.seldavel.util.Util4Json;
import com.seldavel.util.Util4Log;
import com.seldavel.util.Util4Md5;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.baidumap.LocationActivity;
import com.dallalix.kdmoa.activity.common.WebViewActivity;
import com.dallalix.kdmoa.activity.psmsnew.PsmsCalendarActivity;
import com.dallalix.kdmoa.activity.widget.AreaSelectActivity;
import com.dallalix.kdmoa.activity.widget.DeptSelectActivity;
import com.dallalix.kdmoa.activity.widget.NewQuerySelectActivity;
import com.dallalix.kdmoa.activity.widget.QuerySelectActivity;
import com.dallalix.kdmoa.activity.widget.UserSelectActivity;
import com.dallalix.kdmoa.activity.zxing.ScanActivity;
import com.dallalix.kdmoa.activity.zxing.codeLoginActivity;
import com.dallalix.kdmoa.bean.bpm.BpmNodeButton;
import com.dallalix.kdmoa.bean.common.Area;
import com.dallalix.kdmoa.bean.common.KDept;
import com.dallalix.kdmoa.bean.common.KUser;
import com.dallalix.kdmoa.bean.widget.NameCode;
import com.dallalix.kdmoa.common.KCacheManager;
import com.dallalix.kdmoa.common.KConstants;
import com.dallalix.kdmoa.common.KDialogHelper;
import com.dallalix.kdmoa.widget.KWebView;
import com.dallalix.kdmoa.widget.UploadAttachmentManager;
import com.dallalix.kdmoa.widget.attachment.Attachment;
import com.dallalix.kdmoa.widget.attachment.AttachmentChooseActivity;
import com.dallalix.kdmoa.widget.attachment.AttachmentScanActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 原生与js交互通道
 */
public class KJavaScriptInterface {
    /**
     * Set on each wbInvoke call and read later, when postToJavaScript builds a reply. A reply is
     * therefore Base64-encoded if the latest input that came through wbInvoke was encoded. Calls
     * made straight to an annotated method do not change it.
     */
    private boolean needBase64EncodingDecoding = false;//是否需要对传入参数和回调数据做base64编解码
    /**
     * 回调Key值
     */
    public static final String CALLBACK_KEY = "dataCallback";
    /**
     * 请求码
     */
    public static final int REQUEST_ATTACHMENT = 1;
    /**
     * These request codes go to startActivityForResult and are matched again in notifyCallback.
     * REQUEST_BUTTON is not started from this class, but notifyCallback answers it using the
     * button parameters stored by initButtons.
     */
    public static final int REQUEST_BUTTON = 2;
    public static final int REQUEST_NEW_ACTIVITY = 3;
    public static final int REQUEST_SELECT_USER = 4;
    public static final int REQUEST_SELECT_DEPT = 5;
    public static final int REQUEST_SELECT_AREA = 6;
    public static final int REQUEST_SELECT_QUERY = 7;
    public static final int REQUEST_RQ_IMAGE = 8;
    public static final int REQUEST_MAP_SELECT = 12;
    //Android数据搜索界面返回的页面数据传递给html
    public static final int RESULT_GETHTMLDATA = 22;

    /**
     * Filled only by getIdentity. They start empty and keep their previous values if URL encoding
     * fails.
     */
    String account ="";
    String dev ="";
    String authentication ="";

    /**
     * The WebViewActivity that hosts the page; dialogs, handler messages, activity starts and
     * setResult all go through it.
     */
    private WebViewActivity context;
    /**
     * Used to post replies and to read cookies for URLs handed to search screens.
     */
    private KWebView webView;
    /**
     * Both maps are replaced on every successful handleParams call. callbackToJavaScript writes
     * into paramOut, so a reply uses the parmOut of the most recent call.
     */
    private Map<String, Object> paramIn, paramOut;//全局的传入和传出参数
    /**
     * Written only by openNative, which reads nativeType and nativeParms from it.
     */
    private Map<String, Object> paramInForTask;// 任务中转站

    /**
     * Filled by initButtons and kept apart from paramIn and paramOut. notifyCallback later adds
     * the pressed button to paramOutForInitButtons, so initButtons must run before a
     * REQUEST_BUTTON result arrives.
     */
    private Map<String, Object> paramInForInitButtons, paramOutForInitButtons;//审批按钮的传入和传出参数
    /**
     * Created by downFile before each download, then updated and dismissed by that download's
     * callbacks.
     */
    private ProgressDialog progressDialog;

    /**
     * Holds the host activity and the web view for later calls; no work is done here.
     */
    public KJavaScriptInterface(WebViewActivity context, KWebView webView) {
        this.context = context;
        this.webView = webView;
    }

    /**
     * Single entry point that dispatches by method name, so scripts can reach every handler
     * through one bridge call.
     */
    @JavascriptInterface
    public void wbInvoke(String invoke, String parm) {
        //parm可能是普通JSON字符串，也可能是Base64编码后的JSON字符串
        //根据parm第一个字符即可判断出是哪一种
        try {
            // getMethod finds only public methods that take exactly one String. Private helpers
            // cannot be reached, and the name must match exactly, including case.
            Method m = this.getClass().getMethod(invoke, String.class);
            // A plain JSON envelope always starts with '{', and any other first character is
            // treated as Base64 text. An empty parm makes charAt throw, and the general catch
            // below reports it.
            needBase64EncodingDecoding = parm.charAt(0) != '{';//如果第一个字符非'{'，则说明需要做base64编解码
            if (needBase64EncodingDecoding == true) {
                parm = new String(Util4Base64.decode(parm), "UTF-8");
            }
            // An exception thrown inside the handler arrives wrapped in InvocationTargetException.
            // It falls to the general catch, which shows the whole cause chain.
            m.invoke(this, parm);
        } catch (NoSuchMethodException e) {
            showErrorDialog("方法[" + invoke + "]不存在");
        } catch (Exception e) {
            showErrorDialog(getExceptionStackInfo(e));
        }
    }


    // Begin 以下方法将被反射调用，禁止加密和混淆处理
    @JavascriptInterface
    public void openDialog(String data) {
        // This same guard opens most handlers: on a malformed envelope handleParams has already
        // shown the error, so the handler stops.
        if (handleParams("openDialog", data) == false) return;

        //业务代码写在这里
        String title = (String) paramIn.get("title");

        String content = "";
        if (paramIn.get("content") == null) {
            content = "";
        } else {
            content = paramIn.get("content").toString();
        }
        // The buttons array is required here. The size checks below accept one to three labels.
        JSONArray buttonsArray = (JSONArray) paramIn.get("buttons");
        List<String> buttons = Util4Json.toObject(buttonsArray.toString(), String.class);

        if (buttons == null || buttons.size() == 0) {
            showErrorDialog("openDialog最少需要一个按钮");
            return;
        }
        if (buttons.size() > 3) {
            showErrorDialog("openDialog最多只支持三个按钮");
            return;
        }

        // One listener serves every button. It sends the "which" value it receives for the pressed
        // button straight back to the page as the reply.
        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                callbackToJavaScript(which);
            }
        };
        // Slots beyond the number of labels get null text and the shared listener. The final false
        // is passed to KDialogHelper unchanged.
        KDialogHelper.showDialog(context, title, content,
                buttons.size() > 0 ? buttons.get(0) : null, listener,
                buttons.size() > 1 ? buttons.get(1) : null, listener,
                buttons.size() > 2 ? buttons.get(2) : null, listener, false);
    }

    @JavascriptInterface
    public void toast(String data) {
        if (handleParams("toast", data) == false) return;
        // Only the "msg" value is shown; the page receives no reply.
        String msg = (String) paramIn.get("msg");
        context.toast(msg);
    }

    @JavascriptInterface
    public void openLoadingDialog(String data) {
        if (handleParams("openLoadingDialog", data) == false) return;

        String msg = "";
        if (paramIn.get("content") == null) {
            msg = "";
        } else {
            msg = paramIn.get("content").toString();
        }
        // The activity's handler receives what=1 with the text in obj. Going through a Handler
        // moves the work onto the handler's thread, since bridge methods are not called on the UI
        // thread.
        Message message = new Message();
        message.what = 1;
        message.obj = msg;
        context.getHandler().sendMessage(message);
    }

    @JavascriptInterface
    public void closeLoadingDialog(String data) {
        // Skips handleParams and ignores data, so paramIn and paramOut stay as they were; what=2
        // asks the handler to close the loading dialog.
        Message message = new Message();
        message.what = 2;
        context.getHandler().sendMessage(message);
    }

    @JavascriptInterface
    public void getDate(String data) {
        if (handleParams("getDate", data) == false) return;

        // defaultVal is optional and is parsed with the same pattern as the output.
        final String defaultVal = (String) paramIn.get("defaultVal");
        final String format = (String) paramIn.get("format");
        //使用1/0，因是数值，不能用true/false
        boolean isQuarter = String.valueOf(paramIn.get("isQuarter")).equals("1");

        // format is required because it decides both which wheel columns are shown and how the
        // picked date is written back.
        if (format == null) {
            showErrorDialog("format不能为Null");
            return;
        }

            final KDTimerWheel wheel = new KDTimerWheel(context);

            if (isQuarter) {//显示15分钟的时间控件
                wheel.setQuarterHour(true);
            }

            // An empty or missing default leaves the wheel's own start time. A value that does not
            // match format aborts before any picker is shown.
            if (defaultVal != null && defaultVal.equals("") == false) {
                try {
                    SimpleDateFormat fmt = new SimpleDateFormat(format);
                    Date dateDefault = fmt.parse(defaultVal);
                    wheel.setDefaultTime(dateDefault);
                } catch (ParseException e) {
                    showErrorDialog("defaultVal有误：" + defaultVal);
                    return;
                }
            }

            // Columns are chosen by case-sensitive substrings. "yyyy-MM-dd HH:mm" shows all five
            // columns, "HH:mm" shows only hour and minute, and "yy-MM" hides the year because it
            // lacks "yyyy".
            if (format.contains("yyyy")) {
                wheel.setShowYear(true);
            } else {
                wheel.setShowYear(false);
            }
            if (format.contains("MM")) {
                wheel.setShowMonth(true);
            } else {
                wheel.setShowMonth(false);
            }
            if (format.contains("dd")) {
                wheel.setShowDate(true);
            } else {
                wheel.setShowDate(false);
            }
            if (format.contains("hh") || format.contains("HH")) {
                wheel.setShowHour(true);
            } else {
                wheel.setShowHour(false);
            }
            if (format.contains("mm")) {
                wheel.setShowMinute(true);
            } else {
                wheel.setShowMinute(false);
            }

            // create is called only after every column flag is set.
            wheel.create();


            KDialogHelper.showTimerPicker(wheel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Date date = wheel.getCurrentCalendar();

                    // In quarter mode a format containing '-' or '/' is replaced by a full
                    // date-time pattern. For example, "yyyy-MM-dd" returns "2024-05-01 09:15:00"
                    // rather than the date alone. Other formats are used as given.
                    if (wheel.isQuarterHour()) {//显示15分钟的时间控件
                        if (format.contains("-")) {
                            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
                            callbackToJavaScript(time);
                        } else if (format.contains("/")) {
                            String time = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(date);
                            callbackToJavaScript(time);
                        } else {
                            callbackToJavaScript(new SimpleDateFormat(format).format(date));
                        }

                    } else {
                        // Outside quarter mode the caller's own format is used, so only the fields
                        // it names come back.
                        String time = new SimpleDateFormat(format).format(date);
                        callbackToJavaScript(time);
                    }
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancelling only closes the picker and sends no reply, so the page gets no
                    // callback in that case.
                    dialog.dismiss();
                }
            });

    }

    /**
     * 查看或选择上传图片附件
     *
     * @param data 只读时打开附件查看界面，否则打开附件选择界面
     */
    @JavascriptInterface
    public void uploadImage(String data) {
        if (handleParams("uploadImage", data) == false) return;

        // readonly is cast to Integer, so it must be sent as a number.
        Integer isReadOnly = (Integer) paramIn.get("readonly");
        //必须先将已有的attachment信息解析到全局变量中，然后传给AttachmentActivity
        JSONArray attachmentsArray = (JSONArray) paramIn.get("attachments");
        // The current attachments go to the application's temporary slot. The viewer or chooser
        // reads them from there, and notifyCallback reads the slot again for REQUEST_ATTACHMENT.
        List<Attachment> attachments = Util4Json.toObject(attachmentsArray.toString(), Attachment.class);
        context.getKDApplication().setTmpTransport(attachments);
        // Only readonly equal to 1 opens the viewer, which returns no result. Any other value
        // opens the chooser, which needs max and systemTag.
        if (isReadOnly != null && isReadOnly == 1) {
            context.startActivity(AttachmentScanActivity.class);
        } else {
            Integer max = (Integer) paramIn.get("max");
            if (max == null) {
                showErrorDialog("[uploadImage]max属性不能为空");
                return;
            }
            String systemTag = (String) paramIn.get("systemTag");
            if (systemTag == null) {
                showErrorDialog("[uploadImage]systemTag属性不能为空");
                return;
            }

            Map<String, Object> intExtras = new HashMap<String, Object>();
            intExtras.put("max", max);
            intExtras.put("systemTag", systemTag);
            // The chooser's result comes back through notifyCallback under REQUEST_ATTACHMENT and
            // is sent to the page only when the result is RESULT_OK.
            context.startActivityForResult(AttachmentChooseActivity.class,
                    REQUEST_ATTACHMENT, intExtras);
        }
    }

    /**
     * 下载并打开网页上的附件
     *
     * @param data 包含attURL、attToken、attName、attExt的参数
     */
    @JavascriptInterface
    public void getWebAttachmentData(String data) {
        if (handleParams("getWebAttachmentData", data) == false) return;
        try {
            // All four values are read as strings; attToken is later sent as the Authorization
            // header.
            String attURLStr = (String) paramIn.get("attURL");

            String attTokenStr = (String) paramIn.get("attToken");
            String attNameStr = (String) paramIn.get("attName");
            String attExtStr = (String) paramIn.get("attExt");
            System.out.print("attURLStr==" + attURLStr + "attNameStr==" + attNameStr + "attExtStr==" + attExtStr);
            // Any exception while reading the values or starting the download is shown as a stack
            // trace rather than passed to the page.
            downLoadAttachment(attURLStr, attTokenStr, attNameStr, attExtStr);
        } catch (Exception e) {
            showErrorDialog(getExceptionStackInfo(e));
        }
    }

    /**
     * 根据附件信息开启下载，已下载过的文件直接打开
     */
    private void downLoadAttachment(String attURLStr, String attTokenStr, String attNameStr, String attExtStr) {
        // The folder name is the MD5 of the URL, so the same URL always maps to the same folder.
        // Two URLs that both name "a.pdf" land in different folders.
        String fileParent = Util4Md5.getMD5(attURLStr) + "/";
        String fileParentDir = KCacheManager.getCacheDir() + "/" + fileParent;
        String filePath = fileParentDir + attNameStr;

        File file = new File(filePath);
        // Canonical paths are compared, so a name such as "../x" that would leave the per-URL
        // folder is refused before anything is created.
        if (!isInsideDir(new File(fileParentDir), file)) {
            showErrorDialog("[getWebAttachmentData] attName有误");
            return;
        }
        // A file already at this path is opened without downloading again. The cache key is URL
        // plus name, so new content behind the same URL is not fetched.
        if (file != null && file.exists()) {
            context.showToast(context, "已存在此文件" + attNameStr);
            openFile(filePath, attNameStr);
            return;
        }

        File parentDir = new File(fileParentDir);

        if (parentDir != null) {
            // Creates the per-URL folder, including the cache directory's missing parents.
            if (!parentDir.exists()) {
                parentDir.mkdirs();
            } else {
                if (!parentDir.isDirectory()) {
                    parentDir.mkdirs();
                }
            }

            // An empty placeholder is created first, and failure to create it is ignored. If the
            // download fails, onError deletes the file so the existence check above does not treat
            // it as cached.
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (Exception e) {

                }
            }

            // The progress dialog must exist before the request starts, because the progress,
            // error and finish callbacks all use it.
            downFile();
            // OkGo sends a GET with the token as the Authorization header. FileCallback writes the
            // body to fileParentDir/attNameStr, the same path checked above.
            OkGo.<File>get(attURLStr)
                    .headers("Authorization", attTokenStr)
                    .execute(new FileCallback(fileParentDir, attNameStr) {  //文件下载时，可以指定下载的文件目录和文件名
                        @Override
                        public void onSuccess(Response<File> response) {
                            context.showToast(context, "下载完成");
                            openFile(filePath, attNameStr);
                        }

                        @Override
                        public void downloadProgress(Progress progress) {
                            super.downloadProgress(progress);
                            // fraction runs from 0 to 1 and is scaled to the dialog's 0 to 100
                            // range; 0.375 becomes 37 after the int cast.
                            progressDialog.setProgress((int) (progress.fraction * 100));
                        }

                        @Override
                        public void onError(Response<File> response) {
                            super.onError(response);
                            progressDialog.dismiss();
                            // Removing the partial file lets the next request download again
                            // instead of opening a broken file.
                            file.delete();
                            context.showToast(context, "下载异常" + response.getException());

                        }

                        @Override
                        public void onFinish() {
                            // Dismissed again on finish, which covers the success path, where
                            // onSuccess does not close the dialog itself.
                            progressDialog.dismiss();
                            super.onFinish();
                        }
                    });
        } else {

            KDialogHelper.showAlert(context, context.getString(R.string.tips), context.getString(R.string.file_notExist));
        }
    }

    /**
     * dir's canonical path plus a separator must prefix file's canonical path. For dir /c/h, the
     * file /c/h/../x resolves to /c/x and is rejected, and a sibling such as /c/h2/x fails because
     * of the trailing separator. An IOException counts as outside.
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
     * Each call builds a new horizontal dialog and replaces the field, so the callbacks of the
     * latest download update the dialog shown.
     */
    public void downFile() {

        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("正在下载");
        progressDialog.setMessage("请稍候...");
        progressDialog.setProgress(0);
        progressDialog.show();
    }

    /**
     * 直接使用Intent方式打开本地文件
     */
    private void openFile(String filePath, String attName) {
        // From Android 6.0 the overlay permission is checked first. When it is missing, only the
        // settings screen opens, with request code 10, and the file stays unopened until the user
        // asks again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            /**
             * 先判断是否有权限。
             */
            if (!Settings.canDrawOverlays(context.getApplicationContext())) {
                /**
                 * 若没有权限，提示获取。
                 */
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
                context.startActivityForResult(intent, 10);
            } else {
                // 有权限，执行下一步操作
                try {
                    // Util4Intent builds the intent for the path. ActivityNotFoundException means
                    // no installed app handles the type, and an alert asks the user to install
                    // one.
                    Intent i = Util4Intent.getFileIntent(filePath, context);
                    context.startActivity(i);
                } catch (ActivityNotFoundException e) {
                    KDialogHelper.showAlert(context, context.getString(R.string.tips), "无法打开" + attName + ",请先安装可以打开此类文件的程序。");
                }
            }
        } else {
            try {
                Intent i = Util4Intent.getFileIntent(filePath, context);
                context.startActivity(i);
            } catch (ActivityNotFoundException e) {
                KDialogHelper.showAlert(context, context.getString(R.string.tips), "无法打开" + attName + ",请先安装可以打开此类文件的程序。");

            }
        }
    }


    /**
     * 打开新的网页窗口
     */
    @JavascriptInterface
    public void openWin(String data) {
        // Opens another WebViewActivity whose page can send data back through stepback.
        if (handleParams("openWin", data) == false) return;
        String url = (String) paramIn.get("url");
        // Only URLs starting with "http" in any case are accepted, which covers https. A missing
        // url or a scheme such as "file:" is refused.
        if (url == null || url.toLowerCase().startsWith("http") == false) {
            showErrorDialog("[openWin] url有误");
            return;
        }
        String title = (String) paramIn.get("title");

        Map<String, Object> intExtras = new HashMap<String, Object>();
        intExtras.put("title", title);
        intExtras.put("url", url);
        // The new page's return comes back through notifyCallback under REQUEST_NEW_ACTIVITY.
        context.startActivityForResult(WebViewActivity.class, REQUEST_NEW_ACTIVITY, intExtras);
    }

    @JavascriptInterface
    public void stepback(String data) {
        if (handleParams("stepback", data) == false) return;
        // refresh must be a number when present; a missing key counts as 0.
        int isFresh = paramIn.get("refresh") == null ? 0 : (int) paramIn.get("refresh");
        //成功时会对数据做回调处理
        Object callbackData = paramIn.get(CALLBACK_KEY);
        //回退参数，对于个人二维码需要特殊处理
        String backIndex = (String) paramIn.get("backIndex");
        // "2" sets codeLoginActivity.isreturnLogin and "1" clears codeLoginActivity.isBackCode.
        // Any other value, or none, leaves both static flags as they are.
        if(backIndex != null){
            if (backIndex.equals("2")){
                codeLoginActivity.isreturnLogin  = true;
            }else if(backIndex.equals("1")){
                codeLoginActivity.isBackCode  = false;
            }
        }
        Intent intent = new Intent();
        // The callback data travels as a string extra. The parent page's notifyCallback reads it
        // under REQUEST_NEW_ACTIVITY.
        if (callbackData != null) {
            intent.putExtra(CALLBACK_KEY, callbackData.toString());
        }
        // refresh 1 gives RESULT_OK and anything else gives RESULT_CANCELED. The
        // REQUEST_NEW_ACTIVITY branch does not check the result code, so the data is delivered
        // either way.
        context.setResult(isFresh == 1 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);
        context.finish();
    }

    @JavascriptInterface
    public void openUserDialog(String data) {
        if (handleParams("openUserDialog", data) == false) return;

        String defaultVal = (String) paramIn.get("defaultVal");
        Integer isMultiple = (Integer) paramIn.get("isMultiple");
        Integer isDiMission = (Integer) paramIn.get("isDimission");

        Map<String, Object> intExtras = new HashMap<String, Object>();
        intExtras.put("defaultVal", defaultVal);
        // tag 2 means multiple selection only when isMultiple is exactly 1; missing or any other
        // value gives 1. The key read is "isDimission", while the extra is named "isDiMission" and
        // defaults to 0.
        intExtras.put("tag", (isMultiple == null || isMultiple != 1) ? 1 : 2);
        intExtras.put("isDiMission", (isDiMission == null) ? 0 : isDiMission);
        context.startActivityForResult(UserSelectActivity.class, REQUEST_SELECT_USER, intExtras);
    }

    @JavascriptInterface
    public void openDeptDialog(String data) {
        if (handleParams("openDeptDialog", data) == false) return;
        String defaultVal = (String) paramIn.get("defaultVal");
        Integer isMultiple = (Integer) paramIn.get("isMultiple");
        Map<String, Object> intExtras = new HashMap<String, Object>();
        intExtras.put("defaultVal", defaultVal);
        // Same tag rule as openUserDialog; the picked departments return under
        // REQUEST_SELECT_DEPT.
        intExtras.put("tag", (isMultiple == null || isMultiple != 1) ? 1 : 2);
        context.startActivityForResult(DeptSelectActivity.class, REQUEST_SELECT_DEPT, intExtras);
    }

    @JavascriptInterface
    public void openAreaDialog(String data) {
        if (handleParams("openAreaDialog", data) == false) return;
        Integer level = (Integer) paramIn.get("level");//区域级别（1：省级、2：市级、3：区县级）
        String defaultVal = (String) paramIn.get("defaultVal");
        Map<String, Object> intExtras = new HashMap<String, Object>();
        intExtras.put("defaultVal", defaultVal);
        // A missing level defaults to 3, the district level in the comment above.
        intExtras.put("level", level == null ? 3 : level);
        context.startActivityForResult(AreaSelectActivity.class, REQUEST_SELECT_AREA, intExtras);
    }

    @JavascriptInterface
    public void openSearchDialog(String data) {//数据搜索
        if (handleParams("openSearchDialog", data) == false) return;
        Integer isMultiple = (Integer) paramIn.get("isMultiple") ;//是否多选
        Integer pagesize = (Integer) paramIn.get("pagesize");
        String url = (String) paramIn.get("url");
        // The same http-prefix check as openWin applies to the search URL.
        if (url == null || url.toLowerCase().startsWith("http") == false) {
            showErrorDialog("[openSearchDialog] url有误");
            return;
        }
        // layout and button are passed on with toString, so a JSON object or a plain string is
        // accepted; layout is required.
        String layout = paramIn.get("layout") == null ? null : paramIn.get("layout").toString();//列表展示的样式
        if (layout == null) {
            showErrorDialog("[openSearchDialog] layout不能为空");
            return;
        }
        String button = paramIn.get("button") == null ? null : paramIn.get("button").toString();
        Map<String, Object> intExtras = new HashMap<String, Object>();
        // Defaults are single selection (0) and a page size of 10.
        intExtras.put("isMultiple", isMultiple == null ? 0 : isMultiple);
        intExtras.put("pagesize",  pagesize == null ? 10 : pagesize);
        intExtras.put("url", url);
        intExtras.put("layout", layout);
        intExtras.put("btn", button);
        // The web view's cookie for this URL is passed along, so the native search screen can call
        // the URL with the page's session.
        intExtras.put("cookie", webView.getCookie(url));
        context.startActivityForResult(QuerySelectActivity.class, REQUEST_SELECT_QUERY, intExtras);
    }

    /**
     * 调用二维码扫描
     */
    @JavascriptInterface
    public void openScanner(String data) {
        if (handleParams("openScanner", data) == false) return;
        // The scanned text comes back as the "result" extra and is sent to the page as a string.
        context.startActivityForResult(ScanActivity.class, REQUEST_RQ_IMAGE);
    }

    @JavascriptInterface
    public void openMap(String data) {
        if (handleParams("openMap", data) == false) return;
        // The chosen location comes back as one '&'-separated string and is split in
        // notifyCallback.
        context.startActivityForResult(LocationActivity.class, REQUEST_MAP_SELECT);
    }

    /**
     * 更新html页面的参数
     */
    @JavascriptInterface
    public void getHtmlData(String data) {
        // handleParams only checks that the envelope is valid here. The raw data is parsed again
        // because "parmIn" must be an object string holding "parms".
        if (handleParams("getHtmlData", data) == false) return;
        try {
            JSONObject object = new JSONObject(data);
            String paramInString = object.getString("parmIn");
            JSONObject obj = new  JSONObject(paramInString);
            String getquery=obj.get("parms").toString();
            Intent intent = new Intent();
            intent.putExtra("newquery", getquery);
            // The "parms" value travels back as the "newquery" extra with result code 22. If
            // anything fails, the user sees a toast and this screen stays open.
            context.setResult(RESULT_GETHTMLDATA, intent);
            context.finish();
        } catch (Exception e) {
            context.toast("数据解析出错");
        }

    }
    /**
     * 打开原生模块
     */
    @JavascriptInterface
    public void openNative(String data) {
        if (handleParams("openNative", data) == false) return;
        Integer level = (Integer) paramIn.get("level");
        String defaultVal = (String) paramIn.get("defaultVal");
        try {
            JSONObject object = new JSONObject(data);
            String paramInString = object.getString("parmIn");
            // nativeType chooses the native screen, and nativeParms, itself JSON text, holds that
            // screen's options.
            paramInForTask = Util4Json.toMap(paramInString);
            String navtiveType = paramInForTask.get("nativeType").toString();
            String navtiveParms = paramInForTask.get("nativeParms").toString();
            Map<String, Object> navtiveParmsMap = Util4Json.toMap(navtiveParms);
            if (navtiveType.equals("psmsCalendar")) {
                // taskId, taskName, taskCode and isFinish are all required. A missing one throws,
                // and the page gets the parse-error toast. commit writes the task preferences
                // before the calendar screen starts.
                SharedPreferences taskShare = context.getSharedPreferences("task", context.MODE_PRIVATE);
                SharedPreferences.Editor edit = taskShare.edit();
                edit.putBoolean("isListIntent", true);
                edit.putString("taskId", navtiveParmsMap.get("taskId").toString());
                edit.putString("taskName", navtiveParmsMap.get("taskName").toString());
                edit.putString("taskCode", navtiveParmsMap.get("taskCode").toString());
                edit.putString("isFinish", navtiveParmsMap.get("isFinish").toString());
                edit.commit();
                context.startActivity(PsmsCalendarActivity.class);
            }else if(navtiveType.equals("searchListType")){
                // Unlike openSearchDialog, this starts NewQuerySelectActivity without a request
                // code, so no result returns. pageSize defaults to 10 and the request URL's cookie
                // is passed.
                Map<String, Object> intExtras = new HashMap<String, Object>();
                String requestUrl = navtiveParmsMap.get("requestUrl").toString();
                Integer pagesize = (Integer) navtiveParmsMap.get("pageSize");
                intExtras.put("requestUrl", requestUrl);
                intExtras.put("pagesize",  pagesize == null ? 10 : pagesize);
                intExtras.put("cookie", webView.getCookie(requestUrl));
                context.startActivity(NewQuerySelectActivity.class, intExtras);
            }else{
                context.toast("方法有误！");
            }
        } catch (Exception e) {
            context.toast("数据解析出错");
        }

    }

    @JavascriptInterface
    public void openSelect(String data) {
        if (handleParams("openSelect", data) == false) return;
        JSONArray optionsArray = (JSONArray) paramIn.get("options");
        List<String> options = Util4Json.toObject(optionsArray.toString(), String.class);
        // A chosen row replies with its zero-based position; cancelling replies with -1, so the
        // page can tell the two apart.
        KDialogHelper.showListDialog(context, options,
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        callbackToJavaScript(position);
                    }
                }, Gravity.CENTER, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callbackToJavaScript(-1);
                    }
                });
    }

    @JavascriptInterface
    public void init(String data) {
        if (handleParams("init", data) == false) return;

        // Replies immediately with app version, OS name, the account and name of the current user,
        // and the SDK level as a string.
        Map<String, Object> dataCallback = new HashMap<String, Object>();
        dataCallback.put("appVersion", context.getKDApplication().getVersion());
        dataCallback.put("os", KConstants.OS);
        dataCallback.put("account", context.getAccount());
        dataCallback.put("name", context.getName());
        dataCallback.put("osVersion", String.valueOf(Build.VERSION.SDK_INT));
        callbackToJavaScript(dataCallback);
    }

    @JavascriptInterface
    public void initButtons(String parms) {
        // Parses the envelope itself instead of calling handleParams, leaving paramIn and paramOut
        // untouched. "parmOut" is required through getString while "parmIn" is optional.
        try {
            JSONObject object = new JSONObject(parms);
            String paramInString = object.optString("parmIn");
            String paramOutString = object.getString("parmOut");
            paramInForInitButtons = Util4Json.toMap(paramInString);
            paramOutForInitButtons = Util4Json.toMap(paramOutString);
        } catch (JSONException ex) {
            showErrorDialog("[initButtons]传入的参数有误\n" + parms);
            return;
        }

        JSONArray buttonsArray = (JSONArray) paramInForInitButtons.get("buttons");
        Integer isShowTextArea = (Integer) paramInForInitButtons.get("showTextinput");
        List<BpmNodeButton> buttons = Util4Json.toObject(buttonsArray.toString(), BpmNodeButton.class);

        // The activity's handler gets what=3 with the parsed buttons in obj. arg1 is 1 only when
        // showTextinput is exactly 1, which asks for the text box.
        Message message = new Message();
        message.what = 3;
        message.obj = buttons;
        message.arg1 = isShowTextArea != null && isShowTextArea == 1 ? 1 : 0;
        context.getHandler().sendMessage(message);
    }

    @JavascriptInterface
    public void uploadAttachment(String data) {
        // The raw string goes to the shared UploadAttachmentManager without handleParams or any
        // Base64 handling here, so paramIn and paramOut stay unchanged.
        UploadAttachmentManager.getInstance().uploadAttachment(data);
    }

    @JavascriptInterface
    public void openIflyVoiceDialog(String data) {
        if (handleParams("openIflyVoiceDialog", data) == false) return;
        // Only validates the envelope and then hands off to the activity's voiceListener; no reply
        // is sent from here.
        context.voiceListener();
    }

    /**
     * 获取权限和合法性
     */
    @JavascriptInterface
    public void getIdentity(String data) {
        if (handleParams("getIdentity", data) == false) return;

        // account, devId and the MD5 of account plus sessionId are each DES-encrypted with the
        // same fixed key, then URL-encoded in UTF-8.
        String charset = "UTF-8";
        try {
            account = URLEncoder.encode(Util4Des.encrypt(context.getAccount(), "DES_KEY_PLACEHOLDER"), charset);
            dev = URLEncoder.encode(Util4Des.encrypt(context.getUserGroup().getKedaUser().getDev().getDevId(), "DES_KEY_PLACEHOLDER"), charset);
            authentication = URLEncoder.encode(Util4Des.encrypt(Util4Md5.getMD5(context.getAccount() +
                    context.getUserGroup().getKedaUser().getSessionId()), "DES_KEY_PLACEHOLDER"), charset);
        } catch (UnsupportedEncodingException e) {
        }

        // The reply uses the fields, so if encoding fails the previous values, or empty strings,
        // are sent.
        Map<String, Object> dataCallback = new HashMap<String, Object>();
        dataCallback.put("account", account);
        dataCallback.put("dev", dev);
        dataCallback.put("authentication", authentication);
        callbackToJavaScript(dataCallback);
    }

    // End 以上方法将被反射调用，禁止加密和混淆处理

    @JavascriptInterface
    public void showSource(String html) {
        // Only logs the given HTML under the "html_source_tag" tag, and nothing is sent back.
        LogUtil.d("html_source_tag", html);
    }

    /**
     * The host activity must forward its activity results here. Each request code decides how the
     * returned extras are shaped before they are sent to the page.
     */
    public void notifyCallback(int reqCode, int respCode, Intent data) {
        try {
            // Attachments are sent only on RESULT_OK and are read from the application's temporary
            // slot, not from the intent.
            if (reqCode == REQUEST_ATTACHMENT && respCode == Activity.RESULT_OK) {
                List<Attachment> attachmentList = (List<Attachment>) context.getKDApplication().getTmpTransport();
                callbackToJavaScript(attachmentList);
            } else if (reqCode == REQUEST_BUTTON && respCode == Activity.RESULT_OK) {
                if (data != null) {
                    int btnType = data.getIntExtra("btnType", -1);
                    String text = data.getStringExtra("text");
                    Map<String, Object> dataCallback = new HashMap<String, Object>();
                    dataCallback.put("text", text);
                    dataCallback.put("type", btnType);
                    // The reply goes through paramOutForInitButtons instead of paramOut, so it
                    // reaches the callback named by initButtons even if other calls ran in
                    // between.
                    paramOutForInitButtons.put(CALLBACK_KEY, dataCallback);
                    postToJavaScript(paramOutForInitButtons);
                }
            } else if (reqCode == REQUEST_NEW_ACTIVITY) {
                if (data != null) {
                    String callbackData = data.getStringExtra(CALLBACK_KEY);
                    // When the returned string converts to an empty map, the raw string is sent;
                    // otherwise the map is sent as an object.
                    Map dataCallback = Util4Json.toMap(callbackData);
                    if (dataCallback.size()==0){
                        callbackToJavaScript(callbackData);
                    }else{
                        callbackToJavaScript(dataCallback);
                    }

                }
            } else if (reqCode == REQUEST_SELECT_USER) {
                if (data != null) {
                    String json = data.getStringExtra("data");
                    List<KUser> selectUsers = Util4Json.toObject(json, KUser.class);
                    NameCode nameCode = new NameCode();
                    StringBuffer names = new StringBuffer();
                    StringBuffer codes = new StringBuffer();
                    // Names and codes are joined with commas in selection order. Users A/001 and
                    // B/002 give name "A,B" and code "001,002".
                    for (KUser user : selectUsers) {
                        names.append(user.getName()).append(",");
                        codes.append(user.getCode()).append(",");
                    }
                    // Drops the trailing comma. An empty selection leaves both strings empty.
                    if (codes.length() > 0 && names.length() > 0) {
                        names.deleteCharAt(names.length() - 1);
                        codes.deleteCharAt(codes.length() - 1);
                    }
                    nameCode.setName(names.toString());
                    nameCode.setCode(codes.toString());
                    callbackToJavaScript(nameCode);
                }
            } else if (reqCode == REQUEST_SELECT_DEPT) {
                if (data != null) {
                    String json = data.getStringExtra("data");
                    // The department code comes from getEhrPkDept, and it is joined the same way
                    // as the users.
                    List<KDept> selectDepts = Util4Json.toObject(json, KDept.class);
                    NameCode nameCode = new NameCode();
                    StringBuffer names = new StringBuffer();
                    StringBuffer codes = new StringBuffer();
                    for (KDept dept : selectDepts) {
                        names.append(dept.getName()).append(",");
                        codes.append(dept.getEhrPkDept()).append(",");
                    }
                    if (codes.length() > 0 && names.length() > 0) {
                        names.deleteCharAt(names.length() - 1);
                        codes.deleteCharAt(codes.length() - 1);
                    }
                    nameCode.setName(names.toString());
                    nameCode.setCode(codes.toString());
                    callbackToJavaScript(nameCode);
                }
            } else if (reqCode == REQUEST_SELECT_AREA) {
                if (data != null) {
                    String json = data.getStringExtra("data");
                    // Areas are joined the same way, using areaName and areaCode.
                    List<Area> selectAreas = Util4Json.toObject(json, Area.class);
                    NameCode nameCode = new NameCode();
                    StringBuffer names = new StringBuffer();
                    StringBuffer codes = new StringBuffer();
                    for (Area area : selectAreas) {
                        names.append(area.getAreaName()).append(",");
                        codes.append(area.getAreaCode()).append(",");
                    }
                    if (codes.length() > 0 && names.length() > 0) {
                        names.deleteCharAt(names.length() - 1);
                        codes.deleteCharAt(codes.length() - 1);
                    }
                    nameCode.setName(names.toString());
                    nameCode.setCode(codes.toString());
                    callbackToJavaScript(nameCode);
                }
            } else if (reqCode == REQUEST_SELECT_QUERY) {
                if (data != null) {
                    String json = data.getStringExtra("data");
                    // Search rows are forwarded as a list of maps without reshaping.
                    List<Map<String, Object>> selectAreas = Util4Json.toObject(json, Map.class);
                    callbackToJavaScript(selectAreas);
                }
            } else if (reqCode == REQUEST_RQ_IMAGE) {
                if (data != null) {
                    String result = data.getStringExtra("result");
                    callbackToJavaScript(result);
                }
            } else if (reqCode == REQUEST_MAP_SELECT) {
                if (data != null) {
                    String result = data.getStringExtra("result");
                    // The result must hold six '&'-separated fields in this order, for example
                    // "P&C&D&N&120.1&30.2". Fewer fields cause an index error, which is reported
                    // by the catch below.
                    String[] mapString = result.split("&");
                    Map<String, Object> dataCallback = new HashMap<String, Object>();
                    dataCallback.put("selectProvince", mapString[0]);
                    dataCallback.put("selectCity", mapString[1]);
                    dataCallback.put("selectDistrict", mapString[2]);
                    dataCallback.put("selectName", mapString[3]);
                    dataCallback.put("currentLongitude", mapString[4]);
                    dataCallback.put("currentLatitude", mapString[5]);
                    callbackToJavaScript(dataCallback);
                }
            }
        } catch (Exception ex) {
            // Any failure while shaping a result is shown as a stack trace, and the page gets no
            // callback.
            showErrorDialog(getExceptionStackInfo(ex));
        }
    }

    /**
     * 给javascript回调方法传入参数,此时parmOut的结构为{"dataCallback":"callbackData"}
     */
    public void callbackToJavaScript(Object callbackData) {
        // Writes into the shared paramOut, overwriting any earlier "dataCallback" entry, then
        // posts it.
        paramOut.put(CALLBACK_KEY, callbackData);
        postToJavaScript(paramOut);
    }

    /**
     * 将组装好的parmOut回传给javascript，结构为{"dataCallback":"callbackData"}
     */
    private void postToJavaScript(final Map<String, Object> finalParamsOut) {
        // loadUrl must run on the UI thread, so the reply is built inside the posted Runnable. The
        // map is serialized only when run executes.
        webView.post(new Runnable() {
            @Override
            public void run() {
                String json = Util4Json.fromMap(finalParamsOut);
                Util4Log.i("WebView_Callback", json);
                // Follows the flag as it stands when run executes, which is the most recent
                // wbInvoke call.
                if (needBase64EncodingDecoding == true) {
                    try {
                        json = Util4Base64.encode(json.getBytes("UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                    }
                }

                // 转义后再放入js单引号字符串中，避免数据中的引号破坏脚本
                json = json.replace("\\", "\\\\").replace("'", "\\'")
                        .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
                // The page must define KmoaApi.callback taking one string. It receives JSON text,
                // or Base64 text when the flag is set.
                String cmd = "javascript:KmoaApi.callback('"+json+"')";
                webView.loadUrl(cmd);
            }
        });
    }

    /**
     * 将传入的Data同时赋值给两个全局变量paramsIn和paramOut，以供后续使用。
     * 如果data结构有误，则会显示错误提示框。
     */
    private boolean handleParams(String invoke, String data) {
        // Only the outer parse can throw JSONException here. optString turns a missing "parmIn" or
        // "parmOut" into an empty string rather than an error.
        try {
            JSONObject object = new JSONObject(data);
            String paramInString = object.optString("parmIn");
            String paramOutString = object.optString("parmOut");
            // Both shared maps are replaced, so any later reply from an earlier call's dialog uses
            // this call's parmOut.
            paramIn = Util4Json.toMap(paramInString);
            paramOut = Util4Json.toMap(paramOutString);
        } catch (JSONException ex) {
            showErrorDialog("[" + invoke + "]传入的参数有误\n" + data);
            return false;
        }

        return true;
    }

    private void showErrorDialog(String msg) {
        // Every bridge error goes through this one alert, titled "ERROR".
        KDialogHelper.showAlert(context, "ERROR", msg);
    }

    /**
     * 将异常的详细信息打印成文本，一般用于错误提示
     */
    public static String getExceptionStackInfo(Exception ex) {
        // Writes the full stack trace to a string, then walks getCause and appends each cause's
        // trace in turn.
        Writer writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        ex.printStackTrace(pw);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        String string = writer.toString();
        return string;
    }
}
