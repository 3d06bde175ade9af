/*
 * Parses a reply once and reads code, message and data with fallbacks, so an empty or broken reply
 * gives code "" and an empty data object instead of an exception.
 */
package main.kuaipipi.http;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import main.kuaipipi.util.GsonParseUtil;

/**
 * A server reply: {"code":…, "message":…, "data":{…}}.
 */
public class HttpResponseResult {

	private JsonObject json;

	public HttpResponseResult(String reply) {
		json = new GsonParseUtil(reply).getJsonObject();
	}

	public boolean isResultOk() {
		// A numeric 200 also passes, since it is read back as the text "200"; a missing code gives
		// "" and fails.
		return getCode().equals("200");
	}

	public String getCode() {
		return text("code");
	}

	public String getMessage() {
		return text("message");
	}

	public JsonObject getDataAsJsonObject() {
		JsonElement data = json.get("data");
		return data != null && data.isJsonObject() ? data.getAsJsonObject() : new JsonObject();
	}

	private String text(String key) {
		JsonElement e = json.get(key);
		return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
	}
}
