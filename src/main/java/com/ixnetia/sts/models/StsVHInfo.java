package com.ixnetia.sts.models;

import java.io.Serializable;

/**
 * VH 用户传入的信息
 */
public class StsVHInfo implements Serializable {
    /**
     * 用户姓名
     */
    public String userName;
    /**
     * 证书 O 项
     */
    public String certO;
    /**
     * 证书 OU 项
     */
    public String certOu;
    /**
     * 证书 S 项
     */
    public String certS;
    /**
     * 证书 L 项
     */
    public String certL;
    /**
     * 证书 E 项
     */
    public String certE;
    /**
     * 证书扩展 2
     */
    public String certExt2;
    /**
     * 证书扩展 3
     */
    public String certExt3;
    /**
     * 证书扩展 4
     */
    public String certExt4;
}
