package com.ixnetia.sts.listener;

import com.ixnetia.sts.models.PKCacheResult;

public interface OnPKCacheTimeResult {
    /**
     * Receives the result of setting or clearing the private key cache time.
     */
    void setPKCacheTimeCallBack(PKCacheResult pkr);
}
