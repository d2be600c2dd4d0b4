package com.daldetec.maf.utils;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA with Base64 keys: public keys X.509, private keys PKCS#8; PKCS#1 padding, SHA1withRSA signatures.
 */
public class RSAUtil {

    public static byte[] encryptByPublicKey(byte[] data, String key) throws Exception {
        // The key is Base64 X.509. PKCS#1 padding limits data to the key size minus 11 bytes, e.g.
        // 117 bytes for a 1024-bit key. Longer data throws.
        PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(key)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return cipher.doFinal(data);
    }

    public static String sign(byte[] data, String privateKey) throws Exception {
        // The private key is Base64 PKCS#8. The signature comes back as Base64 with no line
        // breaks.
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey)));
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(key);
        signature.update(data);
        return Base64.encodeBytes(signature.sign());
    }
}
