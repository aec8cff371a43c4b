package com.dramevex.pipe.http;

import com.dramevex.pipe.request.PipeParam;
import com.vallanor.impay.https.ServerSetting;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.message.BasicNameValuePair;

/**
 * The one client shared by every request object: each PipeParam is sent on a worker thread, and its
 * status and body go back through the param's PipeResponseHandler to the thread that built it.
 */
public class AsyncHttpClient {

	private static AsyncHttpClient instance;
	private ExecutorService pool = Executors.newCachedThreadPool();

	public static synchronized AsyncHttpClient getInstance() {
		if (instance == null) {
			instance = new AsyncHttpClient();
		}
		return instance;
	}

	public void sendRequestPipe(final PipeParam mHttpParam) {
		pool.execute(new Runnable() {
			@Override
			public void run() {
				connect(mHttpParam);
				// code stays 0 when the connection failed; the handler reports that as "连接异常"
				mHttpParam.getResHandler().sendResponseMessageNew(mHttpParam);
			}
		});
	}

	/**
	 * GET carries the form pairs in the query; POST and PUT carry the raw params string when one is
	 * set (JSON), otherwise the form pairs, url-encoded in UTF-8.
	 */
	private void connect(PipeParam mHttpParam) {
		HttpURLConnection conn = null;
		try {
			String url = mHttpParam.getUrl();
			String form = formEncode(mHttpParam.getList());
			ConnectHelper.REQUESTMETHOD method = mHttpParam.getMothod();
			if (method == ConnectHelper.REQUESTMETHOD.GET && form.length() > 0) {
				url = url + (url.contains("?") ? "&" : "?") + form;
			}
			conn = (HttpURLConnection) new URL(ServerSetting.apply(url)).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod(method.name());
			byte[] body = null;
			if (method != ConnectHelper.REQUESTMETHOD.GET) {
				if (mHttpParam.getParams() != null) {
					body = mHttpParam.getParams().getBytes("UTF-8");
				} else {
					body = form.getBytes("UTF-8");
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				}
			}
			Map<String, String> header = mHttpParam.getmHeader();
			if (header != null) {
				for (Map.Entry<String, String> entry : header.entrySet()) {
					conn.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}
			if (body != null) {
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int code = conn.getResponseCode();
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			mHttpParam.setResponseStr(in == null ? "" : read(in));
			mHttpParam.setCode(code);
		} catch (IOException e) {
			mHttpParam.setCode(0);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String formEncode(List<BasicNameValuePair> list) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (list != null) {
			for (BasicNameValuePair pair : list) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
				sb.append(pair.getValue() == null ? "" : URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
		}
		return sb.toString();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		in.close();
		return bos.toString("UTF-8");
	}
}
