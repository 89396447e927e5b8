/*
 * Callback through which a result is reported as success() or fail().
 */
package com.dallalix.kdmoa.activity.permission;

public interface PermissionResult {
    //定义回调接口
    void success();
    void fail();
}
