package com.ixnetia.sts.listener;

import java.util.HashMap;

public interface StsPreprocessListener {
    /**
     * Receives the policy map returned by the preprocess request.
     */
    void onPreprocessSuccess(HashMap<String, String> resultMap);

    /**
     * Receives the code and message of a failed preprocess request.
     */
    void onPreprocessFailure(int resultCode, String resultMsg);
}
