// Stand-in for the speeder library's timeouts (see Speeder), in seconds.
package speeder;

public final class SpeedTestConfig {
    final float timeoutConnect;
    final float timeoutWrite;
    final float timeoutRead;

    public SpeedTestConfig(float timeoutConnect, float timeoutWrite, float timeoutRead) {
        this.timeoutConnect = timeoutConnect;
        this.timeoutWrite = timeoutWrite;
        this.timeoutRead = timeoutRead;
    }
}
