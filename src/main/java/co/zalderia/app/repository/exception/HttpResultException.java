/*
 * Checked exception that stores a downloader result, the request URL and a message, all given at
 * construction.
 */
package co.zalderia.app.repository.exception;

import co.zalderia.app.net.HttpResultCallback;

public class HttpResultException extends Exception {

	private final HttpResultCallback.HttpDownloaderResult result;
	private final String url;
	private final String msg;

	public HttpResultException(HttpResultCallback.HttpDownloaderResult result, String url, String msg) {
		this.result = result;
		this.url = url;
		this.msg = msg;
	}

}
