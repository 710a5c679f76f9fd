package com.ixnetia.cs.ncd.greendao;

/**
 * A user who has logged in on this device, stored by phone number. grade is the real-name level:
 * 1, 2 or 3, and only 3 may sign.
 */
public class UserInfo {
    public String phoneNum;
    public String idCardNum;
    public String idCardName;
    public int grade;
    public boolean loginStatus;
}
