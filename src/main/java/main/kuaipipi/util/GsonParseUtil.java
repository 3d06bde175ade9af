/*
 * Parses the text once in the constructor; getJsonObject and getJsonArray then read the result as
 * whichever kind the caller expects.
 */
package main.kuaipipi.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Parses a JSON text. A text that is null, empty or of another kind gives an empty object or array.
 */
public class GsonParseUtil {

	private JsonElement element;

	public GsonParseUtil(String text) {
		try {
			element = JsonParser.parseString(text);
		} catch (RuntimeException e) {
			element = null;
		}
	}

	public JsonObject getJsonObject() {
		// A parsed object is the same instance on every call; the fallback is a new empty object
		// each time, so changes to it are not kept.
		return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
	}

	public JsonArray getJsonArray() {
		return element != null && element.isJsonArray() ? element.getAsJsonArray() : new JsonArray();
	}
}
