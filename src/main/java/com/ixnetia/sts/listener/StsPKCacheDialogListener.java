/*
 * Reports the chosen cache duration text and whether caching was requested.
 */
package com.ixnetia.sts.listener;

public interface StsPKCacheDialogListener {
    void pkCacheResult(String useTime, boolean isNeedCache);
}
