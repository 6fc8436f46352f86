/*
 * Stand-in for the HTTPS way to www.google.com, which masf.MasfSender posts to. An HTTP CONNECT
 * proxy on 127.0.0.1 (the app reaches it by setting https.proxyHost/https.proxyPort) tunnels every
 * connection to an HttpsServer on 127.0.0.1, whose certificate for www.google.com is self-signed,
 * made by the JDK's keytool. trustingSocketFactory() trusts that certificate alone, as a device
 * trusts the real server's.
 */
package standin;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class TlsProxy {
    private static final String HOST = "www.google.com";
    private static final char[] PASSWORD = "standin".toCharArray();

    private final HttpsServer mServer;
    private final ServerSocket mProxy;
    private final KeyStore mKeys;

    public TlsProxy() throws IOException {
        try {
            mKeys = makeKeys();
            KeyManagerFactory keyManagers =
                    KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(mKeys, PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(keyManagers.getKeyManagers(), null, null);
            mServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            mServer.setHttpsConfigurator(new HttpsConfigurator(context));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        mProxy = new ServerSocket(0, 0, mServer.getAddress().getAddress());
    }

    /** Made on first use and shared by every proxy, since keytool takes a while. */
    private static KeyStore sKeys;

    /** A key pair and self-signed certificate for HOST, made by keytool. */
    private static synchronized KeyStore makeKeys() throws IOException, GeneralSecurityException {
        if (sKeys != null) {
            return sKeys;
        }
        File dir = Files.createTempDirectory("tls").toFile();
        File store = new File(dir, "keys.p12");
        String keytool = System.getProperty("java.home") + "/bin/keytool";
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-keystore", store.getPath(),
                "-storetype", "PKCS12", "-storepass", new String(PASSWORD), "-alias", HOST,
                "-keyalg", "EC", "-groupname", "secp256r1", "-dname", "CN=" + HOST,
                "-ext", "SAN=dns:" + HOST, "-validity", "2")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        try {
            if (process.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, PASSWORD);
        }
        store.delete();
        dir.delete();
        sKeys = keys;
        return keys;
    }

    /** The server behind the tunnel, to which stand-ins add their paths. */
    public HttpsServer getServer() {
        return mServer;
    }

    /** The proxy's port. */
    public int getPort() {
        return mProxy.getLocalPort();
    }

    public SSLSocketFactory trustingSocketFactory() throws GeneralSecurityException {
        TrustManagerFactory trust =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(mKeys);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(null, trust.getTrustManagers(), null);
        return context.getSocketFactory();
    }

    public void start() {
        mServer.start();
        Thread accept = new Thread(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        tunnel(mProxy.accept());
                    }
                } catch (IOException e) {
                    // Closed by stop.
                }
            }
        }, "tls-proxy");
        accept.setDaemon(true);
        accept.start();
    }

    public void stop() {
        try {
            mProxy.close();
        } catch (IOException e) {
            // Already closed.
        }
        mServer.stop(0);
    }

    /** Answers a CONNECT request and then copies bytes both ways between client and server. */
    private void tunnel(Socket client) throws IOException {
        InputStream in = client.getInputStream();
        StringBuilder head = new StringBuilder();
        int c;
        while (!head.toString().endsWith("\r\n\r\n") && (c = in.read()) >= 0) {
            head.append((char) c);
        }
        if (!head.toString().startsWith("CONNECT ")) {
            client.close();
            return;
        }
        InetSocketAddress address = mServer.getAddress();
        Socket server = new Socket(address.getAddress(), address.getPort());
        client.getOutputStream().write(
                "HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        copy(in, server, client);
        copy(server.getInputStream(), client, server);
    }

    /** Copies from to the socket to, in its own thread, and then ends to's output. */
    private static void copy(final InputStream from, final Socket to, final Socket source) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    OutputStream out = to.getOutputStream();
                    from.transferTo(out);
                    to.shutdownOutput();
                } catch (IOException e) {
                    // One side closed the connection.
                    try {
                        source.close();
                        to.close();
                    } catch (IOException ignored) {
                        // Already closed.
                    }
                }
            }
        }, "tls-proxy-copy");
        thread.setDaemon(true);
        thread.start();
    }
}
