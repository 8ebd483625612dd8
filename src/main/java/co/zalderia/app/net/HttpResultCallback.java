/*
 * Declares a callback interface with no methods; its only member is a nested enum of result codes.
 */
package co.zalderia.app.net;

public interface HttpResultCallback {
     /**
      * Nested enums are implicitly static, so callers write
      * HttpResultCallback.HttpDownloaderResult.eSuccessful; declaration order sets each ordinal(),
      * starting with eNone at zero, so reordering or inserting constants changes those values.
      */
     enum HttpDownloaderResult {
        eNone,                          ///< unknown
        eSuccessful,                    ///< 成功
        eReadError,                     ///< 读error
        eWriterError,                   ///< 写错
        eUrlIllegal,                    ///< url illegal
        eOpenUrlError,                  ///< open url error
        eUploadError,                   ///< 上传失败
        eDownloadError,                 ///< 下载失败
        eAuthenNeed,
        eAuthenInvalid,
        eNetworkFailure,                ///< 网络错误
        eAuthenInvalidUserid,           ///< UID invalid
        eNativeError,
        eNetworkTimeOut,
        eLoginInvalid,
        eSSLHandshake,
        ErrorUserCancel,                  //手动取消
        eNetworkNotAvailable
    };

}
