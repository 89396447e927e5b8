/*
 * Makes general app calls on the common server URL: update check, login and logout, error upload,
 * contacts, users and departments, to-do lists, suggestions, check codes, binding, home notices
 * and push subscriptions. Most methods fix the parse type in classEntity and, for lists,
 * subClassEntity, then post through BaseBiz; a null classEntity leaves the reply's info without a
 * target class. checkUpdate, login, logout and the no-argument getCode write params themselves
 * instead of going through the getMessageWith... helpers.
 */
package com.dallalix.kdmoa.biz;

import com.seldavel.util.Util4Net;
import com.dallalix.kdmoa.activity.KDApplication;
import com.dallalix.kdmoa.bean.common.KDept;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.common.KPushMesClass;
import com.dallalix.kdmoa.bean.common.KPushSubscrption;
import com.dallalix.kdmoa.bean.common.KSuggestion;
import com.dallalix.kdmoa.bean.common.KUpdate;
import com.dallalix.kdmoa.bean.common.KUser;
import com.dallalix.kdmoa.bean.common.KUserGroup;
import com.dallalix.kdmoa.bean.common.MainHomeNotice;
import com.dallalix.kdmoa.bean.common.MainHomeNoticeCond;
import com.dallalix.kdmoa.bean.todo.TodoVONew;
import com.dallalix.kdmoa.common.KConstants;

import java.util.List;

public class CommonBiz extends BaseBiz {
    @Override
    protected String getURL() {
        return KConstants.SERVER_URL_COMMON;
    }

    public CommonBiz(KDApplication ka) {
        super(ka);
    }

    /**
     * Replaces the VER put by the constructor with ver, and the new value stays in params for
     * later calls on this instance.
     */
    public KMessage<KUpdate> checkUpdate(String ver) {
        params.put("method", "CheckUpdate");
        params.put("VER", ver);
        classEntity = null;
        return getMessageWithParamsFixed();
    }

    /**
     * account is set from the argument because the constructor only adds it when the application
     * already has a user; the whole user object goes out as encrypted JSON.
     */
    public KMessage<KUserGroup> login(KUser user) {
        params.put("account", user.getAccount());
        params.put("method", "LoginGroup");

        params.put("params", toJsonEncrypt(user));
        classEntity = null;
        return getMessageWithParamsFixed();
    }

    /**
     * Sends no payload of its own, only the method name and the account.
     */
    public KMessage<?> logout(KUser user) {
        params.put("method", "Logout");

        params.put("account", user.getAccount());
        classEntity = null;
        return getMessageWithParamsFixed();
    }

    public KMessage<?> uploadError(String msStackTrace) {

        classEntity = null;
        return getMessageWithStringParams("UploadError", msStackTrace);
    }

    public KMessage<List<KUser>> queryContacts(String account) {
        classEntity = null;
        return getMessageWithStringParams("QueryContacts", account);
    }


    public KMessage<String> suggest(KSuggestion ksu) {
        classEntity = String.class;
        return getMessageWithJsonParams("Suggest", ksu);
    }

    /**
     * The string goes through getMessageWithJsonParams, so it is JSON-serialized before
     * encryption, unlike the getMessageWithStringParams calls in this class.
     */
    public KMessage<List<TodoVONew>> queryTodoList(String ktu) {
        subClassEntity = TodoVONew.class;
        classEntity = List.class;
        return getMessageWithJsonParams("QueryTodoList", ktu);
    }

    public KMessage<List<KUser>> queryAllUpdateUserList(String lastModifyTime) {
        classEntity = null;
        return getMessageWithStringParams("QueryAllUpdateUser", lastModifyTime);
    }

    /**
     * The version number is sent as its decimal text, for example 12 becomes "12".
     */
    public KMessage<List<KDept>> queryAllDeptList(int versionMLM) {
        classEntity = null;
        return getMessageWithStringParams("QueryAllDeptByVer", String.valueOf(versionMLM));
    }

    /**
     * Posts for a check code and discards the response; nothing is parsed or returned.
     */
    public void getCode() {
        params.put("method", "GetCheckCode");
        Util4Net.httpPost(getURL(), params, TIME_OUT);
    }

    public KMessage<String> getCode(String phoneNum) {
        classEntity = String.class;
        return getMessageWithStringParams("GetNewPhoneCheckCode", phoneNum);
    }

    public KMessage<String> toBind(String json) {
        classEntity = String.class;
        return getMessageWithStringParams("Bind", json);
    }

    public KMessage<MainHomeNotice> getNotice(MainHomeNoticeCond kmc) {
        classEntity = MainHomeNotice.class;
        return getMessageWithJsonParams("QueryMainHomeNotice", kmc);
    }

    /**
     * Parses a list of KPushMesClass; the user string is JSON-serialized as in queryTodoList.
     */
    public KMessage<List<KPushMesClass>> getPushMesClass(String user) {
        subClassEntity = KPushMesClass.class;
        classEntity = List.class;

        return getMessageWithJsonParams("QueryPushMesClass", user);
    }

    public KMessage<List<KPushSubscrption>> getPushListSubscrption(String user) {
        subClassEntity = KPushSubscrption.class;
        classEntity = List.class;

        return getMessageWithJsonParams("QueryPushListSubscrption", user);
    }


    public KMessage<String> setPushSubscrption(KPushSubscrption kps) {
        subClassEntity = String.class;
        return getMessageWithJsonParams("SetPushSubscrption", kps);
    }
}
