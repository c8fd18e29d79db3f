package de.solmevex.remoteconf;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * One record per line: timestamp, level, source (class and method, or the logger name) and
 * message, e.g. "2024-05-02 14:03:11.250 INFO de.solmevex.remoteconf.MyLogger doLog: text". A
 * thrown exception follows on the next lines with its stack trace.
 */
public class MyLogFormatter extends Formatter {

	public static final String LINE_SEPARATOR = System.lineSeparator();

	private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";

	@Override
	public String format(LogRecord record) {
		StringBuilder sb = new StringBuilder();
		// SimpleDateFormat is not thread safe, so each record gets its own.
		sb.append(new SimpleDateFormat(DATE_PATTERN).format(new Date(record.getMillis())));
		sb.append(' ');
		sb.append(record.getLevel().getName());
		sb.append(' ');
		if (record.getSourceClassName() != null) {
			sb.append(record.getSourceClassName());
			if (record.getSourceMethodName() != null) {
				sb.append(' ');
				sb.append(record.getSourceMethodName());
			}
		} else {
			sb.append(record.getLoggerName());
		}
		sb.append(": ");
		sb.append(formatMessage(record));
		sb.append(LINE_SEPARATOR);
		if (record.getThrown() != null) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			record.getThrown().printStackTrace(pw);
			pw.close();
			sb.append(sw.toString());
		}
		return sb.toString();
	}
}
