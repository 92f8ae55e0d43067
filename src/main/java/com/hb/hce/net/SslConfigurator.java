/*
 * Configures an Apache HttpClient for mutual TLS. It registers an "https" scheme whose socket
 * factory presents a client certificate with its private key and trusts one CA certificate.
 * setupDefaultHttps decodes built-in Base64 material and delegates to setupClientAuthHttps, while
 * HttpRequests passes stored material instead. Registration is the final step, so any earlier
 * failure is only logged and leaves the client's scheme registry as it was.
 */
package com.hb.hce.net;

import org.bouncycastle.util.encoders.Base64;
import com.hb.hce.util.Logger;

import java.io.ByteArrayInputStream;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;

import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.conn.scheme.Scheme;
import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;

public class SslConfigurator {

	public final static void setupDefaultHttps(HttpClient httpClient)
	{
		String strApp = "MIIDSzCCAjOgAwIBAgIJAObZBcgMjtqSMA0GCSqGSIb3DQEBCwUAMDwxCzAJBgNVBAYTAkNOMQswCQYDVQQKDAJIQjEMMAoGA1UECwwDU1lTMRIwEAYDVQQDDAlIQi1TWVMtQ0EwHhcNMTYwMzAzMDIyMDAxWhcNMjYwMzAxMDIyMDAxWjA8MQswCQYDVQQGEwJDTjELMAkGA1UECgwCSEIxDDAKBgNVBAsMA1NZUzESMBAGA1UEAwwJSEItU1lTLUNBMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAnnVIWR8ONNEnB42rDSCnx7kLS0wb+umfd/Qk8+I3kUhGKwdVdmACmgaVt56eSU8rFnj4cYkSKdf4A2TDfLqjNZ32B94qL7KwK7HfA+E4TWbcAQCPXaclnhrGYv6Qu3CYJ6R3giwyVEFJ5F66jqI2rzPZWBuFFMRdQKdmql4UMOk2FnztmEfIdOBRM+CpvV5JmanPZbt/kIl/ssNZHKTn0s9SAtiLDyeaLIUiFDnArkX2m2cmdJ9YWwnNo+EpJu0AC3xIOVjvsujYZkUmOjXau22KqaHIplg0PcAY76jeeczaCPZlmIoigSbk83UwrShSdnu/TW7TQsaojdW/5vu/xQIDAQABo1AwTjAdBgNVHQ4EFgQUQEoOOLjp0IjiEsY7aiwAr4YZkD8wHwYDVR0jBBgwFoAUQEoOOLjp0IjiEsY7aiwAr4YZkD8wDAYDVR0TBAUwAwEB/zANBgkqhkiG9w0BAQsFAAOCAQEAWQJX7BJQxXolme81d2HMorIbcT3rMFpu6miX5BDRx4+kH8ABz4OgDkpuTWdMJNIIen7ME7SrS8h9DNP9yuMTpCVwCAI0ZF3mITG1X01GzExI51RcGXPrsu99czuK3Ef3Xe/M/9hcONTDuK8pAebf+ENuOAccr7eDsF7Pig2i71iA1EEXF/JOWPW7UvDP1PI6ZpOv/7cyhc9iRhBfHaqZJt0dPrVD59Rbq9nPQzfHUBlz9juvPi3K/2oHpr9GOr942wguN0CGq83mJljsRWZYdPfyzzWczDWJSW9EekY7J1T8q/Aky9DwkEpmrSikISWJRbLSwb6prg7GrbQTPoGY8A==";
		// Each constant is decoded to raw bytes and passed positionally as CA certificate, client
		// certificate and client key, matching setupClientAuthHttps's parameter order.
		byte[] caBytes = Base64.decode(strApp);

		strApp = "MIICaDCCAdGgAwIBAgIBCTANBgkqhkiG9w0BAQsFADBAMQswCQYDVQQGEwJDTjELMAkGA1UECgwCSEIxDDAKBgNVBAsMA1NZUzEWMBQGA1UEAwwNSEItSENFLUNMSUVOVDAeFw0xNjAzMDcwMzMwMzdaFw0yNjAzMDUwMzMwMzdaMDcxCzAJBgNVBAYTAkNOMQswCQYDVQQKDAJIQjELMAkGA1UECwwCSEIxDjAMBgNVBAMMBWFkbWluMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDP/PouyH7zgYSxOaH2bAlX3aEEQK51n+K2R/L9+eM0WVaIwqhsj5tbUuDOTt4yk9h0KFElzByxKVP3omZiGSMpbPNvvjG5F2jK3BMejAmc0SpSIxrlLTtJpv92r0UbEqJ0GosgsfDt8bKS90MuAytP3H5Qtl+kgudzpJyRxMkKYwIDAQABo3sweTAJBgNVHRMEAjAAMCwGCWCGSAGG+EIBDQQfFh1PcGVuU1NMIEdlbmVyYXRlZCBDZXJ0aWZpY2F0ZTAdBgNVHQ4EFgQU/AjhKU8kSQbNjmzucx0WZbdW1b8wHwYDVR0jBBgwFoAUA45KWcHNqw54U/7cnyAO8cF0R4IwDQYJKoZIhvcNAQELBQADgYEAriFqT7SNB3Wkkwf1zaS6O1Pu5ioqriS2Xs5IdZ1vOckuc3DVdB8FTPGq4cZTbgrmQM9uMOgRugk1henJEqrZdobCuoyb6fJfIm7tkddNzIS7+N/8JwmE862aQDAc9Eta7WMgw9X09uzPD5VJ+4e1WV376EFswbIJg9zJlCJV8bU=";
		byte[] clientBytes = Base64.decode(strApp);

		strApp = "MIICdQIBADANBgkqhkiG9w0BAQEFAASCAl8wggJbAgDEDaFEJH/9+a6RpiLArSU0epWyDDnpsHQQopUd7wEP5t839rYUEihQtOyGi6pC2T5N7xYX0PQvPJGOGUWnG/okNqPNXbgi57++EgdIkHkwCp7SUTkLEqEoZhBfG3yv/2wiZCnTznZjruIl0B0lvcX2Xm2UM0/zwjO0G4JS80TlcOXVjPzrOtPSXZZVhHG3Ygm0HwFItG7RG444oQu6JbrCAeTxkQKLnpkLoDl1LXaLpoZYZlYTaw2A6kKv389E5C7BMHaj4h+UPRRUNLaLpyk3VwkAbd73digtd3jIPm5ZMOwO6bWztOsPpD0/Bf+RedQVJBVJKseJCCIaslESFAElBb1hokG7GeM7ty8MfGQGEWjzakyKFlbMftOh4ajlVtG9Z4ytsUF9fOD8k5M3VnRuTlGgk9s/WnJTWr8Wlx0nod4g2UiUQ97PeX3Ir16WeFdZLLEWJDfg7e5/6VviLta8vQ9bT7GvfxM8frsK5dGhs8C3Ru8jRDCwuR2r0+NwWcaHnWh4vSCs28D5LBO++ExaFNFGXaK02HC4PC5xzfMQMeDWLfBUwz/IrBv+r4N5fXXomi7LqD3+DmQ2PjTQn6orvKvK0IAg17EI9XVhGJacmxeskI1BVnFrix/y74UrgHFups9x7vXslcgvtSRQ5e5KRYpQfXwjbXrLVQJ0XQju4x68/VFuQgjs65vv9WN7C0QPdycOaD57OmKb1j/52v6zjPqD5sDhVnfOmZfuYBvKLcN/mGGVAgAvI+j5WoxLc8MrW5us9CjRGwZ+ZhdBcGZGpmJnOrhgG5S6";
		byte[] privateKeyBytes = Base64.decode(strApp);
		
		setupClientAuthHttps(httpClient, caBytes, clientBytes, privateKeyBytes);
	}
	
	
	/**
	 * 初始化双向认证https
	 * @param caBytes 授权根证书（X.509格式）
	 * @param certBytes client证书（X.509格式）
	 * @param keyBytes client私钥（pkcs8格式）
	 */
	public final static void setupClientAuthHttps(HttpClient httpClient, byte[] caBytes, byte[] certBytes, byte[] keyBytes)
			 {

		try {

			// 将证书字节流转换成证书流
			ByteArrayInputStream bais = new ByteArrayInputStream(certBytes);
			// CertificateFactory accepts DER bytes or PEM text; anything else throws
			// CertificateException, which the catch below absorbs.
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			Certificate clientCert = cf.generateCertificate(bais);
			bais.close();

			// 将证书私钥转换成私钥对象
			PKCS8EncodedKeySpec privateKeyStorage = new PKCS8EncodedKeySpec(keyBytes);
			// The key must be an RSA key in PKCS#8 form; any other encoding fails in
			// generatePrivate and aborts setup before a scheme is registered.
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PrivateKey clientKey = keyFactory.generatePrivate(privateKeyStorage);

			// 将证书和私钥保存到keystore
			KeyStore ksp = KeyStore.getInstance("PKCS12");
			// load(null, null) initializes an empty in-memory store; without it, setKeyEntry
			// throws KeyStoreException.
			ksp.load(null, null);
			// The entry is stored with a null password, which matches the null key password given
			// to the SSLSocketFactory below.
			ksp.setKeyEntry("hce_client", clientKey, null, new Certificate[] { clientCert });

			// 读取授权证书
			bais = new ByteArrayInputStream(caBytes);
			cf = CertificateFactory.getInstance("X.509");
			Certificate authCert = cf.generateCertificate(bais);
			bais.close();

			// 将授权证书保存到keystore
			KeyStore ksa = KeyStore.getInstance(KeyStore.getDefaultType());
			ksa.load(null, null);
			ksa.setCertificateEntry("ca", authCert);

			// The arguments are key store, key store password and trust store; the client store
			// supplies the certificate presented during the handshake.
			SSLSocketFactory sslSocketFactory = new SSLSocketFactory(ksp, null, ksa);
			sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			Scheme sch = new Scheme("https", sslSocketFactory, 443);
			// Registering under the name "https" replaces any existing https scheme. Port 443 is
			// only the default for URLs that give no port.
			httpClient.getConnectionManager().getSchemeRegistry().register(sch);

		} catch (Exception e) {
			// The error is logged and not rethrown, so callers are not told whether mutual TLS was
			// installed.
			Logger.error("bothAuth异常", e);
		}

	}
	
	
	
	
}
