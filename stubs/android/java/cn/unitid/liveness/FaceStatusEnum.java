// Stand-in for the cn.unitid.liveness face-liveness camera SDK, which no registry serves: a plain
// stand-in so the project's code runs here. Only the members the project calls.
package cn.unitid.liveness;

/**
 * Outcome of a liveness session, reported through FaceLivenessActivity.onLivenessCompletion.
 */
public enum FaceStatusEnum {
    /** The actions were completed and a picture was taken. */
    OK,
    /** No face was found in time. */
    Error_DetectTimeout,
    /** The actions were not completed in time. */
    Error_LivenessTimeout,
    /** The whole session ran out of time. */
    Error_Timeout
}
