package com.cynomex.radio;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Predicate;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Reads an Icecast/Shoutcast stream with OkHttp for ExoPlayer. When the server interleaves Icy
 * metadata (the "icy-metaint" response header), every metaint bytes of audio are followed by one
 * length byte (times 16) and that many bytes of metadata. The blocks are taken out of the audio
 * handed on, and each StreamTitle in them goes to the PlayerCallback.
 */
public class MyOkHttpDataSource implements DataSource {

	private final OkHttpClient client;
	private final String userAgent;
	private final Predicate<String> contentTypePredicate;
	private final CacheControl cacheControl;
	private final Map<String, String> requestProperties = new HashMap<String, String>();
	private PlayerCallback playerCallback;

	private Uri uri;
	private Response response;
	private InputStream stream;
	/** Audio bytes between two metadata blocks; 0 when the stream carries none. */
	private int metaInt;
	/** Audio bytes left before the next metadata block. */
	private int bytesUntilMeta;

	/**
	 * The transfer listener is not told anything: nothing in the app listens to transfers.
	 */
	public MyOkHttpDataSource(OkHttpClient client, String userAgent, Predicate<String> contentTypePredicate,
			TransferListener<? super MyOkHttpDataSource> listener, CacheControl cacheControl) {
		this.client = client;
		this.userAgent = userAgent;
		this.contentTypePredicate = contentTypePredicate;
		this.cacheControl = cacheControl;
	}

	/** Sent with every request that open makes, e.g. Icy-MetaData: 1. */
	public void setRequestProperty(String name, String value) {
		requestProperties.put(name, value);
	}

	public void setPlayerCallback(PlayerCallback callback) {
		this.playerCallback = callback;
	}

	@Override
	public long open(DataSpec dataSpec) throws IOException {
		uri = dataSpec.uri;
		Request.Builder builder = new Request.Builder().url(uri.toString());
		for (Map.Entry<String, String> property : requestProperties.entrySet()) {
			builder.header(property.getKey(), property.getValue());
		}
		builder.header("User-Agent", userAgent);
		if (cacheControl != null)
			builder.cacheControl(cacheControl);

		response = client.newCall(builder.build()).execute();
		if (!response.isSuccessful()) {
			int code = response.code();
			close();
			throw new IOException("Response code: " + code);
		}
		String contentType = response.header("Content-Type");
		if (contentTypePredicate != null && !contentTypePredicate.evaluate(contentType)) {
			close();
			throw new IOException("Invalid content type: " + contentType);
		}

		metaInt = 0;
		String metaIntHeader = response.header("icy-metaint");
		if (metaIntHeader != null) {
			try {
				metaInt = Integer.parseInt(metaIntHeader.trim());
			} catch (NumberFormatException e) {
				metaInt = 0;
			}
		}
		bytesUntilMeta = metaInt;
		stream = response.body().byteStream();

		// With metadata in the body its length is not the audio's length.
		long length = response.body().contentLength();
		return (metaInt > 0 || length < 0) ? C.LENGTH_UNSET : length;
	}

	@Override
	public int read(byte[] buffer, int offset, int readLength) throws IOException {
		if (readLength == 0)
			return 0;
		if (metaInt > 0 && bytesUntilMeta == 0) {
			if (!readMetadata())
				return C.RESULT_END_OF_INPUT;
			bytesUntilMeta = metaInt;
		}
		int count = stream.read(buffer, offset, metaInt > 0 ? Math.min(readLength, bytesUntilMeta) : readLength);
		if (count == -1)
			return C.RESULT_END_OF_INPUT;
		if (metaInt > 0)
			bytesUntilMeta -= count;
		return count;
	}

	/**
	 * Reads one metadata block and reports its StreamTitle. Returns false at the end of the stream.
	 */
	private boolean readMetadata() throws IOException {
		int length = stream.read();
		if (length == -1)
			return false;
		length *= 16;
		byte[] block = new byte[length];
		int done = 0;
		while (done < length) {
			int count = stream.read(block, done, length - done);
			if (count == -1)
				return false;
			done += count;
		}
		if (length > 0) {
			String title = parseStreamTitle(new String(block, "UTF-8"));
			if (title != null && playerCallback != null)
				playerCallback.playerMetadata("StreamTitle", title);
		}
		return true;
	}

	/**
	 * The value of StreamTitle='...'; in a block such as "StreamTitle='Artist - Song';StreamUrl='';"
	 * padded with zero bytes, or null if the block has none. The value may hold quotes itself, so
	 * it ends at the first "';".
	 */
	private static String parseStreamTitle(String metadata) {
		String key = "StreamTitle='";
		int start = metadata.indexOf(key);
		if (start == -1)
			return null;
		start += key.length();
		int end = metadata.indexOf("';", start);
		if (end == -1)
			end = metadata.lastIndexOf('\'');
		if (end < start)
			return null;
		return metadata.substring(start, end);
	}

	@Override
	public Uri getUri() {
		return uri;
	}

	/**
	 * Closing the response also closes the stream, so a read blocked on another thread ends with
	 * an IOException.
	 */
	@Override
	public void close() throws IOException {
		if (response != null) {
			response.close();
			response = null;
		}
	}
}
