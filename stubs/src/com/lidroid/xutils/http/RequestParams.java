// Replacement for the unavailable xUtils 2 library (com.lidroid.xutils): only what the app calls.
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;

import org.apache.http.HttpEntity;

public class RequestParams {
	final LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();
	final StringBuilder query = new StringBuilder();
	final StringBuilder form = new StringBuilder();
	HttpEntity bodyEntity;

	public void addHeader(String name, String value) {
		// A repeated name replaces the earlier value in this stub, whereas xUtils' addHeader keeps
		// both headers and only setHeader replaces one.
		headers.put(name, value);
	}

	public void addQueryStringParameter(String name, String value) {
		add(query, name, value);
	}

	public void addBodyParameter(String name, String value) {
		add(form, name, value);
	}

	public void setBodyEntity(HttpEntity bodyEntity) {
		this.bodyEntity = bodyEntity;
	}

	private static void add(StringBuilder sb, String name, String value) {
		try {
			sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(name, "UTF-8")).append('=')
					.append(URLEncoder.encode(value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
