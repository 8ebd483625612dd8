/*
 * Outcome codes for an HTTP or connection attempt: success, continue, and error kinds from socket
 * and connect failures through rekey, time-out, SSL handshake and user cancel.
 */
package co.zalderia.app.net;

public enum HttpErrorCode {
        SUCCESS,
        OK_CONTINUE,
        ERR_NONE,
        ERR_SOCKET,
        ERR_PORT,
        ERR_CONNECT,
        ERR_RESEND,
        ERR_REKEY_1,
        ERR_REKEY_2,
        ERR_REKEY_3,
        ERR_REKEY_CONTINUE,
        ERR_CONNECT_TIMEOUT,
        ERR_CONNECT_TIMEOUT_CONTINUE,
        ERR_SSL_HANDSHAKE,          //ssl 握手 错误类型
        ERR_USER_CANCEL,            //手动取消
}
