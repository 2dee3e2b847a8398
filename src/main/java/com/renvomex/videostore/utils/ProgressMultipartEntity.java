/*
 * Wraps the output stream that MultipartEntity writes its body to, counts bytes as they pass and
 * reports the running total to the listener after each write. The count lives in the wrapper, so
 * it restarts at zero on every writeTo call.
 */
package com.renvomex.videostore.utils;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * 上传时报告已写出字节数的MultipartEntity（STRICT，UTF-8）。
 */
public class ProgressMultipartEntity extends MultipartEntity {

	/**
	 * 上传进度监听
	 */
	public interface ProgressListener {
		/**
		 * @param bytesWritten 已写出的总字节数
		 */
		void onProgress(long bytesWritten);
	}

	private final ProgressListener listener;

	public ProgressMultipartEntity(ProgressListener listener) {
		super(HttpMultipartMode.STRICT, null, Charset.forName("UTF-8"));
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		super.writeTo(new CountingOutputStream(outstream));
	}

	private final class CountingOutputStream extends FilterOutputStream {

		private long transferred;

		CountingOutputStream(OutputStream out) {
			super(out);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			// Hands the whole range to the wrapped stream at once; FilterOutputStream's own
			// version would go byte by byte through write(int).
			out.write(b, off, len);
			transferred += len;
			if (listener != null) {
				listener.onProgress(transferred);
			}
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			transferred++;
			if (listener != null) {
				listener.onProgress(transferred);
			}
		}
	}

}
