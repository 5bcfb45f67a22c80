/*
 * Checked Throwable with a fixed message. Its public registrationResponse field lets the thrower
 * attach a response for the catcher.
 */
package co.normelia.android.models;

import co.normelia.android.pojos.RegistrationResponse;

public class NoSessionTokenAvailable extends Throwable {

    public RegistrationResponse registrationResponse;

    public NoSessionTokenAvailable() {
        super("No session token available");
    }

}
