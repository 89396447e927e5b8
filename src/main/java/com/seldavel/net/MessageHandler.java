/*
 * Callback that gets the reply already parsed into a NetMessage.
 */
package com.seldavel.net;

/**
 * NetMessage的回调函数 <br>
 * 
 * 
 */
public interface MessageHandler extends BaseHandler {

    public void httpSuccess(NetMessage<Object> msg);

}
