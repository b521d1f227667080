/*
 * Carries the app's HTTP traffic: form and JSON POSTs and GETs go through one shared Apache
 * HttpClient, file downloads go through HttpURLConnection and can resume, and uploads are handed
 * to EzwebClient. The shared client is built once in the static block with a thread-safe
 * connection pool, UTF-8, a fixed user agent and timeouts picked from feature flags. The doPost
 * and doGet methods each call TokenManager.getToken() first and send the same authorization
 * header. Downloads write to the target path plus ".box" and keep their progress in a FilesDAOImpl
 * record keyed by URL, using a Range header to resume, then rename the file onto the target path
 * and drop the record.
 */
package com.ue.oa.http;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.ue.asf.task.Result;
import com.ue.asf.util.DateHelper;
import com.ue.asf.util.StreamHelper;
import com.ue.box.util.BoxHelper;
import com.ue.oa.config.Feature;
import com.ue.oa.http.token.TokenManager;
import com.ue.oa.user.dao.FilesDAOImpl;
import com.ue.oa.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class HttpClientEx {
	/**
	 * Download progress callback; it receives whole percentages of the file, or -1 when the server
	 * sends no content length.
	 */
	public static interface DownloadProgressListener {
		void progress(int progress);
	}
	
	/**
	 * Default port for the "http" scheme in the scheme registry, used for URLs that name no port;
	 * it is read each time a client is built, so changing it affects only clients built
	 * afterwards.
	 */
	public static int DEFAULT_HTTP_PORT = 80;
	
	public static int DEFAULT_HTTPS_PORT = 443;
	
	//连接连接池超时时间，10s
	private static int CONN_POOL_TIMEOUT = 10000;
	//连接超时时间，10s
	private static int CONN_TIMEOUT = 10000;
	//等待获取服务器响应超时时间
	private static int REQUEST_TIMEOUT = 10000;
	
	/**
	 * Shared client used by both doPost methods and doGet; it is assigned in the static block and
	 * again by getDefaultHttpClient only if it is null.
	 */
	private static DefaultHttpClient httpClient;
	
	static {
	    // The 20 s flag is checked first, so it wins if both flags are set. This must run before
	    // the shared client is built below, because it reads REQUEST_TIMEOUT only then.
	    if (Feature.FEATURE_HTTP_TIMEOUT_LONG) {
	        REQUEST_TIMEOUT = 20000;
	    } else if (Feature.FEATURE_HTTP_TIMEOUT_LONG_50) {
            REQUEST_TIMEOUT = 50000;
        }
	    httpClient = getThreadSafeSSLHttpClient();
	}
	
	public static DefaultHttpClient getThreadSafeSSLHttpClient() {
		return getThreadSafeSSLHttpClient(DEFAULT_HTTP_PORT, DEFAULT_HTTPS_PORT);
	}
	
	/**
	 * Builds a client whose connections come from a thread-safe pool, so one instance can serve
	 * several threads. Any exception while setting up the key store or SSL factory falls back to a
	 * bare DefaultHttpClient, which has none of the user agent, charset, timeouts or custom HTTPS
	 * factory set here.
	 */
	public static DefaultHttpClient getThreadSafeSSLHttpClient(int httpPort, int httpsPort) {
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with a null stream gives an empty key store; it only satisfies the
			// superclass constructor, because SSLSocketFactoryEx makes its sockets from its own
			// TLS context.
			trustStore.load(null, null);
			SSLSocketFactory sf = new SSLSocketFactoryEx(trustStore);
			// SSLSocketFactoryEx.createSocket checks each host against this verifier once the TLS
			// socket exists.
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			 
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setUserAgent(params, "DreamOA-Android");
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
			
			// Maximum wait for a free connection from the pool, separate from the connect timeout
			// and the socket read timeout below.
			ConnManagerParams.setTimeout(params, CONN_POOL_TIMEOUT);
			//连接超时
		    HttpConnectionParams.setConnectionTimeout(params, CONN_TIMEOUT);
            //socket超时
		    HttpConnectionParams.setSoTimeout(params, REQUEST_TIMEOUT);

		    // These ports are only defaults for URLs that state none; an explicit port in the URL
		    // still takes effect.
		    SchemeRegistry schReg = new SchemeRegistry();
		    schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), httpPort));
		    schReg.register(new Scheme("https", sf, httpsPort));

		    ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, schReg);
		    return new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			return new DefaultHttpClient();
		}
	}
	
	public static DefaultHttpClient getDefaultHttpClient() {
		if (httpClient == null) {
			httpClient = getThreadSafeSSLHttpClient();
		}
		return httpClient;
	}
	
	/**
	 * Posts the map as a UTF-8 url-encoded form and returns the whole response body as a string. A
	 * null map sends an empty form. Exceptions from sending or reading propagate to the caller
	 * after the cleanup in finally.
	 */
	public static String doPost(String actionUrl, Map<String, String> params) throws Exception {
		long startTime = System.currentTimeMillis();
		HttpPost httpPost = new HttpPost(actionUrl);
		InputStream inputStream = null;
		String result = null;
		List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
		if(params != null) {
			Set<String> keySet = params.keySet();
			for (Iterator<String> it = keySet .iterator();it.hasNext();) {
				String key = it.next();
				param.add(new BasicNameValuePair(key, params.get(key)));
			}
		}
		
		TokenManager.getToken();
		
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(param, HTTP.UTF_8);
			httpPost.setEntity(entity);
			httpPost.addHeader("authorization", "DreamOA-Android");
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity httpEntity = response.getEntity();
			inputStream = httpEntity.getContent();
			result = StreamHelper.streamToString(inputStream);
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				// Aborting in every case releases the pooled connection even when the body was not
				// fully read or the request failed; errors while closing are swallowed so they
				// cannot replace the result or the original exception.
				httpPost.abort();
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (Exception ie) {
			}
			// Logging sits in finally, so failed calls are logged too, with result still null.
			if (Feature.DEBUG) {
				String methodInfo = "[HttpClientEx.doPost()] " + DateHelper.formatDateTime(new Date()) + "\n";
				methodInfo += "useTime=" + (System.currentTimeMillis() - startTime) + "\n";
				methodInfo += "url=" + actionUrl + "\n";
				if (params != null) {
					Set<Entry<String, String>> eSet = params.entrySet();
					for (Entry<String, String> entry : eSet)
						methodInfo += "param:" + entry.getKey() + "=" + entry.getValue() + "\n";
				}
				LogUtil.printLog(methodInfo + "\nresult=" + result);
			}
		}
		return result;
	}
	
	/**
	 * Sends json as a UTF-8 application/json body. Unlike the form version, a response with no
	 * entity returns null instead of failing, and no timing is logged.
	 */
	public static String doPost(String actionUrl, String json) throws Exception {
		HttpPost httpPost = new HttpPost(actionUrl);
		InputStream inputStream = null;
		String result = null;
		
		TokenManager.getToken();
		
		try {
			StringEntity entity = new StringEntity(json, HTTP.UTF_8);
			entity.setContentEncoding(HTTP.UTF_8);
			entity.setContentType("application/json");
			httpPost.setEntity(entity);
			httpPost.addHeader("authorization", "DreamOA-Android");
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity httpEntity = response.getEntity();
			if (httpEntity != null) {
				inputStream = httpEntity.getContent();
				result = StreamHelper.streamToString(inputStream);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				httpPost.abort();
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (Exception ie) {
			}
		}
		return result;
	}
	
	/**
	 * Fetches the URL with GET, writing the URL and the body to both logcat and LogUtil.
	 */
	public static String doGet(String actionUrl) throws Exception {
		HttpGet httpGet = new HttpGet(actionUrl);
		InputStream inputStream = null;
		String result = null;
		
		TokenManager.getToken();
		
		Log.i("doGet", "" + actionUrl);
		LogUtil.printLog("doGet:" + actionUrl);

		try {
			httpGet.addHeader("authorization", "DreamOA-Android");
			HttpResponse response = httpClient.execute(httpGet);
			HttpEntity httpEntity = response.getEntity();
			inputStream = httpEntity.getContent();
			result = StreamHelper.streamToString(inputStream);
			Log.i("result:", "" + result);
			LogUtil.printLog("result:" + result);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.printLog("result:"+e.toString());
			throw e;
		} finally {
			try {
				httpGet.abort();
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (Exception ie) {
			}
			// 出错时不抛出异常，返回当前结果
			return result;
		}
	}
	
	/**
	 * Downloads with no DAO and no listener, so no progress record is read or stored.
	 */
	public boolean downFile(String urlPath, String path) {
		return downFile(null,urlPath,path,null);
	}
	
	/**
	 * Downloads urlPath into path plus ".box" and returns true once streamToFile2 reports success.
	 * When mFilesDAO holds an unfinished record for the URL, only the rest is requested; the same
	 * record, keyed by the possibly re-encoded URL, is created, updated and deleted across this
	 * method and streamToFile2. A null path returns false after the record lookup. Exceptions
	 * inside the transfer are caught and reported as false.
	 */
	public boolean downFile(FilesDAOImpl mFilesDAO,String urlPath, String path,DownloadProgressListener listener) {
		
		if(BoxHelper.isContainChinese(urlPath)){
			try {
				// toASCIIString percent-encodes the non-ASCII characters; if the string is not a
				// valid URI, urlPath is used unchanged.
				urlPath = new URI(urlPath).toASCIIString();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}
		
		String p = path + ".box";
		FileInfo fileInfo = new FileInfo();
		if(mFilesDAO!=null){
		    fileInfo = mFilesDAO.getFile(urlPath);

		    if (fileInfo!=null) {
		    	// Reports the stored progress before connecting; for example 2500 of 10000 bytes
		    	// gives 25.
		    	int finish = (int)(fileInfo.getFinished()*100/fileInfo.getLength());
		    	if (finish>0 && listener!=null) {
		    		listener.progress(finish);
		    	}
		    }   
		}
		
		boolean chuck = false;
		if(path!=null){
			InputStream input = null;
			HttpURLConnection httpUrlConnection = null;
			try {
		        URL url = new URL(urlPath);
		        // HTTPS connections get the platform trust managers and the default hostname
		        // verifier; plain HTTP connections are used as opened.
		        if(url.openConnection()!=null && url.openConnection() instanceof HttpsURLConnection){
		        	httpUrlConnection = (HttpsURLConnection)url.openConnection();
		        	HttpsURLConnection httpsUrlConn = (HttpsURLConnection)httpUrlConnection;  
		        	useDefaultTrustManagers(httpsUrlConn);  
		        	httpsUrlConn.getHostnameVerifier();  
		        	httpsUrlConn.setHostnameVerifier(DEFAULT_HOSTNAME_VERIFIER);
		        }else{
		        	httpUrlConnection = (HttpURLConnection)url.openConnection();
		        }
		        // Resumes only for a known, positive length that is not yet reached; a record
		        // whose finished count equals its length is fetched again in full without a Range
		        // header.
		        if(fileInfo!=null && fileInfo.getLength()>0 && (fileInfo.getFinished()!=fileInfo.getLength())){
		        	//判断当前文件大小已经下载了多少，并设置request期望返回剩余文件大小
		        	//已经下载成功了fileInfo.getFinished()个字节，则应该从该字节后面开始续传，后面剩下的为：fileInfo.getLength()-fileInfo.getFinished()
		        	
		        	fileInfo.setFinished(Math.max(0, fileInfo.getFinished()-1000));
		        	 
		        	// The start was moved back 1000 bytes, but not below 0, so those bytes are fetched
		        	// again. The Range start and the seek offset in streamToFile2 both come from
		        	// getFinished(), so they must stay equal. For example, 5000 stored becomes
		        	// 4000, giving "bytes=4000-10000" for a 10000-byte file.
		        	httpUrlConnection.setRequestProperty("Range", "bytes="+fileInfo.getFinished()+"-"+fileInfo.getLength());// 设置获取实体数据的范围。如果超过了实体数据的大小会自动返回实际的数据。
		        	chuck = true;
		        }

                httpUrlConnection.setDoInput(true);
                httpUrlConnection.setRequestProperty("authorization", "DreamOA-Android");
                httpUrlConnection.setUseCaches(false);//缓存
    	        // Connect and read timeouts are five minutes each (1000*60*5 ms), much longer than
    	        // those of the shared client.
    	        httpUrlConnection.setConnectTimeout(1000*60*5);
		        httpUrlConnection.setReadTimeout(1000*60*5);

				httpUrlConnection.connect();
		        input = httpUrlConnection.getInputStream();
		        // A server that ignores the Range sends the whole file, which is then written from the start.
		        if (chuck && httpUrlConnection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
		        	fileInfo.setFinished(0);
		        }
		        // This is -1 when the header is missing, and for a 206 reply it is the size of the
		        // remaining part, not of the whole file.
		        int length = httpUrlConnection.getContentLength();
		        
				Log.i("asdasdad","是否分片："+(chuck)+"  --获取文件大小："+(length));
				LogUtil.printLog("是否分片："+(chuck)+"  --获取文件大小："+(length));
		        
		        if (length<0 && listener!=null) {//获取文件大小为-1时，回调进度条
		    		listener.progress(-1);
				}
		        // streamToFile2 returns the bytes read in this call, or -1 if anything failed
		        // while writing.
		        long per = streamToFile2(mFilesDAO,fileInfo,urlPath, input, p,length,listener);
				if (per>=0) {
					
					LogUtil.printLog("downFile:" + urlPath + "\nresult:true");
					
					//下载成功后，转成文件的绝对路径名 没有后缀.box 
					renameFile(p,path);
					
					//下载成功后，把fileInfo信息从表里删除
					if(mFilesDAO!=null && length>0){
					    mFilesDAO.deleteFile(urlPath);
					}
				} else {
					LogUtil.printLog("downFile:" + urlPath + "\nresult:false" + " ---length="+per);
					//当断点功能打开的情况下，下载文件失败后不自动删除文件
					if(!Feature.FEATURE_BREAKPOINT_CONTINUATION){
						File f=new File(p);
						if(f.exists()){
							f.delete();
						}
					}
					return false;
				}
			} catch (Exception e) {
				LogUtil.printLog("downFile:" + urlPath + "\nresult:false" + " ---message="+e.toString());
				e.printStackTrace();
				return false;
			} finally {
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
					}
				}
				if (httpUrlConnection != null) {
					httpUrlConnection.disconnect();
				}	
			}
			return true;
		}
		return false;
	}
    
	/**
	 * Moves oldpath onto newname, replacing any file already there. Returns false when the two
	 * paths are equal, the source is missing, the existing target cannot be deleted, or renameTo
	 * fails.
	 */
	public static boolean renameFile(String oldpath,String newname) {
		boolean isResult=false;
	    Log.i("sdfsadasd", oldpath);
	    Log.i("sdfsadasd", newname);		    
	    if (!oldpath.equals(newname)) {//新的文件名和以前文件名不同时,才有必要进行重命名
	        File oldfile=new File(oldpath);
	        File newfile=new File(newname);
	        if (!oldfile.exists()) {
	        	return false;//重命名文件不存在
	        }
	        if (newfile.exists()){//若在该目录下已经有一个文件和新文件名相同
	        	boolean de=newfile.delete();
	        	if(de) isResult=oldfile.renameTo(newfile);
	        } else {
	        	isResult=oldfile.renameTo(newfile);
	        }
	    } else {
	        return false;//新文件名和旧文件名相同
	    }
	    return isResult;
	}
	
	/**
	 * Copies input into the file at path and returns the number of bytes read in this call, or -1
	 * on any exception. When fileInfo has a stored offset below its length, writing starts at that
	 * offset, so a resumed body lands after the kept bytes. totalSize is the response's content
	 * length and may be -1.
	 */
	public static long streamToFile2(FilesDAOImpl mFilesDAO,FileInfo fileInfo,String url,InputStream input, String path,int totalSize,DownloadProgressListener listener) {
		long total = 0;
		int readed;
		
		File file = new File(path);
		// Missing parent directories are created first, because RandomAccessFile does not create
		// them.
		File parentDir = new File(file.getParent());
		if (!parentDir.exists()){
			boolean created=parentDir.mkdirs();
			Log.i("sadad", ""+created);
		}
		
		RandomAccessFile out = null;
		
		byte[] buffer;
		boolean chuck = false;
		try {
			// Mode "rwd" writes each block's content to the device synchronously, and opening does
			// not truncate, so bytes kept from an earlier attempt remain.
			out = new RandomAccessFile(file,"rwd");
			long finished = 0;
			//跳过多少字节
			
			if(fileInfo!=null){
				 finished= fileInfo.getFinished();
				 long length=fileInfo.getLength();//文件大小
				 // A zero length marks a record with no known size: it is filled in from this
				 // response and written to the DAO only if that size is positive.
				 if(length==0){
					 fileInfo.setPath(path);
					 fileInfo.setUrl(url);
					 fileInfo.setLength(totalSize);
					 finished = 0;
					 fileInfo.setFinished(finished);
					 if(mFilesDAO!=null && totalSize>0){
						 mFilesDAO.insertFile(fileInfo);
					 }
				 }
				 if(finished<fileInfo.getLength()){//说明未下载完成
				     chuck = true;
				     out.seek(fileInfo.getFinished());
				 }				 
			}else{
				fileInfo = new FileInfo();
				fileInfo.setPath(path);
				fileInfo.setUrl(url);
				fileInfo.setLength(totalSize);
				if(mFilesDAO!=null && totalSize>0){
				    mFilesDAO.insertFile(fileInfo);
				}
			}
			
			// The buffer is the content length capped at 16 KB, or 1 KB when the length is
			// unknown: 5000 gives 5000 bytes, 1 MB gives 16384, and -1 gives 1024.
			int MAX_BUFFER_SIZE = 1024*16;
			int MIN_BUFFER_SIZE = 1024;
			int default_size = MIN_BUFFER_SIZE;
			if (totalSize > 0) {
				default_size = Math.min(totalSize, MAX_BUFFER_SIZE);
			}
			buffer = new byte[default_size];
			int lp = 0;
			while ((readed = input.read(buffer)) != -1) {
				total += readed;
				out.write(buffer, 0, readed);
				// per measures only this response, but when resuming the listener gets the share
				// of the whole file: with a length of 10000, 4000 already finished and 3000 read
				// now, per is 3000*100/6000 = 50 and the listener gets 70.
				int per = (int)(total*100/totalSize);
				// The callback and the stored offset update only when a listener is set and the
				// whole percent rises, so the record can trail the bytes written by up to one
				// percent.
				if(listener != null && per>0 && per>lp){		
					lp = per;
					if (totalSize > 0) {
						if(chuck){
							per = (int)((total+finished)*100/fileInfo.getLength());
							listener.progress(per);
						}else{
							listener.progress(per);	
						}
					} else {
						listener.progress(-1);
					}
					fileInfo.setFinished(finished+total);
					if(mFilesDAO!=null && totalSize>0){
					    mFilesDAO.updateFile(url, finished+total);
					}
				}
			}

			Log.i("adadadad", "" + total);
		} catch (Exception e) {
			// Any failure, including one in the DAO calls, turns the result into -1, which
			// downFile treats as a failed download.
			total = -1;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
		return total;
	}
	
	/**
	 * Looks up HttpsURLConnection's default verifier on every call, so it follows any later change
	 * to that default.
	 */
	public static final HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = new HostnameVerifier() {  
		public boolean verify(String hostname, SSLSession session) {  
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);  
		}  
	};
	
	//系统默认证书检测
	private static final TrustManager[] platformTrustManagers = defaultTrustManagers();
	
	/**
	 * Initialising the factory with a null KeyStore selects the platform's default trusted
	 * certificates; any failure yields null.
	 */
	private static TrustManager[] defaultTrustManagers() {
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			return tmf.getTrustManagers();
		} catch (Exception e) {
			return null;
		}
	}
	
	/** 
	 * Check server certificates with the platform's default trust managers 
	 */  
	private static javax.net.ssl.SSLSocketFactory useDefaultTrustManagers(HttpsURLConnection httpsUrlConn) {  
		// The previous factory is returned; if building the new one fails, the connection keeps it
		// and only a stack trace is printed.
		javax.net.ssl.SSLSocketFactory oldFactory = httpsUrlConn.getSSLSocketFactory();
		try {  
			// Install the default trust managers  
			final SSLContext sc = SSLContext.getInstance("TLS");  
			// If platformTrustManagers is null, SSLContext.init falls back to the default trust
			// managers as well.
			sc.init(null, platformTrustManagers, new SecureRandom());  
			final javax.net.ssl.SSLSocketFactory newFactory = sc.getSocketFactory();
			httpsUrlConn.setSSLSocketFactory(newFactory);  
		} catch (Exception e) {  
			e.printStackTrace();  
		}  
		return oldFactory;
	}
			
	/**
	 * Wraps the single path in an array and delegates to the array version.
	 */
	public static Result uploadFile(Context mContext,String action, String path, Bundle extras) {
		return uploadFile(mContext,action, new String[]{path}, extras);
	}
	
	/**
	 * Each path becomes a File with no existence check; the upload itself is done by EzwebClient.
	 */
	public static Result uploadFile(Context mContext,String action, String[] path, Bundle extras) {
	    File files[] = new File[path.length];
	    for (int i = 0; i < path.length; i++) {
	        files[i] = new File(path[i]);
        }
		return EzwebClient.upload(mContext,action, files, null);
	}
	
	/**
	 * Like the version above, but passes true and the progress listener on to EzwebClient.upload.
	 */
	public static Result uploadFile(Context mContext,String url,String[] path, Bundle extras,UploadProgressListener listener) {
	    File files[] = new File[path.length];
	    for (int i = 0; i < path.length; i++) {
	    	files[i] = new File(path[i]);
		}
		return EzwebClient.upload(mContext,url, files, true, null,listener);
	}
	
	
	/**
	 * HTTPS socket factory for the shared client; its sockets come from its own TLS context, not
	 * from the key store given to the superclass.
	 */
	private static class SSLSocketFactoryEx extends SSLSocketFactory {
        
        private SSLContext sslContext = SSLContext.getInstance("TLS");
        
        public SSLSocketFactoryEx(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
                super(truststore);
                
                // Null managers and a null random source make the context use the platform's
                // default key managers, trust managers and SecureRandom.
                sslContext.init(null, null, null);
        }
        
        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
                // Wraps an already open socket in TLS using this class's context.
                SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
                // The hostname check runs after the TLS socket is created and uses the verifier
                // set in getThreadSafeSSLHttpClient. A mismatch surfaces as an IOException from createSocket.
                getHostnameVerifier().verify(host, sslSocket);
                return sslSocket;
        }
        
        @Override
        public Socket createSocket() throws IOException {
                // Returns an unconnected socket from the same context, which the superclass then
                // connects.
                return sslContext.getSocketFactory().createSocket();
        }
	}
}
