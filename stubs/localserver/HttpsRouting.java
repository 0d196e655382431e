// Stand-in for DNS and TLS to the SDK's remote https hosts: sends every https URL to the LocalServer over plain http.
package localserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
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
        URL target = new URL("http", "127.0.0.1", Integer.parseInt(System.getProperty(PORT)), u.getFile());
        return new Routed(u, (HttpURLConnection) target.openConnection(Proxy.NO_PROXY));
    }

    // As on Android, the chunked streaming mode applies only to a request with a body.
    private static final class Routed extends HttpURLConnection {
        private final HttpURLConnection real;
        private int chunkLength = -1;

        Routed(URL url, HttpURLConnection real) {
            super(url);
            this.real = real;
        }

        @Override public void setChunkedStreamingMode(int length) { chunkLength = length; }
        @Override public void setConnectTimeout(int timeout) { real.setConnectTimeout(timeout); }
        @Override public void setReadTimeout(int timeout) { real.setReadTimeout(timeout); }
        @Override public void setRequestMethod(String method) throws ProtocolException { real.setRequestMethod(method); }
        @Override public void setUseCaches(boolean value) { real.setUseCaches(value); }
        @Override public void setDoInput(boolean value) { real.setDoInput(value); }
        @Override public void setDoOutput(boolean value) { real.setDoOutput(value); }
        @Override public void setAllowUserInteraction(boolean value) { real.setAllowUserInteraction(value); }
        @Override public void setRequestProperty(String key, String value) { real.setRequestProperty(key, value); }
        @Override public void connect() throws IOException { real.connect(); }
        @Override public void disconnect() { real.disconnect(); }
        @Override public boolean usingProxy() { return false; }
        @Override public int getResponseCode() throws IOException { return real.getResponseCode(); }
        @Override public String getHeaderField(String name) { return real.getHeaderField(name); }
        @Override public InputStream getInputStream() throws IOException { return real.getInputStream(); }
        @Override public InputStream getErrorStream() { return real.getErrorStream(); }

        @Override
        public OutputStream getOutputStream() throws IOException {
            if (chunkLength >= 0) real.setChunkedStreamingMode(chunkLength);
            return real.getOutputStream();
        }
    }
}
