package com.seldavel.net;

/**
 * 
 * 作为不同网络操作Handler的父类. <br>
 * 
 */
public interface BaseHandler {

    /**
     * @param errorCode
     *            错误代码 {@link NetMessage#FAIL_OTHER} 或者 {@link NetMessage#FAIL_LOGIN_TIME_OUT} ...
     *            等
     */
    public void httpError(int errorCode);

    /**
     * 
     * 网络操作取消异常,如果想取消请求必须调用 {@link JsonTask#setCancelable(boolean)} <br>
     * setCancelable(true) 然后在需要取消此任务的地方调用 {@link JsonTask#cancel()}
     * 
     */
    public void httpCancel();

}
