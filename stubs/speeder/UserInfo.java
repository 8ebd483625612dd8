// Stand-in for the speeder library's user (see Speeder): user id and token the server checks.
package speeder;

public final class UserInfo {
    final long uid;
    final String token;

    public UserInfo(long uid, String token) {
        this.uid = uid;
        this.token = token;
    }
}
