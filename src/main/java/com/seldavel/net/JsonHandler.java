package com.seldavel.net;

/**
 * 纯JSON对象的回调函数 <br>
 * 
 * 
 */
public interface JsonHandler extends BaseHandler {

    /**
     * 此方法需要实现接口{@link JsonHandler}
     * 
     * @param json
     *            json字符串
     * 
     */
    public void httpSuccess(String json);
    
}
