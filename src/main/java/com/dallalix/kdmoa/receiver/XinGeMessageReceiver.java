package com.dallalix.kdmoa.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.seldavel.util.Util4Json;
import com.seldavel.util.Util4Log;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.common.LoginActivity;
import com.dallalix.kdmoa.activity.common.PushMesClassActivity;
import com.dallalix.kdmoa.activity.common.SuggestReadActivity;
import com.dallalix.kdmoa.activity.common.WebViewActivity;
import com.dallalix.kdmoa.activity.ehr.ApplicationReadyActivity;
import com.dallalix.kdmoa.activity.ehr.BusinessApplicationWriteActivity;
import com.dallalix.kdmoa.activity.ehr.EhrApprovalDetailActivity;
import com.dallalix.kdmoa.activity.ehr.LeaveApplicationWriteActivity;
import com.dallalix.kdmoa.activity.ehr.SignedCardApplicationWriteActivity;
import com.dallalix.kdmoa.activity.faq.QuestionDetailActivity;
import com.dallalix.kdmoa.activity.faq.UserInfoActivity;
import com.dallalix.kdmoa.activity.meeting.MeetingDetailActivity;
import com.dallalix.kdmoa.activity.news.NewsDetailActivity;
import com.dallalix.kdmoa.activity.todo.TodoListActivity;
import com.dallalix.kdmoa.bean.common.KPushMsg;
import com.dallalix.kdmoa.bean.common.KUserGroup;
import com.dallalix.kdmoa.bean.ehr.EhrApprovalVO;
import com.dallalix.kdmoa.common.KSessionManager;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

/**
 * 信鸽推送服务
 */
public class XinGeMessageReceiver extends XGPushBaseReceiver {
    private static final String TAG = "KDMOA-PUSH";

    public static final String LogTag = "TPushReceiver";
    /**
     * This channel id and its visible name are used on Android 8.0 and later. Creating a channel
     * with an existing id does not reset the user's settings for it.
     */
    public static final String id = "channel_1";
    public static final String name = "消息提醒";
    // 代办的一个id，用来更新同一个通知栏
    private static final int EHR_NOTIFYCATION_ID =1000000;
    // 消息
    private static int notificationId = 1;

