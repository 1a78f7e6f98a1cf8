/*
 * Checks that a server certificate is valid for a hostname. verify with a session takes the first
 * peer certificate. IP literals are compared exactly, ignoring case, against iPAddress subject
 * alternative names. Other names go through DNS matching, which allows one leftmost wildcard
 * label, and fall back to the subject CN only when the certificate carries no DNS names. The class
 * holds no state and is used through INSTANCE.
 */
package net.ralmero.verify;

import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

import net.ralmero.IpAddresses;

public final class OkHostnameVerifier implements HostnameVerifier {
    public static final OkHostnameVerifier INSTANCE = new OkHostnameVerifier();

    private OkHostnameVerifier() {
    }

    /**
     * IP entries come first, then DNS names.
     */
    public static List<String> getSubjectAltNames(X509Certificate x509Certificate) {
        // 7 = iPAddress, 2 = dNSName
        List arrayList = new ArrayList(getSubjectAltNamesOfType(x509Certificate, 7));
        arrayList.addAll(getSubjectAltNamesOfType(x509Certificate, 2));
        return arrayList;
    }

    /**
     * Each entry is a list of [Integer type, value]. Entries shorter than two, with a null or
     * different type, or with a null value are skipped; a certificate with no alternative names,
     * or one that fails to parse, gives an empty list.
     */
    private static List<String> getSubjectAltNamesOfType(X509Certificate x509Certificate, int type) {
        List<String> arrayList = new ArrayList();
        try {
            Collection subjectAlternativeNames = x509Certificate.getSubjectAlternativeNames();
            if (subjectAlternativeNames == null) {
                return Collections.emptyList();
            }
            Iterator it = subjectAlternativeNames.iterator();
            while (it.hasNext()) {
                List list = (List) it.next();
                if (!(list == null || list.size() < 2)) {
                    Integer num = (Integer) list.get(0);
                    if (!(num == null || num.intValue() != type || ((String) list.get(1)) == null)) {
                        arrayList.add((String) list.get(1));
                    }
                }
            }
            return arrayList;
        } catch (CertificateParsingException e) {
            return Collections.emptyList();
        }
    }

    private boolean matchesHostname(String hostname, String pattern) {
        // Rejects null or empty input, a leading dot, or a trailing double dot on either side.
        if (!(hostname == null || hostname.length() == 0 || hostname.startsWith(".") || hostname.endsWith("..") || pattern == null || pattern.length() == 0 || pattern.startsWith(".") || pattern.endsWith(".."))) {
            // Both sides get a trailing dot, so "example.com" and "example.com." compare equal.
            if (!hostname.endsWith(".")) {
                hostname = hostname + '.';
            }
            if (!pattern.endsWith(".")) {
                pattern = pattern + '.';
            }
            // Only the pattern is lower-cased here; verifyByDnsNames lower-cases the hostname.
            pattern = pattern.toLowerCase(Locale.US);
            if (!pattern.contains("*")) {
                return hostname.equals(pattern);
            }
            // Only a single leading wildcard label is accepted
            if (pattern.startsWith("*.")) {
                // The pattern may hold no second '*', may not be longer than the host, and may not
                // be the bare "*.".
                if (pattern.indexOf('*', 1) == -1 && hostname.length() >= pattern.length() && !"*.".equals(pattern)) {
                    pattern = pattern.substring(1);
                    if (!hostname.endsWith(pattern)) {
                        return false;
                    }
                    int length = hostname.length() - pattern.length();
                    return length <= 0 || hostname.lastIndexOf('.', length - 1) == -1;
                }
            }
        }
        return false;
    }

    private boolean verifyByDnsNames(String hostname, X509Certificate x509Certificate) {
        hostname = hostname.toLowerCase(Locale.US);
        List<String> subjectAltNamesOfType = getSubjectAltNamesOfType(x509Certificate, 2);
        int size = subjectAltNamesOfType.size();
        boolean hasDnsNames = false;
        for (int i = 0; i < size; i++) {
            if (matchesHostname(hostname, subjectAltNamesOfType.get(i))) {
                return true;
            }
            hasDnsNames = true;
        }
        // The subject CN is only checked when the certificate has no DNS names
        if (hasDnsNames) {
            return false;
        }
        // Reached only when no DNS names are present; a missing CN gives false.
        String commonName = new X500NameParser(x509Certificate.getSubjectX500Principal()).findAttribute("cn");
        return commonName != null && matchesHostname(hostname, commonName);
    }

    private boolean verifyByIpAddress(String hostname, X509Certificate x509Certificate) {
        List<String> subjectAltNamesOfType = getSubjectAltNamesOfType(x509Certificate, 7);
        int size = subjectAltNamesOfType.size();
        for (int i = 0; i < size; i++) {
            // A plain text comparison that ignores case.
            if (hostname.equalsIgnoreCase(subjectAltNamesOfType.get(i))) {
                return true;
            }
        }
        return false;
    }

    public boolean verify(String hostname, X509Certificate x509Certificate) {
        // The hostname's form chooses the check: IP literals use verifyByIpAddress, everything
        // else uses verifyByDnsNames.
        return IpAddresses.isIpAddress(hostname) ? verifyByIpAddress(hostname, x509Certificate) : verifyByDnsNames(hostname, x509Certificate);
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        try {
            // The first peer certificate is the server's own. An SSLException, such as an
            // unverified peer, gives false.
            return verify(hostname, (X509Certificate) session.getPeerCertificates()[0]);
        } catch (SSLException e) {
            return false;
        }
    }
}
