// Stand-in for the speeder library's server description (see Speeder): protocol method, password,
// "host:port" and TLS server name.
package speeder;

public final class ServerInfo {
    final String method;
    final String password;
    final String outbounds;
    final String tlsServerName;

    public ServerInfo(String method, String password, String outbounds, String tlsServerName) {
        this.method = method;
        this.password = password;
        this.outbounds = outbounds;
        this.tlsServerName = tlsServerName;
    }
}
