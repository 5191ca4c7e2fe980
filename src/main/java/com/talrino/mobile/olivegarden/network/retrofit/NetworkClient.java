/*
 * Provides one shared X509TrustManager for the package's network code. Each check first confirms
 * that the leaf certificate is inside its validity period. It then hands the whole chain to the
 * platform's default trust manager, so a chain must pass both steps to be accepted. Any failure
 * surfaces as a CertificateException.
 */
package com.talrino.mobile.olivegarden.network.retrofit;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class NetworkClient {

    static X509TrustManager trustManager = new X509TrustManager() {
        @Override
        public void checkClientTrusted(java.security.cert.X509Certificate[] xcs, String authType)
                throws CertificateException {
            validateChain(xcs);
            defaultTrustManager().checkClientTrusted(xcs, authType);
        }

        @Override
        public void checkServerTrusted(java.security.cert.X509Certificate[] xcs, String authType)
                throws CertificateException {
            validateChain(xcs);
            defaultTrustManager().checkServerTrusted(xcs, authType);
        }

        // Only xcs[0], the first certificate in the chain, has its dates checked here; the rest of
        // the chain is left to the platform manager. A null or empty array also ends in the catch,
        // because indexing it throws.
        private void validateChain(java.security.cert.X509Certificate[] xcs)
                throws CertificateException {
            try {
                xcs[0].checkValidity();
            } catch (Exception e) {
                throw new CertificateException("Certificate not valid or trusted.");
            }
        }

        // Platform trust manager backed by the system trust store
        private X509TrustManager defaultTrustManager() throws CertificateException {
            try {
                // A new factory is created and initialised on every check, so nothing is cached
                // between handshakes.
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        return (X509TrustManager) manager;
                    }
                }
            } catch (Exception e) {
                throw new CertificateException("Certificate not valid or trusted.");
            }
            // Reached only when the factory offers no X509TrustManager, so the caller gets a
            // rejection rather than null.
            throw new CertificateException("Certificate not valid or trusted.");
        }

        @Override
        public java.security.cert.X509Certificate[] getAcceptedIssuers() {
            return new java.security.cert.X509Certificate[]{};
        }
    };
}
