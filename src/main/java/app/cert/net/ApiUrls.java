package app.cert.net;

import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

public class ApiUrls {

    public static final OkHttpClient httpClient = new OkHttpClient.Builder()
            .readTimeout(30L, TimeUnit.SECONDS)
            .writeTimeout(30L, TimeUnit.SECONDS)
            .connectTimeout(6L, TimeUnit.SECONDS)
            .build();

    public static String getApkUrl() {
        return "http://portal.example:28080/wqyd/download/android/axdcloudu_android.apk";
    }

    public static String getAppVersionUrl() {
        return "http://portal.example:28080/wqyd/appVersion/getAppVersion";
    }

    public static String getCacheTokenUrl() {
        return "http://portal.example:28080/wqyd/user/api/cacheToken";
    }

    public static String getCertLoginUrl() {
        return "http://portal.example:28080/wqyd/user/api/certLogin";
    }

    public static String getFaceComparisonUrl() {
        return "http://portal.example:28080/wqyd/user/api/faceComparison";
    }

    public static String getFaceSearchUrl() {
        return "http://portal.example:28080/wqyd/user/api/faceSearch";
    }

    public static String getRegisterUrl() {
        return "http://portal.example:28080/wqyd/user/api/register";
    }

    public static String getLogoutUrl() {
        return "http://portal.example:28080/wqyd/user/api/logout";
    }

    public static String getModifyUrl() {
        return "http://portal.example:28080/wqyd/user/api/modify";
    }

    public static String getSealFixSignUrl() {
        return "http://portal.example:28080/wqyd/project/doc2/sealFixSign";
    }

    public static String getSealHwSignUrl() {
        return "http://portal.example:28080/wqyd/project/doc2/sealHwSign";
    }

    public static String getThreeGradeUrl() {
        return "http://portal.example:28080/wqyd/user/api/threeGrade";
    }

    public static String getUserAgreementUrl() {
        return "http://portal.example:28080/wqyd/static/docs/UserAgreementPrivacyStatement.html";
    }

    public static String getUserInfoUrl() {
        return "http://portal.example:28080/wqyd/user/api/info";
    }

    public static String getSmsSendUrl() {
        return "http://portal.example:28080/wqyd/msg/api/smsSend";
    }
}
