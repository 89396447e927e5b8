package com.seldavel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** DES of request params, replies, sessions and prefs: the format shared with the server. */
@RunWith(RobolectricTestRunner.class)
public class Util4DesTest {

	@Test
	public void roundTripAndServerSideDecrypt() throws Exception {
		String plain = "{\"account\":\"zhangsan\",\"name\":\"张三\"}";
		String cipherText = Util4Des.encrypt(plain, "DES_KEY0");

		assertEquals(plain, Util4Des.decrypt(cipherText, "DES_KEY0"));

		// what the server does: plain javax.crypto DES/ECB/PKCS5Padding over Base64
		Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec("DES_KEY0".getBytes(StandardCharsets.UTF_8), "DES"));
		assertEquals(plain, new String(c.doFinal(Base64.getDecoder().decode(cipherText)), StandardCharsets.UTF_8));
	}

	@Test
	public void nullAndEmptyPassThrough() {
		assertNull(Util4Des.encrypt(null, "CHANGEME"));
		assertNull(Util4Des.decrypt(null, "CHANGEME"));
		assertEquals("", Util4Des.encrypt("", "CHANGEME"));
		assertEquals("", Util4Des.decrypt("", "CHANGEME"));
	}
}
