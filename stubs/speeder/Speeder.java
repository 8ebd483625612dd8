// Stand-in for the speeder library (a native Go probe, gomobile-bound, that fetches a check URL
// through a proxy server with the server's protocol). The proxy handshake is the V2Ray side's, which
// this machine doesn't have: the stand-in checks that the server takes a TCP connection within the
// connect timeout, then fetches the check URL itself and answers with its status line.
package speeder;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

public final class Speeder {
    private Speeder() {
    }

    public static TestResult runTestSpeed(String checkUrl, ServerInfo server, UserInfo user, SpeedTestConfig config) {
        int connectMs = config == null ? 3000 : (int) (config.timeoutConnect * 1000);
        int readMs = config == null ? 3000 : (int) (config.timeoutRead * 1000);
        try (Socket socket = new Socket()) {
            String outbounds = server.outbounds;
            int colon = outbounds.lastIndexOf(':');
            String host = outbounds.substring(0, colon).replace("[", "").replace("]", "");
            socket.connect(new InetSocketAddress(host, Integer.parseInt(outbounds.substring(colon + 1))), connectMs);
        } catch (Exception e) {
            return new TestResult(new Exception("dial server " + server.outbounds, e), null);
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(checkUrl).openConnection();
            connection.setConnectTimeout(connectMs);
            connection.setReadTimeout(readMs);
            connection.setInstanceFollowRedirects(false);
            int code = connection.getResponseCode();
            return new TestResult(null, new Response("HTTP/1.1 " + code + " " + connection.getResponseMessage(), code));
        } catch (Exception e) {
            return new TestResult(new Exception("request " + checkUrl, e), null);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
