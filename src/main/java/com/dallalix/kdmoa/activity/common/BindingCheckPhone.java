/*
 * Binds a new mobile number to the account. getBindCode checks the typed number against a pattern,
 * starts a 59-second countdown and requests a code for that number. The bind button is enabled
 * only while that countdown runs, and handleMessage disables it again at the end. Bind_Phone
 * requires the number to be unchanged since the code request and the code to be non-empty. It then
 * sends account, pk, the new number, the current extension and the code to updateInfo. On success
 * it writes the new number into the cached user group and saves the session.
 */
package com.dallalix.kdmoa.activity.common;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.seldavel.app.annotation.InjectLayout;
import com.seldavel.app.annotation.InjectView;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.common.KUser;
import com.dallalix.kdmoa.bean.common.KUserGroup;
import com.dallalix.kdmoa.biz.CommonBiz;
import com.dallalix.kdmoa.biz.EhrBiz;
import com.dallalix.kdmoa.common.KDialogHelper;
import com.dallalix.kdmoa.common.KSessionManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 设置界面——》账号安全——》绑定手机号
 */
@InjectLayout(id = R.layout.activity_binding_check_phone)
public class BindingCheckPhone extends CommonBaseActivity {

    @InjectView
    private EditText bind_mobile_phone;//新绑定的手机号

    @InjectView
    private EditText bind_check_code;//新绑定的手机号的验证码

    @InjectView
    private TextView bind_identi_code;//验证码视图

    @InjectView
    private Button btn_bind_phone;//绑定按钮

    private Handler handle;
    /**
     * Countdown seconds, shared between the timer thread and handleMessage.
     */
    private int second;

    /**
     * The number the last code request was made for; Bind_Phone compares against it so a code
     * cannot be used with a different number.
     */
    private String oldCheckPhone = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle = this.getHandler();
        // The bind button starts greyed out and disabled until a code has been requested.
        btn_bind_phone.setBackgroundResource(R.drawable.btn_blue_not_pressed);
        btn_bind_phone.setEnabled(false);

        // Cursors stay hidden until the user taps a field.
        bind_mobile_phone.setCursorVisible(false);
        bind_check_code.setCursorVisible(false);

        bind_check_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bind_check_code.setCursorVisible(true);
            }
        });

        bind_mobile_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bind_mobile_phone.setCursorVisible(true);
            }
        });
    }

    /**
     * 点“获取验证码”
     */
    public void getBindCode(final View view) {

        final String checkPhone = bind_mobile_phone.getText().toString();
        // Recorded before validation, so even a number rejected by isPhone replaces the previous
        // one.
        oldCheckPhone = checkPhone;
        boolean isPhone = isPhone(checkPhone);
        if (isPhone) {
            // A disabled code view means a countdown is already running.
            if (!view.isEnabled()) {
                return;
            }

            view.setEnabled(false);
            // Binding is allowed only during the countdown window.
            btn_bind_phone.setEnabled(true);
            btn_bind_phone.setBackgroundResource(R.drawable.btn_blue_unty_background);

            new Thread() {
                public void run() {
                    // Posts message 1 each second for 59 seconds, then message 2 to end the
                    // countdown.
                    second = 59;
                    while (second > 0) {
                        handle.sendEmptyMessage(1);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                        }
                        second--;
                    }
                    handle.sendEmptyMessage(2);
                }
            }.start();


            new AsyncTask<Void, Void, KMessage<String>>() {
                @Override
                protected KMessage<String> doInBackground(Void... params) {
                    CommonBiz commonBiz = new CommonBiz(getKDApplication());
                    // Requests the code for the number captured at click time, not the field's
                    // later contents.
                    return commonBiz.getCode(checkPhone);
                }

                @Override
                protected void onPostExecute(KMessage<String> result) {
                    if (result != null && result.getSid() == 1) {
                        if (result.getInfo() != null) {
                        }
                    }
                }
            }.execute();
        }
    }

    /**
     * 点击“绑定”按钮
     */
    public void Bind_Phone(final View view) {

        final String checkCodeStr = bind_check_code.getText().toString();//验证码
        final String changePhoneNum = bind_mobile_phone.getText().toString();//新手机号

        // If the number was edited after the code request, no request is sent and the user is
        // asked for a new code.
        if (!oldCheckPhone.equals(changePhoneNum)){

            toast("手机号已修改请获取验证码");
        }else if(checkCodeStr.isEmpty()){

            toast("验证码不能为空");
        }else{
        new AsyncTask<Void, Void, KMessage<String>>() {
            @Override
            protected void onPreExecute() {
                showProgressDialog();
                super.onPreExecute();
            }

            @Override
            protected KMessage<String> doInBackground(Void... params) {
                // The pk comes from the ehr user, and the extension from the cached user; the
                // later setMobilePhone call means the new number is what gets sent.
                KUser kUser = new KUser();
                kUser.setAccount(getAccount());
                kUser.setPk(getUserGroup().getEhrUser().getPk());
                kUser.setMobilePhone(getUserGroup().getKedaUser().getMobilePhone());
                kUser.setMobilePhone(changePhoneNum);
                kUser.setCompanyPhone(getUserGroup().getKedaUser().getCompanyPhone());
                kUser.setCheckCode(checkCodeStr);
                return new EhrBiz(getKDApplication()).updateInfo(kUser);
            }

            @Override
            protected void onPostExecute(KMessage<String> result) {
                dismissProgressDialog();
                if (dealMessage(result)) {
                    // sid 1 means the binding succeeded. The cached user, the application's user
                    // group and the saved session all take the new number before the screen
                    // closes.
                    if (result.getSid() == 1) {
                        KUserGroup userGroup = getUserGroup();
                        KUser kedaUser = userGroup.getKedaUser();
                        kedaUser.setMobilePhone(changePhoneNum);
                        getKDApplication().setUserGroup(userGroup);
                        KSessionManager.saveSession(userGroup, self());
                        KSessionManager.saveSession(userGroup, self());
                        BindingCheckPhone.this.finish();
                    }
                    // The server's description is shown on both success and failure whenever
                    // dealMessage accepts the result.
                    KDialogHelper.showToast(BindingCheckPhone.this.self(), result.getDesc());
                }
                super.onPostExecute(result);
            }
        }.execute();
        }
    }

    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            // Countdown text uses the shared seconds value.
            bind_identi_code.setText(String.valueOf(second) + "秒重新获取");
        } else {
            // When the countdown ends, the code view is re-enabled and the bind button is disabled
            // again, so binding must happen within those 59 seconds.
            bind_identi_code.setText("获取验证码");
            bind_identi_code.setEnabled(true);
            btn_bind_phone.setBackgroundResource(R.drawable.btn_blue_not_pressed);
            btn_bind_phone.setEnabled(false);
        }
        return false;
    }

    public boolean isPhone(String phone) {
        // Requires 11 digits: a listed three-digit prefix, then 8 digits. "13812345678" matches,
        // but "15412345678" does not, because 15 must be followed by 0–3 or 5–9.
        String regex = "^((13[0-9])|(14[579])|(15([0-3]|[5-9]))|(166)|(17[0135678])|(18[0-9])|(19[89]))\\d{8}$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(phone);
        boolean isMatch = m.matches();
        // Validation also warns the user, so callers need not show their own message.
        if (!isMatch) {
            toast("请填入正确的手机号");
        }
        return isMatch;
    }
}
