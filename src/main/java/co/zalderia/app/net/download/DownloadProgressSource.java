/*
 * Wraps an Okio source so that each read adds its byte count to a running total. It then reports
 * that total, the body's content length and an end-of-stream flag to the owning
 * ProgressResponseBody.
 */
package co.zalderia.app.net.download;

import java.io.IOException;

import okio.Buffer;
import okio.ForwardingSource;
import okio.Source;

public class DownloadProgressSource extends ForwardingSource {
	public long bytesRead = 0;	//表示当前读流的位置，即读到了多少个字节
	public final co.zalderia.app.net.download.SomeFileDownUpTask.ProgressResponseBody callback;

	public DownloadProgressSource(co.zalderia.app.net.download.SomeFileDownUpTask.ProgressResponseBody callback, Source source) {
		super(source);
		this.callback = callback;
	}

	/**
	 * An end-of-stream read adds nothing but still reports once, with the done flag set. Reads of
	 * 8192, then 100, then -1 report 8192, then 8292, then 8292 marked done.
	 */
	@Override
	public long read(Buffer sink, long byteCount) throws IOException {
		// read() 方法就是去读取source的内容，这里主要是统计当前读了多少个byte，并回调进度接口
		long bytesRead = delegate().read(sink, byteCount);
		//如果调用了两遍read(),第一遍读满，则bytesRead = byteCount ,第二遍bytesRead = -1
		this.bytesRead += bytesRead == -1 ? 0 : bytesRead;
		callback.onProgress(this.bytesRead, callback.contentLength(), bytesRead == -1);
		return bytesRead;
	}
}
