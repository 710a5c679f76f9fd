/*
 * Bridges to the native library sts-native-lib, exposing device identification, a key-value
 * encoder, and file read, write and query calls that return JniModel results.
 */
package com.ixnetia.sts.jni;

public class NativeLoader {
    static {
        System.loadLibrary("sts-native-lib");
    }

    public static native String getDeviceIdentification(String il, String dk);

    public static native String test();

    public static native int encodeKeyValue(int kv);

    public static native JniModel readFile(JniModel jm, String path);

    public static native JniModel writeFile(JniModel jm, String path, String data);

    public static native JniModel queryFile(JniModel jm, String path);

}
