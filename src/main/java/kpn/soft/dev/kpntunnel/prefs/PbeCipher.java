/*
 * Encrypts and decrypts strings with a key derived from the given password by PBEWithMD5AndDES,
 * using the fixed salt and 20 iterations, and writes the ciphertext as Base64 without line breaks.
 * Because salt and iteration count are built in, decrypt reverses encrypt for the same password,
 * and null input is treated as empty data.
 */
package kpn.soft.dev.kpntunnel.prefs;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class PbeCipher {
    private final String charset = "utf-8";
    private char[] password = null;
    /**
     * getBytes() uses the platform charset; for these ASCII characters the bytes match UTF-8.
     */
    private final byte[] salt = "SPEEDPLAY PREMIUM".getBytes();

    public PbeCipher(String password) {
        this.password = password.toCharArray();
    }

    /**
     * Each call builds a new key and cipher, so the object keeps no cipher state between calls.
     * Null plaintext encrypts an empty array, which padding still turns into one 8-byte block, or
     * 12 Base64 characters.
     */
    public String encrypt(String plainText) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    	byte[] original;
    	if (plainText != null) {
            original = plainText.getBytes("utf-8");
		} else {
			original = new byte[0];
		}
        
        // Generate a key from the password
        SecretKey skey = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(new PBEKeySpec(password));

        // Create the PBE parameter set
        PBEParameterSpec paramSpec = new PBEParameterSpec(salt, 20);

        // Create the cipher using the key and parameters, then encrypt the secret word
        Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");
        cipher.init(Cipher.ENCRYPT_MODE, skey, paramSpec);
        byte[] result = cipher.doFinal(original);
        return new String(Base64.encode(result, Base64.NO_WRAP), "utf-8");
    }

    /**
     * Base64.DEFAULT accepts text with or without line breaks, so output from encrypt decodes.
     * With a wrong password, the padding check in doFinal typically fails with
     * BadPaddingException.
     */
    public String decrypt(String cipherText) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    	byte[] encodedData;
		if (cipherText != null) {
            encodedData = Base64.decode(cipherText, Base64.DEFAULT);
		} else {
			encodedData = new byte[0];
		}
    	
        // Generate a key from the password
        SecretKey skey = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(new PBEKeySpec(password));

        // Create the PBE parameter set
        PBEParameterSpec paramSpec = new PBEParameterSpec(salt, 20);

        // Create the cipher using the key and parameters, then decrypt the secret word
        Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");
        cipher.init(Cipher.DECRYPT_MODE, skey, paramSpec);
        byte[] result = cipher.doFinal(encodedData);
        return new String(result, "utf-8");
    }
}
