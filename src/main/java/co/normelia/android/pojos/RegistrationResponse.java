/*
 * Holds three strings: a session token and a verification SMS message and number, with a getter
 * and setter for each.
 */
package co.normelia.android.pojos;

/**
 * Response from the server upon a request to register an account;
 */

@SuppressWarnings("unused")
public class RegistrationResponse {

    /**
     * These fields have no SerializedName, so Gson matches the snake_case field names directly to
     * the JSON keys, and renaming a field breaks that mapping.
     */
    private String session_token;
    private String verification_sms_message;
    private String verification_sms_number;

    public String getSession_token() {
        return session_token;
    }

    public void setSession_token(String session_token) {
        this.session_token = session_token;
    }

    public String getVerification_sms_message() {
        return verification_sms_message;
    }

    public void setVerification_sms_message(String verification_sms_message) {
        this.verification_sms_message = verification_sms_message;
    }

    public String getVerification_sms_number() {
        return verification_sms_number;
    }

    public void setVerification_sms_number(String verification_sms_number) {
        this.verification_sms_number = verification_sms_number;
    }
}
