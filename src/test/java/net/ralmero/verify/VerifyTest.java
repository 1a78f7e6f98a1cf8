package net.ralmero.verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Test;

public class VerifyTest {

   private static final OkHostnameVerifier VERIFIER = OkHostnameVerifier.INSTANCE;
   private static final String CA = "CN=Test CA";
   private final KeyPair caKeys;
   private final X509Certificate ca;

   public VerifyTest() throws Exception {
      caKeys = keys();
      ca = cert(CA, caKeys, CA, caKeys);
   }

   /** A host a made certificate names passes; the trust manager knows the CA that signed it. */
   @Test
   public void verifiesHostAndFindsIssuerThroughTrustManager() throws Exception {
      X509Certificate leaf = leaf("CN=leaf", dns("api.example.org"));
      assertTrue(VERIFIER.verify("API.example.org", leaf));
      assertFalse(VERIFIER.verify("example.org", leaf));

      KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
      store.load(null, null);
      store.setCertificateEntry("ca", ca);
      TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      factory.init(store);
      X509TrustManager trust = (X509TrustManager) factory.getTrustManagers()[0];
      assertEquals(ca, CertificateChainCleaner.fromTrustManager(trust).findTrustedCert(leaf));
   }

   @Test
   public void wildcardCoversExactlyOneLeadingLabel() throws Exception {
      X509Certificate leaf = leaf("CN=leaf", dns("*.example.com"), dns("w*.example.net"));
      assertTrue(VERIFIER.verify("a.example.com", leaf));
      assertFalse(VERIFIER.verify("example.com", leaf));
      assertFalse(VERIFIER.verify("x.a.example.com", leaf));
      assertFalse(VERIFIER.verify("www.example.net", leaf));
   }

   @Test
   public void ipHostMatchesOnlyIpAddresses() throws Exception {
      X509Certificate leaf = leaf("CN=10.0.0.3", ip("10.0.0.1"), dns("10.0.0.2"));
      assertTrue(VERIFIER.verify("10.0.0.1", leaf));
      assertFalse(VERIFIER.verify("10.0.0.2", leaf));
      assertFalse(VERIFIER.verify("10.0.0.3", leaf));
   }

   /** The most specific CN counts, read past escaped separators, and only without DNS names. */
   @Test
   public void commonNameOnlyWithoutDnsNames() throws Exception {
      String subject = "O=Acme\\, CN=evil.example.com, CN=host.example.com, CN=outer.example.com";
      X509Certificate cnOnly = leaf(subject, ip("10.0.0.9"));
      assertTrue(VERIFIER.verify("host.example.com", cnOnly));
      assertFalse(VERIFIER.verify("evil.example.com", cnOnly));
      assertFalse(VERIFIER.verify("outer.example.com", cnOnly));
      assertFalse(VERIFIER.verify("host.example.com", leaf("CN=host.example.com", dns("other.example.com"))));
      assertEquals("Acme, CN=evil.example.com", new X500NameParser(new X500Principal(subject)).findAttribute("o"));
      assertEquals("h\u00e9 \"q\"\u0001", new X500NameParser(new X500Principal("CN=h\u00e9 \\\"q\\\"\\01")).findAttribute("cn"));
   }

   /** Among certificates of the issuer's name, the one whose key verifies the signature wins. */
   @Test
   public void issuerFoundBySignatureAmongSameNamedCertificates() throws Exception {
      KeyPair otherKeys = keys();
      X509Certificate sameName = cert(CA, otherKeys, CA, otherKeys);
      CertificateChainCleaner cleaner = CertificateChainCleaner.fromCertificates(sameName, ca);
      assertEquals(ca, cleaner.findTrustedCert(leaf("CN=leaf")));
      assertEquals(sameName, cleaner.findTrustedCert(cert("CN=leaf", keys(), CA, otherKeys)));
      assertNull(cleaner.findTrustedCert(cert("CN=leaf", keys(), CA, keys())));
      assertNull(cleaner.findTrustedCert(cert("CN=leaf", keys(), "CN=Other CA", caKeys)));
   }

   /** A trust manager with its own issuer lookup (as Android's) is asked; a failing lookup finds none. */
   @Test
   public void trustManagerLookupIsUsedWhenDeclared() throws Exception {
      CertificateChainCleaner cleaner = CertificateChainCleaner.fromTrustManager(new LookupTrustManager());
      assertEquals(ca, cleaner.findTrustedCert(leaf("CN=leaf")));
      assertNull(cleaner.findTrustedCert(ca));
   }

   private final class LookupTrustManager implements X509TrustManager {
      private TrustAnchor findTrustAnchorByIssuerAndSignature(X509Certificate cert) {
         if (cert.equals(ca)) {
            throw new IllegalStateException("lookup failed");
         }
         return new TrustAnchor(ca, null);
      }

      public void checkClientTrusted(X509Certificate[] chain, String authType) {}

      public void checkServerTrusted(X509Certificate[] chain, String authType) {}

      public X509Certificate[] getAcceptedIssuers() {
         return new X509Certificate[0];
      }
   }

   private static GeneralName dns(String name) {
      return new GeneralName(GeneralName.dNSName, name);
   }

   private static GeneralName ip(String address) {
      return new GeneralName(GeneralName.iPAddress, address);
   }

   private X509Certificate leaf(String subject, GeneralName... names) throws Exception {
      return cert(subject, keys(), CA, caKeys, names);
   }

   private static KeyPair keys() throws Exception {
      return KeyPairGenerator.getInstance("EC").generateKeyPair();
   }

   private static X509Certificate cert(String subject, KeyPair keys, String issuer, KeyPair issuerKeys, GeneralName... names)
         throws Exception {
      long now = System.currentTimeMillis();
      JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Principal(issuer),
            BigInteger.valueOf(now), new Date(now - 86400000L), new Date(now + 86400000L),
            new X500Principal(subject), keys.getPublic());
      if (names.length > 0) {
         builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(names));
      }
      return new JcaX509CertificateConverter().getCertificate(
            builder.build(new JcaContentSignerBuilder("SHA256withECDSA").build(issuerKeys.getPrivate())));
   }
}
