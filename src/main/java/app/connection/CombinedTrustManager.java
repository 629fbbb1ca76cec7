/*
 * Combines two X509TrustManager instances behind one interface. A chain fails only when both
 * refuse it, and the caller then sees the second manager's exception.
 */
package app.connection;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.X509TrustManager;

/**
 * Trusts a certificate chain when either of two trust managers trusts it: the first is asked
 * first, and the second only when the first refuses.
 */
public final class CombinedTrustManager implements X509TrustManager {
    public final X509TrustManager first;
    public final X509TrustManager second;

    public CombinedTrustManager(X509TrustManager first, X509TrustManager second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            first.checkClientTrusted(chain, authType);
        } catch (CertificateException e) {
            // The first manager's exception is dropped, and a refusal from the second propagates.
            // Exceptions of other types from the first are not caught, so they skip the second
            // manager.
            second.checkClientTrusted(chain, authType);
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            first.checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
            // Same fallback for server chains, keyed by the same authType.
            second.checkServerTrusted(chain, authType);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Copied into a new ArrayList because Arrays.asList is fixed-size and cannot take addAll.
        // Issuers present in both managers appear twice.
        List<X509Certificate> issuers = new ArrayList<>(Arrays.asList(first.getAcceptedIssuers()));
        issuers.addAll(Arrays.asList(second.getAcceptedIssuers()));
        return issuers.toArray(new X509Certificate[0]);
    }
}
