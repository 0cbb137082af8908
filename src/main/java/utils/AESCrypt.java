package utils;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// The request hash of the app's server: AES/CBC/PKCS5Padding with the SHA-256 of the key
// string and a zero IV, sent as Base64.
public class AESCrypt {

	private final SecretKeySpec keySpec;
	private final IvParameterSpec ivSpec = new IvParameterSpec(new byte[16]);

	public AESCrypt(String key) throws Exception {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		// SHA-256 always yields 32 bytes, so a key string of any length gives an AES-256 key.
		keySpec = new SecretKeySpec(digest.digest(key.getBytes("UTF-8")), "AES");
	}

	public String encrypt(String plainText) throws Exception {
		// A new Cipher is created per call, so one instance holds no cipher state between calls.
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
		// The output contains line breaks, which JsonParser removes.
		return Base64.encodeToString(cipher.doFinal(plainText.getBytes("UTF-8")), Base64.DEFAULT);
	}

}
