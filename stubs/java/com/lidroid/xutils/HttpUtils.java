// Stands in for xUtils' HttpUtils: real requests over HttpURLConnection on a background thread, answers on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs each request on a shared cached thread pool over HttpURLConnection, unlike xUtils, which
 * uses Apache HttpClient; only onSuccess or onFailure is posted to the main thread, with no start
 * or progress calls, and any status of 300 or above counts as failure.
 */
public class HttpUtils {
	private static final ExecutorService POOL = Executors.newCachedThreadPool();
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private int timeout = 15000;

	public void configTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * Returns nothing here, unlike xUtils, whose send and download return a handler that can
	 * cancel the request.
	 */
	public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		POOL.execute(new Runnable() {
			public void run() {
				try {
					HttpURLConnection c = open(url, method);
					if (params != null && params.getBodyEntity() != null) {
						c.setDoOutput(true);
						String type = params.getContentType() != null ? params.getContentType()
								: params.getBodyEntity().getContentType() != null
										? params.getBodyEntity().getContentType().getValue() : null;
						if (type != null) c.setRequestProperty("Content-Type", type);
						OutputStream out = c.getOutputStream();
						params.getBodyEntity().writeTo(out);
						out.close();
					}
					int code = c.getResponseCode();
					InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					if (in != null) copy(in, body);
					String msg = c.getResponseMessage();
					c.disconnect();
					String text = body.toString("UTF-8");
					if (code >= 300) fail(callBack, new HttpException(code, msg), text);
					else succeed(callBack, new ResponseInfo<String>(code, text));
				} catch (Exception e) {
					fail(callBack, new HttpException(e), e.getMessage());
				}
			}
		});
	}

	public void download(final String url, final String target, final boolean autoResume,
			final RequestCallBack<File> callBack) {
		POOL.execute(new Runnable() {
			public void run() {
				try {
					File file = new File(target);
					long have = autoResume && file.exists() ? file.length() : 0;
					HttpURLConnection c = open(url, HttpRequest.HttpMethod.GET);
					if (have > 0) c.setRequestProperty("Range", "bytes=" + have + "-");
					int code = c.getResponseCode();
					if (code >= 300 && code != 416) {
						String msg = c.getResponseMessage();
						c.disconnect();
						fail(callBack, new HttpException(code, msg), msg);
						return;
					}
					if (code != 416) {
						if (file.getParentFile() != null) file.getParentFile().mkdirs();
						OutputStream out = new FileOutputStream(file, code == 206);
						copy(c.getInputStream(), out);
						out.close();
					}
					c.disconnect();
					succeed(callBack, new ResponseInfo<File>(code, file));
				} catch (Exception e) {
					fail(callBack, new HttpException(e), e.getMessage());
				}
			}
		});
	}

	private HttpURLConnection open(String url, HttpRequest.HttpMethod method) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod(method.name());
		c.setConnectTimeout(timeout);
		c.setReadTimeout(timeout);
		return c;
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
		in.close();
	}

	private static <T> void succeed(final RequestCallBack<T> callBack, final ResponseInfo<T> info) {
		MAIN.post(new Runnable() {
			public void run() {
				callBack.onSuccess(info);
			}
		});
	}

	private static void fail(final RequestCallBack<?> callBack, final HttpException e, final String msg) {
		MAIN.post(new Runnable() {
			public void run() {
				callBack.onFailure(e, msg);
			}
		});
	}
}
