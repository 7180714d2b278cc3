// Stand-in for the app's API server: a small working server on this machine, seeded from a JSON
// file, that keeps what it is sent. Run alone: java ... com.dormevio.zhiyue.stub.ApiServer PORT SEED
package com.dormevio.zhiyue.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ApiServer implements HttpHandler {

	final ObjectMapper mapper = new ObjectMapper();
	final HttpServer server;
	final ObjectNode seed;
	final int pageSize;
	final Map<String, ArrayNode> messages = new HashMap<String, ArrayNode>();
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	long lastId;

	/**
	 * The seed: {"pageSize": N, "users": {U: {"tasks": [task...], "messages": {T: [{message, dir}...]},
	 * "liked": [item...]}}, "userFeed": [item...], "clips": {C: [item...]}}; feeds newest first.
	 */
	public ApiServer(int port, File seedFile) throws IOException {
		seed = (ObjectNode) mapper.readTree(seedFile);
		pageSize = seed.path("pageSize").asInt(10);
		Iterator<Map.Entry<String, JsonNode>> users = seed.path("users").fields();
		while (users.hasNext()) {
			Map.Entry<String, JsonNode> user = users.next();
			Iterator<Map.Entry<String, JsonNode>> tasks = user.getValue().path("messages").fields();
			while (tasks.hasNext()) {
				Map.Entry<String, JsonNode> task = tasks.next();
				for (JsonNode message : task.getValue()) {
					store(user.getKey(), task.getKey(), message.path("message").asText(), 0,
							message.path("dir").asInt(), 0);
				}
			}
		}
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		new ApiServer(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("API server stand-in on http://localhost:" + args[0] + "/");
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				String[] kv = pair.split("=", 2);
				q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		}
		String path = exchange.getRequestURI().getPath();
		byte[] body = exchange.getRequestBody().readAllBytes();
		String user = q.get("user");
		String task = q.get("task");
		JsonNode answer;
		switch (exchange.getRequestMethod() + " " + path) {
		case "GET /chatting/tasks":
			answer = seed.path("users").path(user).path("tasks");
			break;
		case "GET /chatting/messages":
			answer = messagesAfter(user, task, q.get("next"), Integer.parseInt(q.get("size")));
			break;
		case "POST /chatting/messages":
			int type = Integer.parseInt(q.get("type"));
			String message = new String(body, StandardCharsets.UTF_8);
			if (type != 0) {
				String name = "f" + (lastId + 1);
				files.put(name, body);
				message = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/" + name;
			}
			answer = store(user, task, message, type, 0, Integer.parseInt(q.get("second")));
			break;
		case "POST /chatting/reply":
			String text = new String(body, StandardCharsets.UTF_8);
			answer = store(user, task, text, 0, 1, 0);
			for (JsonNode t : seed.path("users").path(user).path("tasks")) {
				if (t.path("taskId").asText().equals(task)) {
					((ObjectNode) t).put("modified", true).put("message", text).put("updateTime",
							System.currentTimeMillis());
				}
			}
			break;
		case "GET /feed/user":
			answer = page(seed.path("userFeed"), q.get("next"));
			break;
		case "GET /feed/liked":
			answer = page(seed.path("users").path(user).path("liked"), q.get("next"));
			break;
		case "GET /feed/clip":
			JsonNode clip = seed.path("clips").get(q.get("clip"));
			answer = clip == null ? NullNode.instance : page(clip, q.get("next"));
			break;
		default:
			byte[] file = path.startsWith("/files/") ? files.get(path.substring(7)) : null;
			send(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file);
			return;
		}
		send(exchange, answer.isMissingNode() ? 404 : 200, mapper.writeValueAsBytes(answer));
	}

	private void send(HttpExchange exchange, int status, byte[] data) throws IOException {
		exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(data);
		}
	}

	private ObjectNode store(String user, String task, String message, int type, int dir, int second) {
		ObjectNode stored = mapper.createObjectNode().put("id", ++lastId).put("message", message)
				.put("type", type).put("postTime", System.currentTimeMillis()).put("dir", dir)
				.put("second", second).put("taskId", task);
		messages.computeIfAbsent(user + "/" + task, k -> mapper.createArrayNode()).add(stored);
		return stored;
	}

	/**
	 * The task's messages with an id above next, oldest first, at most size; next is the id of
	 * the last one returned, or the given one when none.
	 */
	private ObjectNode messagesAfter(String user, String task, String next, int size) {
		long after = next == null ? 0 : Long.parseLong(next);
		ArrayNode list = mapper.createArrayNode();
		for (JsonNode message : messages.getOrDefault(user + "/" + task, mapper.createArrayNode())) {
			if (message.path("id").asLong() > after && list.size() < size) {
				list.add(message);
				after = message.path("id").asLong();
			}
		}
		ObjectNode answer = mapper.createObjectNode();
		answer.set("messages", list);
		return answer.put("next", next == null && list.size() == 0 ? null : String.valueOf(after));
	}

	/**
	 * A page of a feed kept newest first: the items after the one with id next, or the newest.
	 */
	private ObjectNode page(JsonNode items, String next) {
		ArrayNode list = mapper.createArrayNode();
		boolean older = next == null;
		String last = next;
		for (JsonNode item : items) {
			if (older && list.size() < pageSize) {
				list.add(item);
				last = item.path("id").asText();
			}
			older = older || item.path("id").asText().equals(next);
		}
		ObjectNode answer = mapper.createObjectNode();
		answer.set("items", list);
		return answer.put("next", last);
	}
}
