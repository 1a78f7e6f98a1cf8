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

/**
 * Verifies a host against the leaf certificate, using its subject alternative names and, for DNS
 * hosts only, the subject CN.
 */
public final class OkHostnameVerifier implements HostnameVerifier {
    public static final OkHostnameVerifier INSTANCE = new OkHostnameVerifier();

    private OkHostnameVerifier() {
    }

    public static List<String> getSubjectAltNames(X509Certificate x509Certificate) {
        // 7 = iPAddress, 2 = dNSName
        List arrayList = new ArrayList(getSubjectAltNamesOfType(x509Certificate, 7));
        // IP address entries come first in the result, followed by DNS names.
        arrayList.addAll(getSubjectAltNamesOfType(x509Certificate, 2));
        return arrayList;
    }

    private static List<String> getSubjectAltNamesOfType(X509Certificate x509Certificate, int i) {
        List<String> arrayList = new ArrayList();
        try {
            Collection subjectAlternativeNames = x509Certificate.getSubjectAlternativeNames();
            if (subjectAlternativeNames == null) {
                return Collections.emptyList();
            }
            Iterator it = subjectAlternativeNames.iterator();
            while (it.hasNext()) {
                List list = (List) it.next();
                // Malformed entries, with fewer than two elements, a null type or a null value,
                // are skipped rather than failing the lookup.
                if (!(list == null || list.size() < 2)) {
                    Integer num = (Integer) list.get(0);
                    if (!(num == null || num.intValue() != i || ((String) list.get(1)) == null)) {
                        arrayList.add((String) list.get(1));
                    }
                }
            }
            return arrayList;
        } catch (CertificateParsingException e) {
            // A certificate whose alternative names cannot be parsed yields no names, so it
            // matches no host.
            return Collections.emptyList();
        }
    }

    private boolean matchesHostname(String str, String str2) {
        // Null, empty, leading-dot or double-trailing-dot input on either side never matches.
        if (!(str == null || str.length() == 0 || str.startsWith(".") || str.endsWith("..") || str2 == null || str2.length() == 0 || str2.startsWith(".") || str2.endsWith(".."))) {
            // Both sides get a trailing dot so that "a.com" and "a.com." compare equal.
            if (!str.endsWith(".")) {
                str = str + '.';
            }
            if (!str2.endsWith(".")) {
                str2 = str2 + '.';
            }
            // Only the pattern is lowercased here; verifyByDnsNames lowercases the host before
            // calling.
            str2 = str2.toLowerCase(Locale.US);
            if (!str2.contains("*")) {
                return str.equals(str2);
            }
            // Only a single leading wildcard label is accepted
            if (str2.startsWith("*.")) {
                // 42 is '*' and 46 below is '.'; the pattern may hold no second '*', may not be
                // longer than the host, and may not be the bare "*.".
                if (str2.indexOf(42, 1) == -1 && str.length() >= str2.length() && !"*.".equals(str2)) {
                    // Drops the '*' but keeps its dot, so "*.b.com." becomes ".b.com.".
                    str2 = str2.substring(1);
                    if (!str.endsWith(str2)) {
                        return false;
                    }
                    int length = str.length() - str2.length();
                    // The wildcard covers one label: for "a.b.com." the prefix "a" holds no dot
                    // and matches, but for "x.a.b.com." the prefix "x.a" does, so it fails.
                    return length <= 0 || str.lastIndexOf(46, length - 1) == -1;
                }
            }
        }
        return false;
    }

    private boolean verifyByDnsNames(String str, X509Certificate x509Certificate) {
        str = str.toLowerCase(Locale.US);
        List<String> subjectAltNamesOfType = getSubjectAltNamesOfType(x509Certificate, 2);
        int size = subjectAltNamesOfType.size();
        boolean z = false;
        for (int i = 0; i < size; i++) {
            if (matchesHostname(str, subjectAltNamesOfType.get(i))) {
                return true;
            }
            // Set once any DNS name exists, even if none matched.
            z = true;
        }
        // The subject CN is only checked when the certificate has no DNS names
        if (z) {
            return false;
        }
        String commonName = new X500NameParser(x509Certificate.getSubjectX500Principal()).findAttribute("cn");
        return commonName != null ? matchesHostname(str, commonName) : false;
    }

    private boolean verifyByIpAddress(String str, X509Certificate x509Certificate) {
        List<String> subjectAltNamesOfType = getSubjectAltNamesOfType(x509Certificate, 7);
        int size = subjectAltNamesOfType.size();
        for (int i = 0; i < size; i++) {
            // Compared as plain text, ignoring case; two spellings of the same address do not
            // match.
            if (str.equalsIgnoreCase(subjectAltNamesOfType.get(i))) {
                return true;
            }
        }
        return false;
    }

    public boolean verify(String str, X509Certificate x509Certificate) {
        return IpAddresses.isIpAddress(str) ? verifyByIpAddress(str, x509Certificate) : verifyByDnsNames(str, x509Certificate);
    }

    @Override
    public boolean verify(String str, SSLSession sSSLSession) {
        try {
            // Only the first peer certificate, the leaf, is checked; an unverified peer gives
            // false instead of an exception.
            return verify(str, (X509Certificate) sSSLSession.getPeerCertificates()[0]);
        } catch (SSLException e) {
            return false;
        }
    }
}
