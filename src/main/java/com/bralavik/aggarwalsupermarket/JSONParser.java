/*
 * Encodes the pairs as a form query, sends it in the body for POST or after "?" in the URL for any
 * other method, reads the whole reply as UTF-8 text and parses it as one JSON object.
 */
package com.bralavik.aggarwalsupermarket;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Sends the pairs to the store's server and parses its reply. Returns null when no usable reply
 * came; the callers catch the NullPointerException that follows.
 */
public class JSONParser {

	public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
		try {
			StringBuilder query = new StringBuilder();
			for (NameValuePair pair : params) {
				if (query.length() > 0)
					query.append('&');
				// Names and values are UTF-8 form-encoded, a null value is sent as empty, e.g.
				// name "a b" becomes "name=a+b".
				query.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
			HttpURLConnection connection;
			// The method is compared exactly, so "post" takes the GET path.
			if (method.equals("POST")) {
				connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(query.toString().getBytes("UTF-8"));
				out.close();
			} else {
				connection = (HttpURLConnection) new URL(url + "?" + query).openConnection();
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			StringBuilder json = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				// Line breaks are restored between lines; they do not change the parsed JSON.
				json.append(line).append('\n');
			}
			reader.close();
			return new JSONObject(json.toString());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
