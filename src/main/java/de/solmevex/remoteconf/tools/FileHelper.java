package de.solmevex.remoteconf.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public final class FileHelper {
	
	/**
	 * Returns the content of the given file as a byte array, if the files length in bytes does not
	 * exceed a given maximum size. The limit helps to prevent read operations on excessively large
	 * files.
	 * @param file File to read
	 * @param maxSize Maximum allowed file size in bytes
	 * @return Content of the file
	 * @throws IOException thrown if file size exceeds the limit or file cannot be read 
	 */
	public static byte[] readWithLimit(File file, long maxSize) throws IOException {
		InputStream istream = null;
		
		// The size is checked before opening. File.length() is 0 for a missing file, so that case
		// fails only when the FileInputStream is opened.
		if (file.length() > maxSize) {
			String fileName = file.getName();
			throw new IOException(fileName + " exeeds maximum allowed size of " + 
					ByteHelper.humanReadableByteCount(maxSize, false));
		}
		
		byte[] data;
		try {
			istream = new FileInputStream(file);
			data = IOUtils.toByteArray(istream);
		} finally {
			// The stream is closed even when reading fails; the IOException still propagates.
			IOUtils.closeQuietly(istream);
		}
		
		return data;
	}

}
