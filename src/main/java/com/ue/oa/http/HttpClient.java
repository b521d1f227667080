/*
 * Sends the app's HTTP requests and returns response bodies as strings, or writes downloads to
 * files. A running byte count is kept in the instance field dataSize. GET and form POST go through
 * the Apache DefaultHttpClient. Raw-body posts and downFile use HttpURLConnection with 10-second
 * connect and read timeouts, and multipart uploads report percent progress through a listener.
 * Text responses pass through streamToString, which adds their size to the counter, so callers can
 * read getDataSize and call resetDataSize between measured operations. Failures are caught and
 * printed and come back as null, false or a JSON error string rather than as exceptions.
 */
package com.ue.oa.http;

import com.ue.asf.task.Result;
import com.ue.asf.util.StreamHelper;
import com.ue.asf.util.StringHelper;
import com.ue.box.app.BoxApplication;
import com.ue.box.utils.JSONHelper;
import com.ue.oa.config.Feature;
import com.ue.oa.http.crypto.Des;
import com.ue.oa.util.HttpsConnectionHelper;
import com.ue.oa.util.LogUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class HttpClient {
	public static final String DATA_SIZE = "DATA_SIZE";
	
	/**
	 * Shared DES encryptor that, in this class, only getDESUrl uses; one instance serves every
	 * HttpClient object.
	 */
	private static Des des = new Des();

	/**
	 * Running total of bytes for this instance: outgoing request strings, streamed upload bytes,
	 * downloaded file bytes and decoded response text.
	 */
	private long dataSize = 0;

	public long getDataSize() {
		return dataSize;
	}

	public void resetDataSize() {
		dataSize = 0L;
	}

	/**
	 * A new DefaultHttpClient is created on each call, and the body comes back through
	 * streamToString; on IllegalStateException or IOException the trace is printed and null is
	 * returned.
	 */
	public String doGet(String url) {

		InputStream is = null;
		try {
			DefaultHttpClient client = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);
			httpGet.addHeader("authorization", "DreamOA-Android");
			httpGet.addHeader("oatoken","");
			HttpResponse response = client.execute(httpGet);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
			return streamToString(is);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
		return null;
	}

	/**
	 * Each map entry becomes a UTF-8 form pair, and a null map sends an empty form. For example
	 * {"a":"1","b":"x y"} is sent as a=1&b=x+y, in keySet iteration order. Any exception yields
	 * null.
	 */
	public String doPost(String url, Map<String, String> parmas) {
		InputStream is = null;
		try {
			DefaultHttpClient client = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			httpPost.addHeader("authorization", "DreamOA-Android");
			httpPost.addHeader("oatoken","");
			// 创建参数队列
			ArrayList<BasicNameValuePair> nameParmas = new ArrayList<BasicNameValuePair>();
			if (parmas != null) {
				Set<String> keys = parmas.keySet();
				for (Iterator<String> i = keys.iterator(); i.hasNext();) {
					String key = i.next();
					nameParmas.add(new BasicNameValuePair(key, parmas.get(key)));
				}
			}
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameParmas,
					"utf-8");
			httpPost.setEntity(entity);
			HttpResponse response = client.execute(httpPost);
			HttpEntity resEntity = response.getEntity();
			is = resEntity.getContent();
			return streamToString(is);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
		return null;
	}

	public String postStream(String url) {
		return postStream(url, "");
	}

	/**
	 * The string's default-charset byte length is counted before connecting, even if the request
	 * then fails. A null string returns null with no request. An empty string leaves doOutput
	 * false, so no body is written and the connection keeps its default GET.
	 */
	public String postStream(String url, String data) {
		if (data != null) {
			dataSize += data.getBytes().length;
			HttpURLConnection connection = null;
			InputStream in = null;
			OutputStream out = null;
			try {

				URL _url = new URL(url);
				connection = (HttpURLConnection) _url.openConnection();

				// HTTPS setup is handed to the helper only when the feature flag is on. It runs
				// before connect() so its settings apply to this connection.
				if (Feature.FEATURE_HTTPS) {
					HttpsConnectionHelper.processHttps(url, connection);
				}

				connection.setDoInput(true);
				if (data != null && !"".equals(data)) {
					connection.setDoOutput(true);
				}
				connection.setUseCaches(false);
				connection.setConnectTimeout(CONNECTION_TIMEOUT);
				connection.setReadTimeout(READ_TIMEOUT);

				connection.connect();
				// The body goes through a PrintWriter, which encodes with the platform default
				// charset, the same encoding the getBytes count above used.
				if (data != null && !"".equals(data)) {
					out = connection.getOutputStream();
					PrintWriter pw = new PrintWriter(out);
					pw.write(data);
					pw.flush();
					pw.close();
				}
				in = connection.getInputStream();
				return streamToString(in);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
					}
				}
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
				if (connection != null) {
					connection.disconnect();
				}
			}
		}
		return null;
	}

	/**
	 * This variant always enables output, even for an empty array, and sets no authorization
	 * header and no HTTPS processing. Only the response text is added to dataSize, not the bytes
	 * sent.
	 */
	public String postStream(String url, byte[] buffer) {
		if (buffer != null) {
			HttpURLConnection connection = null;
			InputStream in = null;
			OutputStream out = null;
			try {
				URL _url = new URL(url);
				connection = (HttpURLConnection) _url.openConnection();
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setUseCaches(false);
				connection.setConnectTimeout(CONNECTION_TIMEOUT);
				connection.setReadTimeout(READ_TIMEOUT);

				connection.connect();
				out = connection.getOutputStream();

				out.write(buffer);
				out.flush();

				in = connection.getInputStream();
				return streamToString(in);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
					}
				}
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
				if (connection != null) {
					connection.disconnect();
				}
			}
		}
		return null;
	}

	/**
	 * The stream is copied in 1 KB chunks, each added to dataSize, until read returns 0 or -1; a
	 * 2500-byte stream goes out as 1024, 1024 and 452 bytes. The caller owns the input stream and
	 * closes it, as postFile(File) does.
	 */
	public String postStream(String url, InputStream buffer) {
		if (buffer != null) {
			HttpURLConnection connection = null;
			InputStream in = null;
			OutputStream out = null;
			try {
				URL _url = new URL(url);
				connection = (HttpURLConnection) _url.openConnection();

				connection.setRequestProperty("authorization", "DreamOA-Android");

				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setUseCaches(false);
				connection.setConnectTimeout(CONNECTION_TIMEOUT);
				connection.setReadTimeout(READ_TIMEOUT);

				connection.connect();
				out = connection.getOutputStream();

				byte[] bytes = new byte[1024];
				int length = 0;
				while ((length = buffer.read(bytes)) > 0) {
					out.write(bytes, 0, length);
					dataSize += length;
				}
				out.flush();

				in = connection.getInputStream();
				return streamToString(in);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
					}
				}
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
				if (connection != null) {
					connection.disconnect();
				}
			}
		}
		return null;
	}

	public String postFile(String url, String filePath) {
		return postFile(url, new File(filePath));
	}

	/**
	 * Returns null when the file is null, missing or cannot be opened. Otherwise it returns
	 * postStream's result for the file's contents and then closes the file stream.
	 */
	public String postFile(String url, File file) {
		String ret = null;
		if (file != null && file.exists()) {
			InputStream in = null;
			try {
				in = new FileInputStream(file);
				ret = postStream(url, in);
			} catch (FileNotFoundException e) {
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return ret;
	}

	// 加密 URL 的查询参数
	private static String getDESUrl(String url) {
		// URLs without "?" come back unchanged. Otherwise the first query parameter stays in clear
		// as the action, and the remaining ones are joined with "&" and encrypted. The result is
		// rebuilt as path?action&~~~encrypted&DESEncrypt=1. For "a?act=x&p=1&q=2" the action is
		// act=x, and p=1 and q=2 form the encrypted part.
		if (url.indexOf("?") > -1) {
			String[] urls = url.split("\\?");
			String query = urls[1];
			if (StringHelper.isNotNullAndEmpty(query)) {
				String[] parameters = query.split("&");
				String action = parameters[0];
				String parameter = "";
				for (int k = 1; parameters != null && k < parameters.length; k++) {
					parameter = StringHelper.linkString(parameter, "&", parameters[k]);
				}
				String encrypted = des.encrypt(parameter);
				query = StringHelper.linkString(action, "&~~~", encrypted);
			}
			url = urls[0] + "?" + query + "&DESEncrypt=1";
		}
		return url;
	}

	/**
	 * The initial failed Result is replaced by one built from the response string. If that
	 * constructor throws, a failed Result carrying the exception message is returned, and the URL
	 * and raw response are logged.
	 */
	public Result postFileForResult(String url, File[] files, UploadProgressListener listener) {
		String responseResult = postFile(url, files, listener);
		Result result = new Result(false);
		try {
			result = new Result(responseResult);
		} catch (Exception e) {
			result = new Result(false, e.getMessage());
			e.printStackTrace();
			String logContent = "[url]" + url + "\n";
			LogUtil.printLog(logContent + responseResult);
		}
		return result;
	}

	/**
	 * The thread-safe SSL client from HttpClientEx is used only when the HTTPS feature is on and
	 * the URL starts with "https". Each file becomes a part named "file". An
	 * UnauthorizedRequestException or any other exception is turned into a JSON string with result
	 * false and a message asking the user to log in again or resend.
	 */
	public String postFile(String url, File[] files, UploadProgressListener listener) {
		String result = "";
		final JSONObject jsonObject = new JSONObject();
		LogUtil.printLog("upload_url:" + url);
		DefaultHttpClient client = null;
		if (Feature.FEATURE_HTTPS && url.startsWith("https")) {
			client = HttpClientEx.getThreadSafeSSLHttpClient();
		} else {
			client = new DefaultHttpClient();
		}
		HttpPost httppost = new HttpPost(url);

		httppost.addHeader("authorization", "DreamOA-Android");

		try {
			final DefaultHttpClient client1 = client;
			CustomMultipartEntity multipartContent = new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener() {
				@Override
				public void transferred(long num) {
					// The callback reads the totalSize field, which is set after every part is
					// added and before execute, so it divides by the full length. For example
					// 512000 of 2048000 bytes gives 25. The float result is truncated to an int
					// and passed to the listener together with the client.
					if (num > 0) {
						int percent = (int) ((((float) num / totalSize) * 100));
						if (listener != null) {
							listener.progress(percent, client1);
						}
					}
				}
			});
			for (int i = 0; i < files.length; i++) {
				multipartContent.addPart("file", new FileBody(files[i]));
			}
			totalSize = multipartContent.getContentLength();
			httppost.setEntity(multipartContent);
			HttpResponse response = client.execute(httppost);
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
			result = streamToString(is);
		} catch (UnauthorizedRequestException e) {
			e.printStackTrace();
			JSONHelper.put(jsonObject, "message", "token无效，请重新登录");
			JSONHelper.put(jsonObject, "result", false);
			result = jsonObject.toString();
		} catch (Exception e) {
			e.printStackTrace();
			JSONHelper.put(jsonObject, "message", "文件上传失败，请检查网络后重新发送");
			JSONHelper.put(jsonObject, "result", false);
			result = jsonObject.toString();
			LogUtil.printLog("upload_Exception:" + e.toString());
		}
		LogUtil.printLog("upload_result:" + result);
		return result;
	}

	/**
	 * Set by the multipart upload and read by its progress callback. As an instance field it is
	 * shared by uploads running on the same object.
	 */
	long totalSize = 0L;

	/**
	 * The response is streamed straight to savePath by StreamHelper.streamToFile2, and the
	 * returned length is added to dataSize. A negative length means failure. An exception returns
	 * false after the finally block closes the streams and disconnects. A null savePath returns
	 * false without a request.
	 */
	public boolean downFile(String url, String savePath) {
		boolean result = false;
		if (savePath != null) {
			HttpURLConnection connection = null;
			InputStream in = null;
			OutputStream out = null;
			long length = 0L;
			try {
				URL _url = new URL(url);
				connection = (HttpURLConnection) _url.openConnection();
				connection.setDoInput(true);
				connection.setRequestProperty("authorization", "DreamOA-Android");
				connection.setUseCaches(false);
				connection.setConnectTimeout(CONNECTION_TIMEOUT);
				connection.setReadTimeout(READ_TIMEOUT);

				connection.connect();

				in = connection.getInputStream();
				length = StreamHelper.streamToFile2(in, savePath);
				dataSize += length;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
					}
				}
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
				if (connection != null) {
					connection.disconnect();
				}
			}
			if (length < 0) {
				result = false;
			} else {
				result = true;
			}
		}
		return result;
	}

	/**
	 * The HttpURLConnection paths use both timeouts. downloadFile goes through URL.getContent and
	 * sets neither.
	 */
	private static final int CONNECTION_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 10000;

	public boolean downloadFile(String fileUrl, String fileLocalFolder) {
		return downloadFile(fileUrl, fileLocalFolder, null, false);
	}

	public boolean downloadFile(String fileUrl, String fileLocalFolder, String fileName) {
		return downloadFile(fileUrl, fileLocalFolder, fileName, false);
	}

	public boolean downloadFile(String fileUrl, String fileLocalFolder, String fileName, boolean isOverride) {
		if (fileName == null) {
			int idx = fileUrl.lastIndexOf("/");
			fileName = fileUrl.substring(idx + 1);
		}
		File file = new File(BoxApplication.getWorkDir() + fileLocalFolder + fileName);
		if (isOverride || !file.exists()) {
			InputStream is = null;
			DataInputStream din = null;
			FileOutputStream fos = null;
			try {
				URL source = new URL(fileUrl);
				is = (InputStream) source.getContent();
				din = new DataInputStream(is);
				fos = new FileOutputStream(file);
				byte[] buffer = new byte[1024];
				int byteread = 0; // 读取的字节数
				while ((byteread = din.read(buffer)) != -1) {
					fos.write(buffer, 0, byteread);
					dataSize += byteread;
				}
			} catch (Exception e) {
				// A broken-off transfer leaves no partial file for the next call to take as done.
				if (fos != null) {
					file.delete();
				}
				return false;
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
				if (din != null) {
					try {
						din.close();
					} catch (IOException e) {
					}
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return true;
	}

	/**
	 * Adds the decoded string's default-charset byte length, which can differ from the bytes
	 * actually received. A null string adds 0.
	 */
	private String streamToString(InputStream is) {
		String ret = StreamHelper.streamToString(is);
		dataSize += (ret == null ? 0 : ret.getBytes().length);
		return ret;
	}

	/**
	 * Manual entry point that performs one sample GET.
	 */
	public static void main(String args[]) {
		HttpClient httpClientN = new HttpClient();
		String str = httpClientN
				.doGet("http://ws2.gs1cn.org/anccService.asmx/getProductDataByBarCode?clientID=YOUR_CLIENT_ID&barcode=6907260166061");

		StringHelper.isNotNullAndEmpty(str);
	}

	/**
	 * Delegates each check to whichever default verifier HttpsURLConnection holds at call time,
	 * not to one captured when the class loaded.
	 */
	private static final HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = new HostnameVerifier() {

		public boolean verify(String hostname, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}

	};

	/**
	 * Installs a factory from a fresh TLS context built with null key and trust managers, which
	 * selects the platform defaults. It returns the previous factory so the caller can restore it.
	 * If setup fails, the trace is printed and the connection keeps its old factory. It only takes
	 * effect when called before the connection connects.
	 */
	public static SSLSocketFactory useDefaultTrustManagers(HttpsURLConnection connection) {
		SSLSocketFactory oldFactory = connection.getSSLSocketFactory();
		try {
			SSLContext sc = SSLContext.getInstance("TLS");

			sc.init(null, null, new java.security.SecureRandom());

			SSLSocketFactory newFactory = sc.getSocketFactory();

			connection.setSSLSocketFactory(newFactory);

		} catch (Exception e) {
			e.printStackTrace();

		}

		return oldFactory;

	}
}
