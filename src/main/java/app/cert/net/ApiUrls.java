/*
 * Holds the single OkHttpClient every request shares and the endpoint addresses the request
 * helpers post to. Each getter returns a fixed string and keeps no state. All of them share one
 * host and port and differ only in path.
 */
package app.cert.net;

import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

public class ApiUrls {

    /**
     * One client for the whole app, so requests reuse its connection pool and dispatcher. A
     * connection attempt fails after 6 seconds, and each read or write waits up to 30 seconds
     * before ApiRequester reports onNetworkError.
     */
    public static final OkHttpClient httpClient = new OkHttpClient.Builder()
            .readTimeout(30L, TimeUnit.SECONDS)
            .writeTimeout(30L, TimeUnit.SECONDS)
            .connectTimeout(6L, TimeUnit.SECONDS)
            .build();

    /**
     * Unlike the form endpoints, this points at an APK file to download.
     */
    public static String getApkUrl() {
        return "https://portal.example:28443/wqyd/download/android/axdcloudu_android.apk";
    }

    public static String getAppVersionUrl() {
        return "https://portal.example:28443/wqyd/appVersion/getAppVersion";
    }

    public static String getCacheTokenUrl() {
        return "https://portal.example:28443/wqyd/user/api/cacheToken";
    }

    public static String getCertLoginUrl() {
        return "https://portal.example:28443/wqyd/user/api/certLogin";
    }

    public static String getFaceComparisonUrl() {
        return "https://portal.example:28443/wqyd/user/api/faceComparison";
    }

    public static String getFaceSearchUrl() {
        return "https://portal.example:28443/wqyd/user/api/faceSearch";
    }

    public static String getRegisterUrl() {
        return "https://portal.example:28443/wqyd/user/api/register";
    }

    public static String getLogoutUrl() {
        return "https://portal.example:28443/wqyd/user/api/logout";
    }

    public static String getModifyUrl() {
        return "https://portal.example:28443/wqyd/user/api/modify";
    }

    /**
     * Both seal-signing paths sit under project/doc2, not under user/api like most others.
     */
    public static String getSealFixSignUrl() {
        return "https://portal.example:28443/wqyd/project/doc2/sealFixSign";
    }

    public static String getSealHwSignUrl() {
        return "https://portal.example:28443/wqyd/project/doc2/sealHwSign";
    }

    public static String getThreeGradeUrl() {
        return "https://portal.example:28443/wqyd/user/api/threeGrade";
    }

    /**
     * This points at a static HTML document, not at a form endpoint.
     */
    public static String getUserAgreementUrl() {
        return "https://portal.example:28443/wqyd/static/docs/UserAgreementPrivacyStatement.html";
    }

    public static String getUserInfoUrl() {
        return "https://portal.example:28443/wqyd/user/api/info";
    }

    public static String getSmsSendUrl() {
        return "https://portal.example:28443/wqyd/msg/api/smsSend";
    }
}
