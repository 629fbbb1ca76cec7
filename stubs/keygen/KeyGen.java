/*
 * Stand-in key material generator (not part of the app). Makes a CA, a server certificate and a
 * client key and certificate, and writes:
 *  - src/main/res/raw/test_image2_good(_v1).bks: BKS store with the client key + chain and the CA,
 *  - src/main/res/raw/test_image_bad(_v1).bks: BKS store with the CA only,
 *    both under the app's own key-store password, taken from ToolUtil.buildKey() at run time
 *    and never shown or written anywhere;
 *  - stubs/desktop-server/server.p12: the desktop-server stand-in's key and chain plus the CA,
 *    under the password "standin".
 * Needs the compiled app classes, kotlin-stdlib and bcprov on the class path (see README).
 */

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.ExtensionsGenerator;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import app.ui.ToolUtil;

public class KeyGen {
    static final AlgorithmIdentifier SHA256_RSA =
            new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);

    public static void main(String[] args) throws Exception {
        String raw = args.length > 0 ? args[0] : "src/main/res/raw";
        String server = args.length > 1 ? args[1] : "stubs/desktop-server";
        Security.addProvider(new BouncyCastleProvider());
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair ca = generator.generateKeyPair();
        KeyPair serverKeys = generator.generateKeyPair();
        KeyPair client = generator.generateKeyPair();
        String caName = "CN=Desktop Server Stand-in CA";
        X509Certificate caCert = certificate(caName, ca.getPublic(), caName, ca.getPrivate(), true);
        X509Certificate serverCert = certificate("CN=127.0.0.1", serverKeys.getPublic(), caName, ca.getPrivate(), false);
        X509Certificate clientCert = certificate("CN=Remote Panel", client.getPublic(), caName, ca.getPrivate(), false);

        char[] password = ToolUtil.buildKey().toCharArray();
        KeyStore good = KeyStore.getInstance("BKS", "BC");
        good.load(null, null);
        good.setKeyEntry("client", client.getPrivate(), password, new X509Certificate[]{clientCert, caCert});
        good.setCertificateEntry("ca", caCert);
        KeyStore bad = KeyStore.getInstance("BKS", "BC");
        bad.load(null, null);
        bad.setCertificateEntry("ca", caCert);
        for (String name : new String[]{"test_image2_good", "test_image2_good_v1"}) {
            write(good, raw + "/" + name + ".bks", password);
        }
        for (String name : new String[]{"test_image_bad", "test_image_bad_v1"}) {
            write(bad, raw + "/" + name + ".bks", password);
        }
        java.util.Arrays.fill(password, ' ');

        char[] serverPassword = "standin".toCharArray();
        KeyStore serverStore = KeyStore.getInstance("PKCS12");
        serverStore.load(null, null);
        serverStore.setKeyEntry("server", serverKeys.getPrivate(), serverPassword, new X509Certificate[]{serverCert, caCert});
        serverStore.setCertificateEntry("ca", caCert);
        write(serverStore, server + "/server.p12", serverPassword);
        System.out.println("Key stores written to " + raw + " and " + server);
    }

    static void write(KeyStore store, String path, char[] password) throws Exception {
        try (OutputStream out = new FileOutputStream(path)) {
            store.store(out, password);
        }
    }

    static X509Certificate certificate(String subject, PublicKey key, String issuer, PrivateKey issuerKey, boolean ca)
            throws Exception {
        long now = System.currentTimeMillis();
        V3TBSCertificateGenerator tbsGenerator = new V3TBSCertificateGenerator();
        tbsGenerator.setSerialNumber(new ASN1Integer(new BigInteger(64, new SecureRandom())));
        tbsGenerator.setSignature(SHA256_RSA);
        tbsGenerator.setIssuer(new X500Name(issuer));
        tbsGenerator.setSubject(new X500Name(subject));
        tbsGenerator.setStartDate(new Time(new Date(now - 86_400_000L)));
        tbsGenerator.setEndDate(new Time(new Date(now + 20L * 365 * 86_400_000L)));
        tbsGenerator.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(key.getEncoded()));
        ExtensionsGenerator extensions = new ExtensionsGenerator();
        extensions.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
        tbsGenerator.setExtensions(extensions.generate());
        TBSCertificate tbs = tbsGenerator.generateTBSCertificate();
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(issuerKey);
        signature.update(tbs.getEncoded(ASN1Encoding.DER));
        byte[] der = new DERSequence(new ASN1Encodable[]{tbs, SHA256_RSA, new DERBitString(signature.sign())})
                .getEncoded(ASN1Encoding.DER);
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
    }
}
