package com.ixnetia.cs.ncd.beans;

/**
 * EventBus event about the login state. autoLogout asks MainActivity to log out; refreshInfo asks
 * the views to reread the current user.
 */
public class LoginEvent {
    public boolean autoLogout;
    public boolean refreshInfo;
}
