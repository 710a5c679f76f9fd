/*
 * Callback interface that receives the result of a department number lookup.
 */
package com.ixnetia.sts.listener;

import com.ixnetia.sts.models.GetDepartmentNoResult;

public interface OnGetDepartmentNoResult {
    void getDepartmentNoCallBack(GetDepartmentNoResult gdnr);
}
