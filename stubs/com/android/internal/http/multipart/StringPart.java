/* Replacement for the hidden platform class com.android.internal.http.multipart.StringPart (see Part.java). */
package com.android.internal.http.multipart;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

public class StringPart extends Part {
	private final String value;

	public StringPart(String name, String value) {
		super(name);
		this.value = value;
	}

	@Override
	void addTo(MultipartEntityBuilder builder) {
		builder.addTextBody(name, value, ContentType.create("text/plain", "US-ASCII"));
	}
}
