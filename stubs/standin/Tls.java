// Stand-in TLS: a self-signed RSA certificate made at start by the JDK's keytool (PKCS12 in a
// temporary folder), served over TLS 1.2 with ECDHE_RSA suites only, since the app's trust
// manager accepts the authType "ECDHE_RSA" alone.
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;

public class Tls {

    private static final char[] STORE_PASSWORD = "standin".toCharArray();
    private static SSLContext context;

    public static synchronized SSLContext context() throws Exception {
        if (context == null) {
            File folder = Files.createTempDirectory("standin-tls").toFile();
            File store = new File(folder, "standin.p12");
            String keytool = new File(new File(System.getProperty("java.home"), "bin"), "keytool").getPath();
            Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
                    "-storetype", "PKCS12", "-keystore", store.getPath(),
                    "-storepass", new String(STORE_PASSWORD), "-keypass", new String(STORE_PASSWORD))
                    .redirectErrorStream(true).start();
            process.getInputStream().readAllBytes();
            if (process.waitFor() != 0) {
                throw new IllegalStateException("keytool failed");
            }
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keyStore.load(in, STORE_PASSWORD);
            }
            store.delete();
            folder.delete();
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, STORE_PASSWORD);
            // the first TLS provider: the JDK's, or the one a test framework (Robolectric) puts first
            SSLContext ssl = SSLContext.getInstance("TLSv1.2");
            ssl.init(kmf.getKeyManagers(), null, null);
            context = ssl;
        }
        return context;
    }

    public static HttpsConfigurator configurator() throws Exception {
        return new HttpsConfigurator(context()) {
            @Override
            public void configure(HttpsParameters params) {
                SSLParameters p = getSSLContext().getDefaultSSLParameters();
                p.setProtocols(new String[]{"TLSv1.2"});
                List<String> suites = new ArrayList<>();
                for (String suite : getSSLContext().getSupportedSSLParameters().getCipherSuites()) {
                    if (suite.startsWith("TLS_ECDHE_RSA_WITH_")) {
                        suites.add(suite);
                    }
                }
                p.setCipherSuites(suites.toArray(new String[0]));
                params.setSSLParameters(p);
            }
        };
    }
}
