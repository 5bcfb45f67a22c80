/*
 * Request body that wraps a Session under the field name session.
 */
package co.normelia.android.pojos;

import co.normelia.android.models.Session;

public class SessionBody {
    Session session;

    public SessionBody(Session session){
        this.session = session;
    }
}
