package com.evlevio.enterprisecontact.util.http;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * A multipart request body that tells its listener how many bytes have been written so far,
 * for upload progress.
 */
public class CustomMultipartEntity extends MultipartEntity {

	public static interface ProgressListener {
		/** num: bytes written so far, in total */
		void transferred(long num);
	}

	private final ProgressListener listener;

	public CustomMultipartEntity(HttpMultipartMode mode, String boundary, Charset charset,
			ProgressListener listener) {
		super(mode, boundary, charset);
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		super.writeTo(new CountingOutputStream(outstream, listener));
	}

	public static class CountingOutputStream extends FilterOutputStream {
		private final ProgressListener listener;
		private long transferred = 0;

		public CountingOutputStream(OutputStream out, ProgressListener listener) {
			super(out);
			this.listener = listener;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			out.write(b, off, len);
			transferred += len;
			if (listener != null) {
				listener.transferred(transferred);
			}
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			transferred++;
			if (listener != null) {
				listener.transferred(transferred);
			}
		}
	}
}
