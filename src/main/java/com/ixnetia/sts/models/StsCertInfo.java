/*
 * Describes one certificate as plain strings: key, validity bounds, algorithm, serial number,
 * usage and version, plus nested beans for the subject's extension items, the subject DN and the
 * issuer DN. Validity dates are kept as strings and are not parsed here. Every class here is
 * Serializable, so the whole object graph can be serialized together.
 */
package com.ixnetia.sts.models;

import java.io.Serializable;

/**
 * 证书信息
 */
public class StsCertInfo implements Serializable {
    /**
     * 公钥
     */
    public String publicKey;
    /**
     * 有效期起
     */
    public String notBefore;
    /**
     * 证书算法
     */
    public String certAlgorithm;
    /**
     * 证书序列号
     */
    public String certSN;
    /**
     * 有效期止
     */
    public String notAfter;
    /**
     * 密钥用法
     */
    public String keyUsage;
    /**
     * 证书版本
     */
    public String version;
    /**
     * 主题扩展项
     */
    public SubjectEXTBean subjectEXT;
    /**
     * 主题
     */
    public SubjectDNBean subjectDN;
    /**
     * 颁发者
     */
    public IssuerDNBean issuerDN;

    /**
     * 主题扩展项
     */
    public static class SubjectEXTBean implements Serializable {
        public String certExt2;
        public String certExt3;
        public String certExt4;
        public String certExt9;
    }

    /**
     * 主题
     */
    public static class SubjectDNBean implements Serializable {
        /**
         * Field names are the uppercase attribute keys of a distinguished name (E, ST, GIVENNAME,
         * C, L, OU, O, CN), so they break Java naming on purpose.
         */
        public String E;
        public String ST;
        public String GIVENNAME;
        public String C;
        public String L;
        public String OU;
        public String O;
        public String CN;
    }

    /**
     * 颁发者
     */
    public static class IssuerDNBean implements Serializable {
        /**
         * The same keys as the subject bean, without E and GIVENNAME.
         */
        public String ST;
        public String C;
        public String L;
        public String OU;
        public String O;
        public String CN;
    }
}
