/*
 * Callback that receives the refreshed list of Gate objects in one call.
 */
package co.normelia.android.pojos;

import co.normelia.android.models.Gate;

import java.util.ArrayList;

public interface RefreshListener {
    void response (ArrayList<Gate> gates);
}
