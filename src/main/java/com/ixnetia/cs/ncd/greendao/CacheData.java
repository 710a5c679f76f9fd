package com.ixnetia.cs.ncd.greendao;

/**
 * One key of the local cache. A key holds either a string (value) or a flag (booValue); saving
 * a key replaces what was stored under it.
 */
public class CacheData {
    public String key;
    public String value;
    public boolean booValue;

    public CacheData() {
    }

    public CacheData(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public CacheData(String key, String value, boolean booValue) {
        this.key = key;
        this.value = value;
        this.booValue = booValue;
    }
}
