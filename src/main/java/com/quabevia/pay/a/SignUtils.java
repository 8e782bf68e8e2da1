/*
 * Turns a Base64 key into an RSA private key and signs the UTF-8 bytes of the content with it.
 */
package com.quabevia.pay.a;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class SignUtils {

	/** The Base64 RSA signature with SHA-1 of content, under a Base64 PKCS#8 private key. */
	public static String sign(String content, String privateKey) {
		try {
			PrivateKey key = KeyFactory.getInstance("RSA")
					.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(key);
			signature.update(content.getBytes(StandardCharsets.UTF_8));
			// NO_WRAP keeps the signature on one line, with no line breaks inside.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			// Key-parsing and signing failures surface as an unchecked IllegalArgumentException,
			// so callers need no try block.
			throw new IllegalArgumentException("cannot sign with this key", e);
		}
	}
}
