/*
 * Replacement for the hidden platform class com.android.internal.http.multipart.Part (not in any served
 * artifact): one part of a multipart/form-data body. The encoding itself is handed on to
 * org.apache.httpcomponents:httpmime.
 */
package com.android.internal.http.multipart;

import org.apache.http.entity.mime.MultipartEntityBuilder;

public abstract class Part {
	protected final String name;

	protected Part(String name) {
		this.name = name;
	}

	abstract void addTo(MultipartEntityBuilder builder);
}
