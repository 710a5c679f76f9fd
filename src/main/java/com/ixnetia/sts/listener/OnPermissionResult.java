/*
 * Callback interface that reports the outcome of a permission request as a CommonResult.
 */
package com.ixnetia.sts.listener;

import com.ixnetia.sts.models.CommonResult;

public interface OnPermissionResult {
    void permissionCallBack(CommonResult cr);
}
