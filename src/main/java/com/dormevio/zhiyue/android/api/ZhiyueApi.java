/*
 * Sends HTTP requests to the API server and turns each JSON answer into the requested type. Each
 * public call builds its URL with url, which appends only non-null query values. It then goes
 * through request, which checks for a connected network, sends the optional body, rejects non-2xx
 * statuses and parses the bytes with the shared MAPPER. Failures surface as
 * NetworkUnusableException, HttpException, DataParserException or IOException.
 */
package com.dormevio.zhiyue.android.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.MpMessageBvo;
import com.dormevio.zhiyue.android.api.model.meta.MpMessageListBvo;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTask;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpException;

/**
 * The client of the API server at the api_url setting. Every call answers the parsed JSON body.
 */
public class ZhiyueApi {

	/**
	 * The managers share this mapper to save and read their JSON files; properties the classes
	 * lack are skipped instead of failing the parse.
	 */
	public static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	final Context context;
	final String baseUrl;

	public ZhiyueApi(Context context) {
		this.context = context;
		this.baseUrl = context.getString(R.string.api_url);
	}

	public List<ChattingTask> queryChattingTasks(String userId)
			throws NetworkUnusableException, HttpException, DataParserException, IOException {
		return request("GET", url("chatting/tasks", "user", userId), null,
				new TypeReference<List<ChattingTask>>() {
				});
	}

	public MpMessageListBvo queryMessages(String userId, String taskId, String next, int size)
			throws NetworkUnusableException, HttpException, DataParserException, IOException {
		return request("GET", url("chatting/messages", "user", userId, "task", taskId, "next", next,
				"size", String.valueOf(size)), null, new TypeReference<MpMessageListBvo>() {
				});
	}

	/**
	 * body is the text for type 0, else the file's bytes.
	 */
	public MpMessageBvo postMessage(String userId, String taskId, int type, int second, byte[] body)
			throws NetworkUnusableException, HttpException, DataParserException, IOException {
		return request("POST", url("chatting/messages", "user", userId, "task", taskId, "type",
				String.valueOf(type), "second", String.valueOf(second)), body,
				new TypeReference<MpMessageBvo>() {
				});
	}

	/**
	 * params are name, value pairs; a null value is left out. A null next asks for the newest
	 * page. The server answers null for a feed it does not have.
	 */
	public CardLink queryCardLink(String path, String next, String... params)
			throws NetworkUnusableException, HttpException, DataParserException, IOException {
		// The array grows by two so next rides along as one more pair; a null next is then left
		// out of the URL, which asks for the newest page.
		String[] query = Arrays.copyOf(params, params.length + 2);
		query[params.length] = "next";
		query[params.length + 1] = next;
		return request("GET", url(path, query), null, new TypeReference<CardLink>() {
		});
	}

	private String url(String path, String... params) throws IOException {
		StringBuilder url = new StringBuilder(baseUrl).append(path);
		char separator = '?';
		// params is read in name, value pairs, so an odd length throws at params[i + 1]. For user
		// u1, next null and size 20 the result is baseUrl + path + ?user=u1&size=20. The separator
		// turns to & only after a pair has been written.
		for (int i = 0; i < params.length; i += 2) {
			if (params[i + 1] != null) {
				url.append(separator).append(params[i]).append('=')
						.append(URLEncoder.encode(params[i + 1], "UTF-8"));
				separator = '&';
			}
		}
		return url.toString();
	}

	private <T> T request(String method, String url, byte[] body, TypeReference<T> type)
			throws NetworkUnusableException, HttpException, DataParserException, IOException {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// Checked before any connection is opened, so with no network nothing is sent.
		if (network == null || !network.isConnected()) {
			throw new NetworkUnusableException("no connected network", null);
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod(method);
			if (body != null) {
				// The body must be written before getResponseCode, which completes the request.
				conn.setDoOutput(true);
				try (OutputStream out = conn.getOutputStream()) {
					out.write(body);
				}
			}
			int status = conn.getResponseCode();
			// Any 2xx status passes; a 404 gives 404 / 100 = 4 and throws.
			if (status / 100 != 2) {
				throw new HttpException("HTTP " + status + " for " + method + " " + url);
			}
			byte[] data;
			try (InputStream in = conn.getInputStream()) {
				data = in.readAllBytes();
			}
			try {
				// A JSON null body yields null, which callers such as ClipManager treat as no
				// data.
				return MAPPER.readValue(data, type);
			} catch (JsonProcessingException e) {
				throw new DataParserException("bad answer for " + url, e);
			}
		} finally {
			// Runs on every path, the thrown ones included, so the connection is always released.
			conn.disconnect();
		}
	}
}