    @Override
    public void onNotificationShowedResult(Context context, XGPushShowedResult notifiShowedRlt) {
        if (context == null || notifiShowedRlt == null) {
            return;
        }
        Log.d("activityName", "activityName接收" + notifiShowedRlt);
        String text = ("您有1条新消息, " + "通知被展示 ， " + notifiShowedRlt.toString());
        show(context, text);
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = "反注册成功";
        } else {
            text = "反注册失败" + errorCode;
        }
        Log.d(LogTag, text);
        show(context, text);

    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = "\"" + tagName + "\"设置成功";
        } else {
            text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
        }
        Log.d(LogTag, text);
        show(context, text);
    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = "\"" + tagName + "\"删除成功";
        } else {
            text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
        }
        Log.d(LogTag, text);
        show(context, text);
    }

    @Override
    public void onSetAccountResult(Context context, int errorCode, String accountName) {
    }

    @Override
    public void onDeleteAccountResult(Context context, int errorCode, String accountName) {
    }

    @Override
    public void onNotificationClickedResult(Context context, XGPushClickedResult message) {
        if (context == null || message == null) {
            return;
        }
        String text = null;
        if (message.getActionType() == XGPushClickedResult.NOTIFACTION_CLICKED_TYPE) {
            // 通知在通知栏被点击
            Log.d("activityName", "activityName" + message);
            text = "通知被打开 :" + message;
        } else if (message.getActionType() == XGPushClickedResult.NOTIFACTION_DELETED_TYPE) {
            // 通知被清除
            text = "通知被清除 :" + message;
            // Cleared notifications return here without being logged.
            return;
        }
        // 获取自定义key-value
        Log.d("getContent==", "" + message.getContent());
        message.getContent();
        String activityName=message.getActivityName();
        Log.d("activityName======","activityName" + activityName);

        Log.d(LogTag, text);
        show(context, text);
    }
    private void ClickIntent(Context context,KPushMsg push){
        String titlePush = push.getTitle();
        String tag = push.getTag();
        String extras = push.getExtras();
        Class<?> toActivityClass = getPushInClickClass(context, tag, extras);
        // 创建通知的传递对象
        Intent intent = createIntent(push, context.getApplicationContext(), toActivityClass, extras, titlePush,
                push.getDescription());
        context.startActivity(intent);
    }

    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
        if (context == null || message == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = message + "注册成功";
        } else {
            text = message + "注册失败，错误码：" + errorCode;
        }
        Log.d(LogTag, text);
        show(context, text);
    }

    /**
     * Notifications appear only while "pushable" in the "settings" preferences is true, which is
     * its default. This file is separate from the "GlobalData" file used by KSharedPreferenceTool.
     */
    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        String text = "收到消息:" + message.getContent();
        System.out.println("-->" + text);
        // 获取是否在设置里有打开消息提醒功能（默认开启，在设置里的选项关闭）
        SharedPreferences pref = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        boolean pushable = pref.getBoolean("pushable", true);
        if (pushable) {
            String customContent = message.getCustomContent();
            JSON.parseObject(customContent);
            try {
                // Any exception from parsing, routing or intent building is swallowed, so that
                // push is dropped without a notification.
                KPushMsg push = (KPushMsg) Util4Json.toObject(customContent, KPushMsg.class);
                Util4Log.d(TAG, "get push msg:" + Util4Json.format(customContent));
                showNotification(context, push);
            } catch (Exception e) {

            }

        }
    }

    private void show(Context context, String text) {

    }

    private void showNotification(Context context, KPushMsg push) {
        NotificationManager nm = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        // 创建Notification，使用默认的图标和当前时间
        Notification n = new Notification();
        n.flags = Notification.FLAG_AUTO_CANCEL;
        n.icon = R.drawable.icon;
        n.when = System.currentTimeMillis();
        n.defaults = Notification.DEFAULT_SOUND;
        n.audioStreamType = -1;
        // Log
        Util4Log.d("PUSH onReceive.........!!!.");
        // 通知的标题和内容
        String titlePush = push.getTitle();
        String tag = push.getTag();
        String extras = push.getExtras();
        // Without a saved KUserGroup session, this always resolves to LoginActivity.
        Class<?> toActivityClass = getPushInClass(context, tag, extras);
        // 创建通知的传递对象
        Intent intent = createIntent(push, context.getApplicationContext(), toActivityClass, extras, titlePush,
                push.getDescription());
        System.out.println("push intent to " + toActivityClass.getName());
        // PendingIntent matching ignores extras, so each push uses its own request code to keep a
        // separate PendingIntent even when it targets the same activity class.
        PendingIntent pi = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_ONE_SHOT);
        // NotificationChannel exists only from API 26. Older devices use the builder without a
        // channel.
        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.O ) {
            NotificationChannel mChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
            nm.createNotificationChannel(mChannel);
            n = new Notification.Builder(context, id)
                    .setContentTitle(titlePush)
                    .setContentText(push.getDescription())
                    .setContentIntent(pi)
                    .setWhen(System.currentTimeMillis())
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setSmallIcon(R.drawable.icon)
                    .setAutoCancel(true).build();
        } else {
            n = new Notification.Builder(context)
                    .setContentTitle(titlePush)
                    .setContentText(push.getDescription())
                    .setContentIntent(pi)
                    .setWhen(System.currentTimeMillis())
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setSmallIcon(R.drawable.icon)
                    .setAutoCancel(true).build();
        }
        // These tags share one fixed id, so each new one replaces the previous notification
        // instead of stacking.
        if (tag != null && (tag.equals("0001-1") || tag.equals("0006") || tag.equals("9999"))) {
            nm.notify(EHR_NOTIFYCATION_ID, n);
            int num = getNumFormTitle(push.getDescription());
            // Only positive counts are broadcast. A missing or unparsable count is never sent.
            if (num > 0)
                // 代办通知改变
                noticeNumChange(context, num);
        }else{
            // Other pushes get increasing ids so they stack. The counter is static and starts
            // again at 1 in a new process, so its ids can replace notifications still on screen.
            nm.notify(notificationId++, n);
        }
    }

    /**
     * Returns the integer inside the first pair of full-width parentheses, for example "xx（12）"
     * gives 12. A missing pair, a non-number or a null title gives -1.
     */
    public int getNumFormTitle(String title) {
        int num = -1;
        try {
            // 取出全角括号中的数字
            num = Integer.parseInt(title.split("（")[1].split("）")[0]);

        } catch (Exception e) {
        }
        return num;
    }
    /**
     * 发出通知，改变代办数目
     */
    private void noticeNumChange(Context context,int num) {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context.getApplicationContext());
        Intent broadcast = new Intent("TODO_NUM_CHANGE");
        broadcast.putExtra("todoNums", num);
        localBroadcastManager.sendBroadcast(broadcast);
    }
    /**
     * 根据目标页面创建对应的Intent,为点击通知提供跳转
     */
    private Intent createIntent(KPushMsg push, Context context,
                                Class<?> toActivityClass, String extras, String title,
                                String desc) {

        // NEW_TASK is needed because the activity is started from the application context, not
        // from an Activity. Every intent carries action_flag and action_tag so the target can tell
        // it was opened from a push.
        Intent in = new Intent(context, toActivityClass);
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        in.putExtra("action_flag", "ACTION_FLAG_PUSH");
        in.putExtra("action_tag", push.getTag());

        if (toActivityClass.equals(NewsDetailActivity.class)) {

            // Fields are read by position and the key names are ignored. For example,
            // "u?nid=5&t=x&canComment=1" gives url "u", nid 5 and canComment 1. newstitle comes
            // from the push title, not from the second field. Missing fields or non-integer values
            // throw.
            String[] data = extras.split("\\?");
            in.putExtra("url", data[0]);
            String[] data2 = data[1].split("&");
            String nidKey = data2[0].split("=")[1];
            String newTitleKey = data2[1].split("=")[1];
            String canCommentKey = data2[2].split("=")[1];
            in.putExtra("nid", Integer.parseInt(nidKey));
            in.putExtra("newstitle", title);
            in.putExtra("canComment", Integer.parseInt(canCommentKey));

        } else if (toActivityClass.equals(EhrApprovalDetailActivity.class)) {
            // extras is "type#pk", for example "B6#123" gives type "B6" and pk "123".
            String[] datas = extras.split("#");
            EhrApprovalVO vo = new EhrApprovalVO();
            vo.setTitle(title);
            vo.setApplyPk(datas[1]);
            vo.setApplyType(datas[0]);
            in.putExtra("title", title);
            in.putExtra("pk", datas[1]);
            in.putExtra("type", datas[0]);
        } else if (toActivityClass.equals(WebViewActivity.class)) {
            in.putExtra("url", extras);
        } else if (toActivityClass.equals(TodoListActivity.class)) {

        } else if (toActivityClass.equals(ApplicationReadyActivity.class)) {
            // An unrecognised type adds no "class" extra, but pk is still set.
            String type = extras.split("#")[0];
            if (type.equals("B6")) {
                in.putExtra("class", LeaveApplicationWriteActivity.class.getName());
            } else if (type.equals("6201")) {
                in.putExtra("class", SignedCardApplicationWriteActivity.class.getName());
            } else if (type.equals("B5")) {
                in.putExtra("class", BusinessApplicationWriteActivity.class.getName());
            }
            in.putExtra("pk", extras.split("#")[1]);
        } else if (toActivityClass.equals(QuestionDetailActivity.class)) {
            // extras must be a plain integer id, or parseInt throws.
            in.putExtra("qid", Integer.parseInt(extras));
        } else if (toActivityClass.equals(UserInfoActivity.class)) {
            in.putExtra("uid", Integer.parseInt(extras));
        } else if (toActivityClass.equals(SuggestReadActivity.class)) {
            in.putExtra("desc", desc);
            in.putExtra("name", push.getExtras());
        } else if (toActivityClass.equals(MeetingDetailActivity.class)) {
            in.putExtra("meetingId", Integer.parseInt(push.getExtras()));
        } else if (toActivityClass.equals(PushMesClassActivity.class)) {

        } else if (toActivityClass.equals(LoginActivity.class)) {
        }
        return in;
    }

    /**
     * 推送获取跳转的类名
     */
    private Class<?> getPushInClass(Context context, String tag,
                                    String extras) {
        // Exact tag matches are checked before the "0000" prefix. A null tag reaches startsWith
        // only when no exact match applies. Tags "0003-1" and "0003-2" also need a FAQ user.
        // Anything unmatched opens LoginActivity.
        KUserGroup userGroup = (KUserGroup) KSessionManager.restoreSession(context, KUserGroup.class);
        if (userGroup != null) {
            if ("0001-1".equals(tag) || "0006".equals(tag)) {
                return TodoListActivity.class;
            } else if ("0001-2".equals(tag)) {
                return ApplicationReadyActivity.class;
            } else if ("0001-3".equals(tag)) {
                return TodoListActivity.class;
            } else if ("0001-4".equals(tag)) {
                return TodoListActivity.class;
            } else if ("0002".equals(tag)) {
                return NewsDetailActivity.class;
            } else if ("0004".equals(tag)) {
                return SuggestReadActivity.class;
            } else if ("0007".equals(tag)) {
                return MeetingDetailActivity.class;
            } else if ("0008".equals(tag)) {
                return WebViewActivity.class;
            } else if ("10001".equals(tag)) {//接收消息推送
                return PushMesClassActivity.class;
            } else if (tag != null && tag.startsWith("0000")) {
                return LoginActivity.class;
            }
            if (userGroup.getFaqUser() != null) {
                if ("0003-1".equals(tag)) {
                    return QuestionDetailActivity.class;
                } else if ("0003-2".equals(tag)) {
                    return UserInfoActivity.class;
                }
            }
        }

        return LoginActivity.class;
    }
    /**
     * Uses the same tag mapping as getPushInClass and must be kept in sync with it. Unlike that
     * method, known tags resolve without a saved session.
     */
    private Class<?> getPushInClickClass(Context context, String tag,
                                    String extras) {
        KUserGroup userGroup = (KUserGroup) KSessionManager.restoreSession(context, KUserGroup.class);
        Class<?> class1;
        if ("0001-1".equals(tag) || "0006".equals(tag)) {
            //点击进入代办
            class1=TodoListActivity.class;
        } else if ("0001-2".equals(tag)) {
            class1=ApplicationReadyActivity.class;
        } else if ("0001-3".equals(tag)) {
            class1=TodoListActivity.class;
        } else if ("0001-4".equals(tag)) {
            class1=TodoListActivity.class;
        } else if ("0002".equals(tag)) {
            class1=NewsDetailActivity.class;
        } else if ("0004".equals(tag)) {
            class1=SuggestReadActivity.class;
        } else if ("0007".equals(tag)) {
            class1=MeetingDetailActivity.class;
        } else if ("0008".equals(tag)) {
            class1=WebViewActivity.class;
        } else if ("10001".equals(tag)) {//接收消息推送
            class1=PushMesClassActivity.class;
        } else if (tag.startsWith("0000")) {
            class1=LoginActivity.class;
        } else{
            if (userGroup.getFaqUser() != null) {
                if ("0003-1".equals(tag)) {
                    return QuestionDetailActivity.class;
                } else if ("0003-2".equals(tag)) {
                    return UserInfoActivity.class;
                }
            }
            class1=LoginActivity.class;
        }

        return class1;
    }



}
