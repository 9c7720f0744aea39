/* Replacement for the hidden platform class com.android.internal.http.multipart.FilePart (see Part.java). */
package com.android.internal.http.multipart;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

public class FilePart extends Part {
	private final String fileName;
	private final File file;

	public FilePart(String name, String fileName, File file) throws FileNotFoundException {
		super(name);
		if (!file.isFile()) {
			throw new FileNotFoundException(file.getPath());
		}
		this.fileName = fileName;
		this.file = file;
	}

	@Override
	void addTo(MultipartEntityBuilder builder) {
		builder.addBinaryBody(name, file, ContentType.APPLICATION_OCTET_STREAM, fileName);
	}
}
