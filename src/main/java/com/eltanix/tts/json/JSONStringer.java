package com.eltanix.tts.json;

import org.json.JSONWriter;

import java.io.StringWriter;

/**
 * A JSONStringer instance provides a <code>toString</code> method for
 * convenience. The stringer instance is useful for building up JSON documents
 * from structured data.
 * 
 */
public class JSONStringer extends JSONWriter {
	/**
	 * Make a fresh JSONStringer. It can be used to build one JSON text.
	 */
	public JSONStringer() {
		// The StringWriter keeps the text in memory so toString can hand it back once the document
		// is complete.
		super(new StringWriter());
	}

	/**
	 * Return the JSON text. This method is used to obtain the product of the
	 * JSONStringer instance. It will return <code>null</code> if there was a
	 * problem in the construction of the JSON text (such as the calls to
	 * <code>array</code> were not properly balanced with calls to
	 * <code>endArray</code>).
	 * 
	 * @return The JSON text.
	 */
	@Override
	public String toString() {
		return this.mode == 'd' ? this.writer.toString() : null;
	}
}
