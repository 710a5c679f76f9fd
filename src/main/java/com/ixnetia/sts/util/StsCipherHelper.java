/*
 * Creates AES/CBC/PKCS7 ciphers tied to one Android Keystore key stored under KEY_STORE_ALIAS.
 * initEncrypt generates that key and returns an encrypting cipher; initDecrypt loads the same key
 * and needs the IV from that encryption. Both return null on failure and require API 23.
 */
package com.ixnetia.sts.util;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.annotation.RequiresApi;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;

/**
 * 密钥相关帮助类
 */
public class StsCipherHelper {

    /**
     * 密钥名称
     */
    public static final String KEY_STORE_ALIAS = "biometricPromptKey";

    /**
     * Eagerly created shared instance returned by getInstance; the class keeps no fields of its
     * own.
     */
    public static StsCipherHelper stsCipherHelper = new StsCipherHelper();

    public static StsCipherHelper getInstance(){
        return stsCipherHelper;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public Cipher initDecrypt(byte[] ivParam){
        try {
            Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // The Android Keystore must be loaded with load(null) before any key lookup.
            keyStore.load(null);
            // ivParam must be the IV of the encrypting cipher, since CBC decryption with another
            // IV garbles the first block. A missing or invalidated key surfaces as a
            // GeneralSecurityException and yields null.
            cipher.init(Cipher.DECRYPT_MODE,
                    keyStore.getKey(KEY_STORE_ALIAS, null),
                    new IvParameterSpec(ivParam));
            return cipher;
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public Cipher initEncrypt() {
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            // Each call generates a key under the fixed alias and replaces any key stored there,
            // so data encrypted with an earlier key can no longer be decrypted.
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            KeyGenParameterSpec keyGenParameterSpec = new KeyGenParameterSpec.Builder(KEY_STORE_ALIAS,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setUserAuthenticationRequired(true)
                    .setDigests(KeyProperties.DIGEST_SHA256)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build();
            // User authentication is required with no validity window, so the cipher works only
            // after the user authenticates for that operation, such as a biometric prompt holding
            // it in a CryptoObject.
            keyGenerator.init(keyGenParameterSpec);
            // Initialising without an IV lets the provider choose a random one; it must be read
            // back with getIV() and kept for initDecrypt.
            cipher.init(Cipher.ENCRYPT_MODE, keyGenerator.generateKey());
            return cipher;
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        return null;
    }

}
