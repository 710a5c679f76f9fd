// Stand-in for the cn.unitid.liveness face-liveness camera SDK, which no registry serves: a plain
// stand-in so the project's code runs here. Only the members the project calls.
package cn.unitid.liveness;

/**
 * The liveness actions a user can be asked to perform, each with the words the stand-in camera
 * screen shows for it.
 */
public enum LivenessTypeEnum {
    Eye("眨眨眼"),
    Mouth("张张嘴"),
    HeadUp("缓慢抬头"),
    HeadDown("缓慢低头"),
    HeadLeft("向左缓慢转头"),
    HeadRight("向右缓慢转头"),
    HeadLeftOrRight("左右摇头");

    public final String label;

    LivenessTypeEnum(String label) {
        this.label = label;
    }
}
