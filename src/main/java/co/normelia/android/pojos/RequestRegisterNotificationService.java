/*
 * Request body wrapper holding the one Mobile object given at construction.
 */
package co.normelia.android.pojos;

import co.normelia.android.models.Mobile;

public class RequestRegisterNotificationService {


    Mobile mobile;

    public RequestRegisterNotificationService(Mobile mobile) {
        this.mobile = mobile;
    }
}
