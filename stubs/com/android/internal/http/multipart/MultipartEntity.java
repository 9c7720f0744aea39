/*
 * Replacement for the hidden platform class com.android.internal.http.multipart.MultipartEntity (see Part.java):
 * the multipart/form-data entity of the given parts, encoded by httpmime.
 */
package com.android.internal.http.multipart;

import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.mime.MultipartEntityBuilder;

public class MultipartEntity extends HttpEntityWrapper {
	public MultipartEntity(Part[] parts) {
		super(build(parts));
	}

	private static org.apache.http.HttpEntity build(Part[] parts) {
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		for (Part part : parts) {
			part.addTo(builder);
		}
		return builder.build();
	}
}
