/*
 * Request body that wraps a Mobile so it serializes under the field name mobile.
 */
package co.normelia.android.pojos;

import co.normelia.android.models.Mobile;

public class MobileBody {
    private Mobile mobile;

    public MobileBody(Mobile mobile){
        this.mobile = mobile;
    }
}
