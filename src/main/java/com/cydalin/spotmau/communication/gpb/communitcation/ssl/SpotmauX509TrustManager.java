/*
 * Checks server certificate chains in two stages. First the platform's default X509 trust manager
 * checks the chain. Then a local pass checks each certificate's validity dates and accepts the
 * chain only when some subject DN is recognised by HostConfig.isKnownDomain. The default manager
 * is looked up once, in the constructor, and reused for every later check.
 */
package com.cydalin.spotmau.communication.gpb.communitcation.ssl;

import android.util.Log;

import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.main.HostConfig;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 证书校验
 * 
 */
public class SpotmauX509TrustManager implements X509TrustManager {
    private static final String TAG = "SpotmauX509TrustManager";

	private static final X509Certificate[] _AcceptedIssuers = new X509Certificate[] {};

    private final X509TrustManager defaultTrustManager;

    public SpotmauX509TrustManager() throws NoSuchAlgorithmException,
            KeyStoreException {
        // Initialising the factory with a null KeyStore makes it use the system default trust
        // store. The loop keeps the first X509TrustManager returned, and construction fails with
        // KeyStoreException when there is none.
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        X509TrustManager found = null;
        for (TrustManager tm : factory.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                found = (X509TrustManager) tm;
                break;
            }
        }
        if (found == null) {
            throw new KeyStoreException("no X509TrustManager available");
        }
        defaultTrustManager = found;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
		// Runs first, so a chain the platform rejects throws here before any domain matching.
		defaultTrustManager.checkServerTrusted(chain, authType);
		boolean valid = false;
		if (chain != null) {
			for(X509Certificate cert : chain) {
				if(cert == null) {
					continue;
				}
				// Throws CertificateException for any non-null certificate reached before a
				// matching DN that is outside its validity dates, so one bad date aborts the whole
				// check.
				cert.checkValidity();
				SpLogger.logDebug(TAG, "checkValidity:true");
				
				Principal dn = cert.getSubjectDN();
				if(dn != null) {
					String dnStr = dn.getName();
					Log.d(TAG, "checkServerTrusted:dn="+dnStr);
					// The whole DN string is passed unparsed. The first match ends the scan, so
					// certificates after it are not date-checked.
					if(HostConfig.isKnownDomain(dnStr)) {
						valid = true;
						break;
					}
				}
			}
		}
		
		// A null or empty chain, or one holding only null entries, leaves valid false and is
		// rejected.
		if(valid) {
			SpLogger.logDebug(TAG, "checkServerTrusted:go ahead");
		} else {
            SpLogger.logError(TAG, "checkServerTrusted:server cert invalid!!");
			throw new CertificateException("server cert invalid!");
		}
		
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
		return _AcceptedIssuers;
    }

}
