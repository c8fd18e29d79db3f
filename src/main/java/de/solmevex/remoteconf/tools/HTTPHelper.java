package de.solmevex.remoteconf.tools;

import de.solmevex.remoteconf.MyLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.EventListener;
import java.util.EventObject;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.BoundedInputStream;
import org.apache.http.HeaderElement;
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
import org.apache.http.util.EntityUtils;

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
				EntityUtils.consumeQuietly(httpEntity);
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
			ContentType contentType;
			try {
				contentType = ContentType.get(httpEntity);
			} catch (UnsupportedCharsetException | IllegalCharsetNameException e) {
				// A header charset that is malformed or unsupported is treated like a missing one.
				ExceptionHelper.ignore(e);
				HeaderElement[] elements = httpEntity.getContentType().getElements();
				contentType = elements.length > 0 ? ContentType.create(elements[0].getName()) : null;
			}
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
			byte[] data = IOUtils.toByteArray(new BoundedInputStream(istream, MAX_SIZE_BYTES + 1L));
			if (data.length > MAX_SIZE_BYTES) {
				throw new IOException("Content length exceeds limit (" + 
						ByteHelper.humanReadableByteCount(MAX_SIZE_BYTES, false) + ")");
			}
			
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

	/**
	 * Downloads one URI into a local file on a background thread (HTTP GET through
	 * {@link HTTPHelper#HTTP_CLIENT}) and reports progress to its listeners on the EDT. The result
	 * is checked against the expected size and SHA-256 checksum when these are set; a mismatch,
	 * an error or {@link #cancel()} ends in failed() and deletes the partial file.
	 */
	public static class FileDownloader {

		/**
		 * Receives the progress of a download; all methods are called on the EDT.
		 */
		public interface ProgressListener extends EventListener {

			/** The progress changed. */
			void update(ProgressEventObject e);

			/** The file is complete and passed the checks; progress is 100. */
			void succeeded(ProgressEventObject e);

			/** The download failed or was cancelled. */
			void failed(ProgressEventObject e);
		}

		/**
		 * Progress of a download in percent, 0 to 100. The source is the FileDownloader.
		 */
		public static class ProgressEventObject extends EventObject {

			private static final long serialVersionUID = 1L;

			private final int progress;

			ProgressEventObject(FileDownloader source, int progress) {
				super(source);
				this.progress = progress;
			}

			public int getProgress() {
				return progress;
			}
		}

		private static final int BUFFER_SIZE = 8192;

		private final URI uri;
		private final File target;
		private final OutputStream ostream;
		private final List<ProgressListener> listeners = new CopyOnWriteArrayList<>();

		private volatile Long expectedFileSize;
		private volatile byte[] sha256Checksum;

		private volatile boolean started = false;
		private volatile boolean done = false;
		private volatile boolean cancelled = false;
		private volatile HttpGet request;

		private FileDownloader(URI uri, File target, OutputStream ostream) {
			this.uri = uri;
			this.target = target;
			this.ostream = ostream;
		}

		/**
		 * Creates a downloader for uri and opens (creates or truncates) the target file.
		 *
		 * @throws FileNotFoundException if the target file cannot be opened for writing.
		 */
		public static FileDownloader create(URI uri, File target) throws FileNotFoundException {
			if (uri == null) {
				throw new NullPointerException("URI must not be null");
			}
			return new FileDownloader(uri, target, new FileOutputStream(target));
		}

		/**
		 * Expected size in bytes; null skips the size check.
		 */
		public void setExpectedFileSize(Long expectedFileSize) {
			this.expectedFileSize = expectedFileSize;
		}

		/**
		 * Expected SHA-256 hash of the file; null skips the checksum check.
		 */
		public void setSHA256Checksum(byte[] sha256Checksum) {
			this.sha256Checksum = sha256Checksum;
		}

		/**
		 * True once the download has succeeded or failed.
		 */
		public boolean isDone() {
			return done;
		}

		public void addProgressListener(ProgressListener listener) {
			listeners.add(listener);
		}

		/**
		 * Stops a running download, which then ends in failed(). No effect once it is done.
		 */
		public void cancel() {
			cancelled = true;
			HttpGet currentRequest = request;
			if (currentRequest != null) {
				// Unblocks a thread waiting for data.
				currentRequest.abort();
			}
		}

		/**
		 * Starts the download on a new thread and returns at once.
		 *
		 * @throws IllegalStateException if the download was already started.
		 */
		public void doDownload() {
			if (started) {
				throw new IllegalStateException("Download already started");
			}
			started = true;
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					download();
				}
			}, "FileDownloader");
			thread.setDaemon(true);
			thread.start();
		}

		private void download() {
			boolean succeeded = false;
			int progress = 0;
			try {
				MessageDigest digest = MessageDigest.getInstance("SHA-256");
				Long expectedSize = expectedFileSize;
				byte[] expectedChecksum = sha256Checksum;

				request = new HttpGet(uri);
				if (cancelled) {
					throw new IOException("Download cancelled");
				}
				HttpResponse response = HTTP_CLIENT.execute(request);
				HttpEntity httpEntity = response.getEntity();
				StatusLine statusLine = response.getStatusLine();
				if (httpEntity == null) {
					throw new IOException("HTTP response does not contain an entity");
				}
				if (statusLine == null || statusLine.getStatusCode() != HttpStatus.SC_OK) {
					EntityUtils.consumeQuietly(httpEntity);
					throw new IOException("Unexpected HTTP status " + statusLine);
				}

				// Progress refers to the expected size, else to the announced length (-1 if
				// unknown, then progress stays 0 until the end).
				long total = expectedSize != null ? expectedSize : httpEntity.getContentLength();
				if (expectedSize != null && httpEntity.getContentLength() >= 0
						&& httpEntity.getContentLength() != expectedSize) {
					EntityUtils.consumeQuietly(httpEntity);
					throw new IOException("Content length " + httpEntity.getContentLength()
							+ " differs from expected size " + expectedSize);
				}

				long count = 0;
				InputStream istream = httpEntity.getContent();
				try {
					byte[] buffer = new byte[BUFFER_SIZE];
					int n;
					while ((n = istream.read(buffer)) != -1) {
						if (cancelled) {
							throw new IOException("Download cancelled");
						}
						ostream.write(buffer, 0, n);
						digest.update(buffer, 0, n);
						count += n;
						if (expectedSize != null && count > expectedSize) {
							throw new IOException("Download exceeds expected size " + expectedSize);
						}
						if (total > 0) {
							int newProgress = (int) Math.min(99, count * 100 / total);
							if (newProgress != progress) {
								progress = newProgress;
								fire(EventType.UPDATE, progress);
							}
						}
					}
				} finally {
					IOUtils.closeQuietly(istream);
				}
				ostream.close();

				if (cancelled) {
					throw new IOException("Download cancelled");
				}
				if (expectedSize != null && count != expectedSize) {
					throw new IOException("Downloaded " + count + " bytes, expected " + expectedSize);
				}
				if (expectedChecksum != null && !MessageDigest.isEqual(expectedChecksum, digest.digest())) {
					throw new IOException("SHA-256 checksum mismatch");
				}
				succeeded = true;
			} catch (IOException | NoSuchAlgorithmException | RuntimeException e) {
				// A cancel shows up here as an aborted request or as the explicit exception.
				if (!cancelled) {
					MyLogger.getInstance().logException(e);
				}
			} finally {
				request = null;
				IOUtils.closeQuietly(ostream);
				if (!succeeded) {
					// A partial or wrong file must not be mistaken for the update.
					target.delete();
				}
				done = true;
			}
			if (succeeded) {
				fire(EventType.SUCCEEDED, 100);
			} else {
				fire(EventType.FAILED, progress);
			}
		}

		private enum EventType {
			UPDATE, SUCCEEDED, FAILED
		}

		private void fire(final EventType type, int progress) {
			final ProgressEventObject event = new ProgressEventObject(this, progress);
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					for (ProgressListener listener : listeners) {
						switch (type) {
						case UPDATE:
							listener.update(event);
							break;
						case SUCCEEDED:
							listener.succeeded(event);
							break;
						case FAILED:
							listener.failed(event);
							break;
						}
					}
				}
			});
		}
	}

}
