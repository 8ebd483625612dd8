// Stand-in for the speeder library's probe response (see Speeder): status line and code.
package speeder;

public final class Response {
    private final String firstLine;
    private final long statusCode;

    Response(String firstLine, long statusCode) {
        this.firstLine = firstLine;
        this.statusCode = statusCode;
    }

    public String getFirstLine() {
        return firstLine;
    }

    public long getStatusCode() {
        return statusCode;
    }
}
