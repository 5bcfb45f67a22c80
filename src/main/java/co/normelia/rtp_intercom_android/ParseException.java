/*
 * Checked exception that carries the message of a failed parse.
 */
package co.normelia.rtp_intercom_android;

public class ParseException extends Exception {
	
	private String message;

	ParseException() {
	}

	ParseException(String message) {
		super(message);
	}
}
