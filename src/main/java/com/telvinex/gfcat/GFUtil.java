package com.telvinex.gfcat;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class GFUtil {
	/**
	 * The JSON object of the last answer. The handler reads it when its message says kind 1.
	 */
	public static JSONObject retTemp = null;

	/**
	 * Posts content (form-encoded) to url off the main thread, then sends handler a message whose
	 * data holds caseType and kind: 1 when the answer was read into retTemp, 2 with "Message"
	 * when the request or the parse failed.
	 */
	public static void makeRequestToServer(final Handler handler, final String url, final String content, final int caseType) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				Bundle data = new Bundle();
				data.putInt("caseType", caseType);
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15 * 1000);
					conn.setReadTimeout(10 * 1000);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = conn.getOutputStream();
					out.write(content.getBytes("UTF-8"));
					out.close();
					BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
					StringBuilder answer = new StringBuilder();
					String line;
					while ((line = reader.readLine()) != null) {
						answer.append(line);
					}
					reader.close();
					retTemp = new JSONObject(answer.toString());
					data.putInt("kind", 1);
				} catch (Exception e) {
					data.putInt("kind", 2);
					data.putString("Message", e.toString());
				} finally {
					if (conn != null) conn.disconnect();
				}
				Message msg = handler.obtainMessage();
				msg.setData(data);
				handler.sendMessage(msg);
				return null;
			}
		}.execute();
	}
}
