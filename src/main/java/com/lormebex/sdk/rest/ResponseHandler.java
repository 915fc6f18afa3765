/*
 * Base for response parsers: subclasses turn an entity into a result object and may record the raw
 * text in body for getBody(). GzipEntity decompresses gzip-encoded entities while they are read.
 */
package com.lormebex.sdk.rest;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * Parses the entity of a http response.
 *
 */
public abstract class ResponseHandler {

	public static final String GZIP_ENCODING = "gzip";
	protected String body;

	public abstract Object parse(HttpEntity httpEntity);

	public String getBody() {
		return body;
	}

	public static class GzipEntity extends HttpEntityWrapper {

		public GzipEntity(final HttpEntity wrapped) {
			super(wrapped);
		}

		@Override
		public InputStream getContent() throws IOException {
			// Decompression happens lazily as the returned stream is read; nothing is buffered
			// here.
			return new GZIPInputStream(wrappedEntity.getContent());
		}

		@Override
		public long getContentLength() {
			// -1 marks the length as unknown, since the decompressed size differs from the
			// transmitted one.
			return -1;
		}
	}

}
