/*
 * Finds, for a given certificate, the trusted certificate that issued it, returning null when
 * there is none. fromTrustManager prefers the trust manager's own
 * findTrustAnchorByIssuerAndSignature method, reached by reflection. If the trust manager's class
 * does not declare that method, it falls back to BasicChainCleaner, built from the accepted
 * issuers, which indexes them by subject and checks signatures. Both cleaners define equals and
 * hashCode over their contents.
 */
package net.ralmero.verify;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

public abstract class CertificateChainCleaner {
    public static CertificateChainCleaner fromTrustManager(X509TrustManager trustManager) {
        try {
            // getDeclaredMethod searches only the trust manager's own class, not its superclasses;
            // setAccessible lets a non-public method be invoked.
            Method declaredMethod = trustManager.getClass().getDeclaredMethod("findTrustAnchorByIssuerAndSignature", X509Certificate.class);
            declaredMethod.setAccessible(true);
            return new ReflectiveChainCleaner(trustManager, declaredMethod);
        } catch (NoSuchMethodException e) {
            return fromCertificates(trustManager.getAcceptedIssuers());
        }
    }

    public static CertificateChainCleaner fromCertificates(X509Certificate... certificates) {
        return new BasicChainCleaner(certificates);
    }

    /**
     * Returns the trusted certificate whose key signed the given one, or null.
     */
    public abstract X509Certificate findTrustedCert(X509Certificate x509Certificate);

    static final class BasicChainCleaner extends CertificateChainCleaner {
        /**
         * Several certificates may share a subject; the linked collections keep input order, so
         * candidates are tried in the order the certificates were passed in.
         */
        private final Map<X500Principal, Set<X509Certificate>> certsBySubject = new LinkedHashMap<>();

        public BasicChainCleaner(X509Certificate... certificates) {
            for (X509Certificate x509Certificate : certificates) {
                X500Principal subjectX500Principal = x509Certificate.getSubjectX500Principal();
                Set<X509Certificate> set = this.certsBySubject.get(subjectX500Principal);
                if (set == null) {
                    set = new LinkedHashSet<>(1);
                    this.certsBySubject.put(subjectX500Principal, set);
                }
                set.add(x509Certificate);
            }
        }

        @Override
        public X509Certificate findTrustedCert(X509Certificate x509Certificate) {
            // Looks up by the certificate's issuer name; for example, a certificate issued by
            // "CN=A" is checked against the certificates whose subject is "CN=A".
            Set<X509Certificate> set = this.certsBySubject.get(x509Certificate.getIssuerX500Principal());
            if (set == null) {
                return null;
            }
            // The first candidate whose key verifies the signature is the issuer
            for (X509Certificate candidate : set) {
                try {
                    // verify throws when the key does not match; the exception is swallowed and
                    // the next candidate is tried.
                    x509Certificate.verify(candidate.getPublicKey());
                    return candidate;
                } catch (Exception e) {
                }
            }
            return null;
        }

        @Override
        public boolean equals(Object obj) {
            return (obj == this || ((obj instanceof BasicChainCleaner) && ((BasicChainCleaner) obj).certsBySubject.equals(this.certsBySubject)));
        }

        @Override
        public int hashCode() {
            return this.certsBySubject.hashCode();
        }
    }

    static final class ReflectiveChainCleaner extends CertificateChainCleaner {
        private final Method verifyMethod;
        private final X509TrustManager trustManager;

        ReflectiveChainCleaner(X509TrustManager trustManager, Method verifyMethod) {
            this.verifyMethod = verifyMethod;
            this.trustManager = trustManager;
        }

        @Override
        public X509Certificate findTrustedCert(X509Certificate x509Certificate) {
            X509Certificate trustedCert = null;
            try {
                // A null anchor leaves the result null.
                TrustAnchor trustAnchor = (TrustAnchor) this.verifyMethod.invoke(this.trustManager, x509Certificate);
                if (trustAnchor != null) {
                    trustedCert = trustAnchor.getTrustedCert();
                }
            } catch (IllegalAccessException e) {
                // Not expected, since setAccessible(true) was called in fromTrustManager.
                throw new AssertionError();
            } catch (InvocationTargetException e) {
            }
            // An exception thrown inside the reflected method also leaves this null.
            return trustedCert;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof ReflectiveChainCleaner)) {
                return false;
            }
            ReflectiveChainCleaner other = (ReflectiveChainCleaner) obj;
            return this.trustManager.equals(other.trustManager) && this.verifyMethod.equals(other.verifyMethod);
        }

        @Override
        public int hashCode() {
            // Combines both fields that equals compares, so equal cleaners hash alike.
            return this.trustManager.hashCode() + (31 * this.verifyMethod.hashCode());
        }
    }
}
