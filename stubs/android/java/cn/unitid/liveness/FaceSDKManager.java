// Stand-in for the cn.unitid.liveness face-liveness camera SDK, which no registry serves: a plain
// stand-in so the project's code runs here. Only the members the project calls.
package cn.unitid.liveness;

import android.content.Context;

/**
 * Holds the SDK's licence values and the current FaceConfig. The stand-in only stores the
 * licence id and file name; it makes no licence decision.
 */
public class FaceSDKManager {
    private static final FaceSDKManager INSTANCE = new FaceSDKManager();

    public Context context;
    public String licenseId;
    public String licenseFileName;
    public boolean initialized;
    private FaceConfig faceConfig = new FaceConfig();

    private FaceSDKManager() {
    }

    public static FaceSDKManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, String licenseId, String licenseFileName) {
        this.context = context == null ? null : context.getApplicationContext();
        this.licenseId = licenseId;
        this.licenseFileName = licenseFileName;
        this.initialized = true;
    }

    public FaceConfig getFaceConfig() {
        return faceConfig;
    }

    public void setFaceConfig(FaceConfig faceConfig) {
        this.faceConfig = faceConfig == null ? new FaceConfig() : faceConfig;
    }
}
