package com.rallelia.gayeonwdirect;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Worker thread that POSTs three form fields and reports to the handler: what 1000 carries the
 * body, and -1000 carries the exception message.
 */
public class DataRequest extends Thread {

	Handler handler;
	String mUrl;
	String mParam1;
	String mParam2;
	String mParam3;
	String mResult;

	public DataRequest(Handler handler) {
		super();
		this.handler = handler;
	}

	//
	// 셋팅값
	// String url, 콜할 주소
	// String t1, 전달값 1
	// String t2 전달값 2
	public void Setting(String url, String t1, String t2) {
		// Param3 is sent empty.
		mUrl = url;
		mParam1 = t1;
		mParam2 = t2;
		mParam3 = "";
	}

	public void Setting(String url, String t1, String t2, String t3) {
		mUrl = url;
		mParam1 = t1;
		mParam2 = t2;
		mParam3 = t3;
	}

	public void run() {
		super.run();

		StringBuilder http = new StringBuilder();
		try {
			URL url = new URL(mUrl);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

			// 캐시 사용을 하지 않는다.
			urlConnection.setDefaultUseCaches(false);

			// 컨넥션으로부터 데이터를 읽을 수 있도록 true 지정한다.
			urlConnection.setDoInput(true);

			// 컨넥션으로 데이터를 쓸 수 있도록 true 지정한다. (서버에서 POST Data를 받는다.)
			urlConnection.setDoOutput(true);

			// POST방식을 사용한다.
			urlConnection.setRequestMethod("POST");

			//
			// 요청헤더. 웹서버에서의 디코딩을 위해 꼭 필요하다.
			urlConnection.setRequestProperty("content-type", "application/x-www-form-urlencoded;charset=UTF-8");

			//
			// 넘겨줄 값들을 적재한다.
			//
			StringBuffer paramValue = new StringBuffer();
			// The body is always Param1 to Param3 in this order, URL-encoded, followed by a trailing '&'.
			paramValue.append("Param1").append("=").append(URLEncoder.encode(mParam1, "UTF-8")).append("&").append("Param2").append("=").append(URLEncoder.encode(mParam2, "UTF-8")).append("&")
					.append("Param3").append("=").append(URLEncoder.encode(mParam3, "UTF-8")).append("&");

			// URLConnection의 아웃풋스트림에 "Param=Value&Param2=Value2"를 UTF-8 텍스트(String)로 작성한다.
			PrintWriter pw = new PrintWriter(new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8"));
			pw.write(paramValue.toString());
			pw.flush();
			// The output is closed before getInputStream, so the request is sent before the
			// response is read.
			pw.close();

			//
			// 리턴된 데이터를 읽는다. 문자로 받는다.
			//
			BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
			String line;
			// readLine strips line breaks, so the result is all lines joined with no separator.
			while ((line = br.readLine()) != null) {
				http.append(line);
			}
			br.close();
			mResult = http.toString();

			Bundle data = new Bundle();
			data.putString("Result", mResult);

			Message msg = handler.obtainMessage();
			msg.what = 1000;
			msg.setData(data);
			// Sent from this worker thread. The handler's looper decides where the result is
			// processed.
			handler.sendMessage(msg);
		} catch (MalformedURLException e) {
			Bundle data = new Bundle();
			data.putString("Result", e.getMessage());

			Message msg = handler.obtainMessage();
			msg.what = -1000;
			msg.setData(data);
			handler.sendMessage(msg);
		} catch (IOException ie) {
			Bundle data = new Bundle();
			data.putString("Result", ie.getMessage());

			Message msg = handler.obtainMessage();
			msg.what = -1000;
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}

	// 리턴되는 문자값은 스래드에서 받지 말고 따로 받는다.
	public String getResult() {
		// Null until a run succeeds, and it stays null after a failure.
		return mResult;
	}

}
