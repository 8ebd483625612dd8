// Stand-in for the speeder library's probe result (see Speeder): the error, or the response.
package speeder;

public final class TestResult {
    private final Exception err;
    private final Response resp;

    TestResult(Exception err, Response resp) {
        this.err = err;
        this.resp = resp;
    }

    public Exception getErr() {
        return err;
    }

    public Response getResp() {
        return resp;
    }
}
