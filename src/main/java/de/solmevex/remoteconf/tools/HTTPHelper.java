package de.solmevex.remoteconf.tools;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.HttpClientBuilder;

public final class HTTPHelper {
	
	/**
	 * Size limit in bytes to read from internet source, as downloading excessively sized pages
	 * can cause out-of-memory cases 
	 */
	private static final int MAX_SIZE_BYTES = 1024 * 1024 * 10; // 10 MB
	
	/**
	 * Regular expression for HTML charset specifications
	 */
	private static final String CHARSET_REGEX = 
			"<meta[^>]*charset=\"?([a-z][_\\-0-9a-z]*)\"?[^>]*>";
	
	/**
	 * Pattern used as a cache for {@link #CHARSET_REGEX}
	 */
	private static final Pattern CHARSET_PATTERN = 
			Pattern.compile(CHARSET_REGEX, Pattern.CASE_INSENSITIVE);
	
	/**
	 * Timeout for HTTP connections in milliseconds
	 */
	private static final int HTTP_CONNECT_TIMEOUT = 4 * 1000;
	
	/**
	 * Timeout for HTTP data transfer in milliseconds
	 */
	private static final int HTTP_SO_TIMEOUT = 10 * 1000;
	
	/**
	 * Caches an HttpClient instance for reuse.
	 */
	private static final HttpClient HTTP_CLIENT = HttpClientBuilder.create()
			.setDefaultRequestConfig(
					RequestConfig.custom()
					.setConnectTimeout(HTTP_CONNECT_TIMEOUT)
					.setSocketTimeout(HTTP_SO_TIMEOUT)
					.build())
			.build();
	
	/**
	 * Returns only the page text and drops the MIME type.
	 */
	public static String page2String(URI uri) throws IOException {
		return page2StringMime(uri).getData();
	}
	
	/**
	 * Reads the HTTP page corresponding to the given URI. Will yield an IOException in the following
	 * cases: The page cannot be accessed, does not offer a "text/*" or "application/xml"
	 * mime-type or is larger than the size limit defined by {@link #MAX_SIZE_BYTES}.<br>
	 * The charset used is determined based on the HTTP header or an embedded HTML header. If none
	 * helps, ISO-8859-1 is used as a default.
	 * @param uri URI of page
	 * @return Page as String together with its mime-type
	 */
	public static DataAndMimeType page2StringMime(URI uri) throws IOException {
		InputStream istream = null;
		
		String mimeType;
		String pageString;
		
		try {
			
			// send access request
			HttpGet httpGet = new HttpGet(uri);
			// Blocks for at most the connect and socket timeouts: 4 s to connect and 10 s of read
			// inactivity.
			HttpResponse response = HTTP_CLIENT.execute(httpGet);
			
			// get metadata
			HttpEntity httpEntity = response.getEntity();
			StatusLine statusLine = response.getStatusLine();
			
			// check metadata
			if (httpEntity == null) {
				throw new IOException("HTTP response does not contain an entity");
			}
			if (statusLine == null) {
				throw new IOException("HTTP response does not contain a status line");
			}
			int statusCode = statusLine.getStatusCode();
			// Only status 200 is accepted.
			if (statusCode != HttpStatus.SC_OK) {
				throw new IOException("Unexpected HTTP status code " + statusCode);
			}
			
			// get data
			istream = httpEntity.getContent();
			
			// make sure size does not exceed a certain limit
			long contentLength = httpEntity.getContentLength();
			if (contentLength > MAX_SIZE_BYTES) {
				throw new IOException("Content length exceeds limit (" + 
						ByteHelper.humanReadableByteCount(MAX_SIZE_BYTES, false) + ")");
			}
			
			// check mime-type
			ContentType contentType = ContentType.get(httpEntity);
			if (contentType == null) {
				throw new IOException("Could not determine content type");
			}
			mimeType = contentType.getMimeType();
			if (mimeType == null || (!mimeType.startsWith("text/") && 
					!mimeType.equals("application/xml"))) {
				throw new IOException("Unexpected MIME type " + mimeType);
			}
			
			// get charset
			Charset charset = null;
			// A header charset that is unparsable or unsupported is treated like a missing one.
			try {
				charset = contentType.getCharset();		// may return null
			} catch (ParseException e) {
				ExceptionHelper.ignore(e);
			} catch (UnsupportedCharsetException e) {
				ExceptionHelper.ignore(e);
			}

			// suck stream into memory
			byte[] data = IOUtils.toByteArray(istream);
			
			// if no charset was stated in header, read it from content or use a default
			if (charset == null) {
				
				// Decoding as ASCII suffices to find the meta tag, since its text is ASCII.
				// Non-ASCII bytes become replacement characters and do not affect the match.
				String pageAscii = new String(data, StandardCharsets.US_ASCII);
				
				// check if charset is stated in embedded meta element
				Matcher matcher = CHARSET_PATTERN.matcher(pageAscii);
				// Only the first matching meta element is used.
				if (matcher.find()) {
					String charsetString = matcher.group(1);
					try {
						charset = Charset.forName(charsetString);
					} catch (IllegalCharsetNameException e) {
						ExceptionHelper.ignore(e);
					} catch (UnsupportedCharsetException e) {
						ExceptionHelper.ignore(e);
					}
				}
			}
			// ISO-8859-1 maps every byte to one character, so decoding cannot fail.
			charset = charset != null ? charset : StandardCharsets.ISO_8859_1;	// if all else fails
			
			// get page string from bytes with charset
			pageString = new String(data, charset);
		} finally {
			// Closes the stream on every path, including the early IOExceptions.
			IOUtils.closeQuietly(istream);
		}
		
		return new DataAndMimeType(pageString, mimeType);
	}

}
