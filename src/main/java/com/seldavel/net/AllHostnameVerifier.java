/*
 * Delegates every hostname check to the verifier that was the platform default when this class was
 * loaded, so it accepts exactly what that verifier accepts.
 */
package com.seldavel.net;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * 验证各种主机名
 * 
 */
public class AllHostnameVerifier implements HostnameVerifier {

    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection
            .getDefaultHostnameVerifier();

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return PLATFORM_VERIFIER.verify(hostname, session);
    }

}
