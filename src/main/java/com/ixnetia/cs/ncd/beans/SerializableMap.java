package com.ixnetia.cs.ncd.beans;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Carries the parameters of a QR code or push link to the scan screens as one intent extra.
 */
public class SerializableMap implements Serializable {
    public HashMap<String, String> map;
}
