// Stand-in for DNS and TLS to the SDK's remote https hosts: sends every https URL to the LocalServer over plain http.
package localserver;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

public final class HttpsRouting extends URLStreamHandler implements URLStreamHandlerFactory {
    // System properties are JVM-wide, so copies of this class in other (Robolectric) classloaders share them.
    private static final String PORT = "localserver.port";
    private static final HttpsRouting FACTORY = new HttpsRouting();

    public static synchronized void install(int port) {
        boolean installed = System.getProperty(PORT) != null;
        System.setProperty(PORT, Integer.toString(port));
        if (!installed) URL.setURLStreamHandlerFactory(FACTORY);
    }

    @Override
    public URLStreamHandler createURLStreamHandler(String protocol) {
        return "https".equals(protocol) ? this : null;
    }

    @Override
    protected URLConnection openConnection(URL u) throws IOException {
        int port = Integer.parseInt(System.getProperty(PORT));
        return new URL("http", "127.0.0.1", port, u.getFile()).openConnection(Proxy.NO_PROXY);
    }
}
