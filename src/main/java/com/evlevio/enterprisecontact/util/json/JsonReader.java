package com.evlevio.enterprisecontact.util.json;

import java.io.IOException;
import java.io.Reader;

import android.util.JsonToken;

/**
 * Streaming JSON reader for the server's replies. The parsers read every value with
 * nextString(): numbers and booleans come back as their text, a JSON null as null.
 */
public class JsonReader {
	private final android.util.JsonReader in;

	public JsonReader(Reader reader) {
		in = new android.util.JsonReader(reader);
		in.setLenient(true);
	}

	public void beginArray() throws IOException {
		in.beginArray();
	}

	public void endArray() throws IOException {
		in.endArray();
	}

	public void beginObject() throws IOException {
		in.beginObject();
	}

	public void endObject() throws IOException {
		in.endObject();
	}

	public boolean hasNext() throws IOException {
		return in.hasNext();
	}

	public String nextName() throws IOException {
		return in.nextName();
	}

	public String nextString() throws IOException {
		JsonToken token = in.peek();
		if (token == JsonToken.NULL) {
			in.nextNull();
			return null;
		}
		if (token == JsonToken.BOOLEAN) {
			return String.valueOf(in.nextBoolean());
		}
		return in.nextString();
	}

	public void skipValue() throws IOException {
		in.skipValue();
	}
}
