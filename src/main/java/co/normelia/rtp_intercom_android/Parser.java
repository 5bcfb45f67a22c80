/*
 * Reads tokens from a character stream through a two-char PushbackReader: literal strings,
 * unsigned ints, strings ending in a terminator and fixed-length strings. match() looks ahead and
 * leaves the stream as it was on a mismatch, while the expect methods consume and throw. Between
 * startTracking() and endTracking(), each consumed char is appended to a builder, and chars that
 * are pushed back are removed again with untrackBy(), so the tracked text equals what was
 * consumed. The sb builder is shared scratch space for the readString methods.
 */
package co.normelia.rtp_intercom_android;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackReader;
import java.io.Reader;

public class Parser {
	
	private PushbackReader reader;
	private StringBuilder sb = new StringBuilder();  // used in readString()
	private StringBuilder trackedStringBuilder;

	public Parser(InputStream stream) {
		InputStreamReader inputStreamReader = new InputStreamReader(stream);
		// Room to push back every char of the longest string that match() is given, "\r\n".
		reader = new PushbackReader(inputStreamReader, 2);
	}
	
	public void expect(String str) throws IOException, ParseException {
		if (!expectEOSSafe(str)) {
			throw new ParseException("Unexpected end-of-stream searching for '" + str + "'");
		}
	}
	
	public void startTracking() {
		trackedStringBuilder = new StringBuilder();
	}
	
	/**
	 * Ends tracking, and returns the tracked string.
	 */
	public String endTracking() {
		// Returns null if tracking was never started or was already ended.
		if (trackedStringBuilder == null) {
			return null;
		}
		String str = trackedStringBuilder.toString();
		trackedStringBuilder = null;
		return str;
	}
	
	private void track(String str) {
		if (trackedStringBuilder != null) {
			trackedStringBuilder.append(str);
		}
	}
	
	private void track(char c) {
		if (trackedStringBuilder != null) {
			trackedStringBuilder.append(c);
		} 
	}
	
	private void untrackBy(int amount) {
		if (trackedStringBuilder == null) {
			return;
		}
		// Clamps at zero, so removing more chars than were tracked just empties the builder.
		int endIndex = trackedStringBuilder.length() - amount;
		int length = trackedStringBuilder.length();
		if (endIndex < 0) {
			endIndex = 0;
		}
		trackedStringBuilder.delete(endIndex, length); 
	}
	
	/**
	 * Returns false at end of stream, but throws on a mismatch; chars read before the mismatch
	 * stay consumed.
	 */
	public boolean expectEOSSafe(String str) throws IOException, ParseException {
		for (int i = 0, len = str.length(); i < len; i += 1) {
			int c = reader.read();
			if (c < 0) {
				return false;
			}
			track((char) c);
			if (c != str.charAt(i)) {
				// The error message shows up to 20 chars that follow the mismatching one, and
				// these are consumed and tracked too.
				String offending = readString(20);
				throw new ParseException("Unexpected character at index " + i + ": '" + offending + "'. Expecting '" + str + "'");
			}
		}
		return true;
	}
	
	/**
	 * On a mismatch every consumed char is pushed back in reverse, so the stream is left
	 * unchanged. PushbackReader is built with a two-char buffer, so a longer string whose first
	 * two chars match would throw IOException.
	 */
	public boolean match(String str) throws IOException {
		for (int i = 0, len = str.length(); i < len; i += 1) {
			int c = reader.read();
			if (c >= 0) {
				track((char) c);
			}
			if (c != str.charAt(i)) {
				// Unreading the mismatching char first and then the earlier ones in reverse leaves
				// str's first char at the front. For example, with "\r\n" and input "\rx", 'x' and
				// then '\r' are pushed back, so the next read gives '\r' again.
				if (c < 0) {
					// end-of-stream, nothing to unread
				} else {
					reader.unread(c);
					untrackBy(1);
				}
				for (int z = i - 1; z >= 0; z -= 1) {
					reader.unread(str.charAt(z));
					untrackBy(1);
				}
				return false;
			}
		}
		return true;
	}
	
	public void expect(char expected) throws IOException, ParseException {
		int c = reader.read();
		if (c < 0) {
			throw new ParseException("Unexpected end-of-stream. Expecting '" + expected + "'");
		}
		track((char) c);
		if (c != expected) {
			throw new ParseException("Unexpected character '" + (char) c + "'. Expecting '" + expected + "'.");
		}
	}
	
	public void skipPast(String str) throws IOException {
		int index, c;
		int len = str.length();
		// Consumes input until str has been read in full, or returns quietly at end of stream with
		// no error.
		do {
			for (index = 0; index != len ; index += 1) {
				c = reader.read();
				if (c < 0) {
					// end-of-stream
					return;
				}
				track((char) c);
				if (c != str.charAt(index)) {
					break;
				}
			}
		} while (index != len);
	}
	
	public int readUInt() throws IOException, ParseException {
		// The value is accumulated in a long so that the overflow check can see values above
		// Integer.MAX_VALUE. For example, "2147483648" throws.
		long newValue, value;
		int c = 0;
		boolean parsedDigit = false;
		value = 0;
		while (true) {
			c = reader.read();
			if (c >= 0) {
				track((char) c);
			}
			// Any non-digit, or -1 at end of stream, ends the number. With input "42;", the value
			// goes 4 then 42, and ';' stops the loop.
			if (c < '0' || c > '9') {
				break;
			} else {
				newValue = value * 10 + (c - '0');
				
				if (newValue > Integer.MAX_VALUE) {
					throw new ParseException("Overflow while parsing unsigned int");
				}
				value = newValue;
				parsedDigit = true;
			}
		}
		// When no digit was read, the non-digit stays consumed and is not pushed back.
		if (parsedDigit == false) {
			throw new ParseException("Unexpected character parsing unsigned long value");
		}
		// The char that ended the number is pushed back so that the next call can read it.
		if (c >= 0) {
			reader.unread(c);
			untrackBy(1);
		}
		return (int) value;
	}
	
	public String readString(String terminator) throws IOException, ParseException {
		sb.setLength(0);
		int charIndex = 0, charCount = terminator.length();
		char c;
		int next;
		while (charIndex != charCount) {
			next = reader.read();
			if (next < 0) {
				throw new ParseException("Unexpected end-of-stream reading string");
			}
			c = (char) next;
			track(c);
			if (c == terminator.charAt(charIndex)) {
				charIndex += 1;
			} else {
				charIndex = 0;
			}
			sb.append(c);
		}
		// The terminator is consumed but stripped from the result, so "abc\r\n" with "\r\n" gives
		// "abc".
		String str = sb.substring(0, sb.length() - terminator.length());
		sb.setLength(0);
		return str;
	}
	
	public Reader makeReader(long maxChars) {
		// The returned reader reads the same underlying stream, but what it reads bypasses the
		// tracking.
		return new FixedLengthReader(reader, maxChars);
	}

	public String readString(int n) throws IOException {
		sb.setLength(0);
		char[] str = new char[n];
		// Returns null only when the stream is already at its end; the result always has n chars,
		// and any slots left unfilled by read() stay '\0'.
		if (reader.read(str) < 0) {
			return null;
		}
		String result = new String(str);
		track(result);
		return result;
	}

	public void close() throws IOException {
		reader.close();
	}
}
