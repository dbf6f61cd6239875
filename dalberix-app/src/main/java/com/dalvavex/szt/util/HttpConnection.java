/*
 * Sends form-encoded POST requests through the shared client from HttpConnectionManager and
 * returns the body as one string. InitHttpUrl must run first, since it creates the HttpPost that
 * setHttpEntity and PostandResponse use; setHttpEntity follows setNameValuePairs. The session
 * cookie sits in a static field, so every instance sends the cookie from the last successful
 * response of any instance.
 */
package com.dalvavex.szt.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.protocol.HTTP;

public class HttpConnection {
	private List<NameValuePair> mNameValuePairs = new ArrayList<NameValuePair>();//列表
	private HttpPost mHttpPost = null;
	/**
	 * Holds only the part before the first semicolon of the last set-cookie header, so "sid=abc;
	 * Path=/" becomes "sid=abc"; later headers in one response overwrite earlier ones.
	 */
	private static String SESSIONID = null;

	public void setNameValuePairs(List<NameValuePair> nameValuePairs) {
		mNameValuePairs = nameValuePairs;
	}

	/**
	 * 初始化URL地址
	 * 
	 * @param httpUrl
	 *            url地址
	 */
	public void InitHttpUrl(String httpUrl) {
		Log.i("CA2", httpUrl);
		mHttpPost = new HttpPost(httpUrl);//http协议下的一个post方法
		
		// The cookie is attached only when the request is created, so a cookie received later
		// applies from the next InitHttpUrl call.
		if (SESSIONID != null) {
			mHttpPost.addHeader("Cookie", SESSIONID);//指定请求头属性值
		}
	}

	/**
	 * 设置post提交参数
	 * @return 有参数或无参数
	 */
	public boolean setHttpEntity() {
		boolean bRet = false;
		// Returns false and leaves the request without a body when the list is null or empty, or
		// when UTF-8 encoding fails.
		if (null != mNameValuePairs && mNameValuePairs.size() > 0) {
			try {
				HttpEntity mHttpRequestEntity = new UrlEncodedFormEntity(mNameValuePairs,
						HTTP.UTF_8);//mNameValuePairs键值对集合，HTTP.UTF_8编码字符集
				mHttpPost.setEntity(mHttpRequestEntity);//设置请求给服务器实体
				bRet = true;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}
		return bRet;
	}

	/**
	 * post提交，并获取应答字符串，如无则返回""，出现异常返回null
	 * @return post应答字符串
	 */
	public String PostandResponse() {
		String retMsg = "";
		InputStream mInputStream = null;
		try {
			// 创建HttpClient对象
			HttpClient mHttpClient = HttpConnectionManager.getHttpClient();//执行客户端发送的类
			HttpResponse mHttpResponse = mHttpClient.execute(mHttpPost);
			// Any status other than 200 returns "" with the cookie untouched; an exception returns
			// null.
			if (mHttpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {// 使用getStatusLine()得到响应协议和getStatusCode()返回状态吗.
																		
				// 获取cookie
				Header[] headers = mHttpResponse.getHeaders("set-cookie");
				for (int i = 0; i < headers.length; i++) {
					String sessionid = headers[i].getValue();
					sessionid = sessionid.split(";")[0];
					SESSIONID = sessionid;
				}

				// 获得返回的实体类内容
				HttpEntity mHttpResponseEntity = mHttpResponse.getEntity();//获取HttpEntity
				// 获得返回的数据的流形式
				mInputStream = mHttpResponseEntity.getContent();//用于读取HttpEntity的内容
				
				BufferedReader bufferreader = new BufferedReader(new InputStreamReader(
						mInputStream));
				String thisLine;
				// 获取返回值
				while ((thisLine = bufferreader.readLine()) != null) {
					retMsg += thisLine;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			retMsg = null;
		} finally {
			if (null != mInputStream) {
				try {
					mInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return retMsg;
	}
}
