/*
 * Edits the user's extension number. The field is prefilled from the cached user, and a clear
 * button shows only while the field has text. Submitting sends the account, pk, current mobile
 * number and trimmed extension to updateInfo. On success it updates the cached user group and the
 * saved session, then closes the screen.
 */
package com.dallalix.kdmoa.activity.common;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.seldavel.app.annotation.InjectLayout;
import com.seldavel.app.annotation.InjectView;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.common.KUser;
import com.dallalix.kdmoa.bean.common.KUserGroup;
import com.dallalix.kdmoa.biz.EhrBiz;
import com.dallalix.kdmoa.common.KDialogHelper;
import com.dallalix.kdmoa.common.KSessionManager;

/**
 * 设置界面——》账号安全--》 分机号码
 */
@InjectLayout(id = R.layout.activity_extension_update)
public class ExtensionUpdateActivity extends CommonBaseActivity {

    @InjectView
    private EditText innerPhone;//分机号

    @InjectView(id = R.id.b1)
    private View mobilePhoneCleanBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cursor stays hidden until the field is tapped.
        innerPhone.setCursorVisible(false);
        innerPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                innerPhone.setCursorVisible(true);
            }
        });
        innerPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the clear button in step with the field: visible with any text, gone when
                // empty.
                if (s.length() > 0) {
                    mobilePhoneCleanBtn.setVisibility(View.VISIBLE);
                } else {
                    mobilePhoneCleanBtn.setVisibility(View.GONE);
                }
            }
        });

        // Prefilling after the watcher is attached makes the clear button's first state match the
        // loaded value.
        innerPhone.setText(getUserGroup().getKedaUser().getCompanyPhone());
    }

    public void cleanInnerPhone(View v) {
        innerPhone.setText("");
    }

    /**
     * 点击“提交”按钮
     */
    public void submitUpdataPhone(final View view) {

        // Trimming means whitespace-only input counts as empty and is rejected.
        final String innerPhoneView = innerPhone.getText().toString().trim();
        if (innerPhoneView.isEmpty()) {
            toast("分机号不能为空");
        }  else {
            new AsyncTask<Void, Void, KMessage<String>>() {
                @Override
                protected void onPreExecute() {
                    showProgressDialog();
                    super.onPreExecute();
                }

                @Override
                protected KMessage<String> doInBackground(Void... params) {
                    KUser kUser = new KUser();
                    kUser.setAccount(getAccount());
                    kUser.setPk(getUserGroup().getEhrUser().getPk());
                    kUser.setMobilePhone(getUserGroup().getKedaUser().getMobilePhone());
                    kUser.setCompanyPhone(innerPhoneView);
                    // A fixed check-code string is sent, since this screen asks for no
                    // verification code.
                    kUser.setCheckCode("CHECK_CODE_PLACEHOLDER");
                    return new EhrBiz(getKDApplication()).updateInfo(kUser);
                }

                @Override
                protected void onPostExecute(KMessage<String> result) {
                    dismissProgressDialog();
                    if (dealMessage(result)) {
                        if (result.getSid() == 1) {
                            KUserGroup userGroup = getUserGroup();
                            KUser kedaUser = userGroup.getKedaUser();
                            // The mobile number is set to its current value, so only the extension
                            // changes in the cache.
                            kedaUser.setMobilePhone(getUserGroup().getKedaUser().getMobilePhone());
                            kedaUser.setCompanyPhone(innerPhone.getText().toString().trim());
                            getKDApplication().setUserGroup(userGroup);
                            // Saving the session keeps the new extension once the cached user
                            // group has been replaced.
                            KSessionManager.saveSession(userGroup, self());
                            ExtensionUpdateActivity.this.finish();
                        }
                        // The server's description is shown on both outcomes whenever dealMessage
                        // accepts the result.
                        KDialogHelper.showToast(ExtensionUpdateActivity.this.self(), result.getDesc());
                    }
                    super.onPostExecute(result);
                }
            }.execute();
        }
    }
}
