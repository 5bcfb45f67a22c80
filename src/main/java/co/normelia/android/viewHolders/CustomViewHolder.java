/*
 * Base row holder for RecyclerView lists. Its constructor first fills the injected services from
 * the application's component, then binds the annotated view fields on the inflated row.
 * Subclasses then fill the row in configure. Because injection comes before binding, both are
 * ready once a subclass's super call returns.
 */
package co.normelia.android.viewHolders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import co.normelia.android.NormeLiaApplication;
import co.normelia.android.actions.EventsActionCreator;
import co.normelia.android.storage.NormeLiaStorage;
import co.normelia.android.stores.SessionStore;
import co.normelia.android.utils.DataManager;

import javax.inject.Inject;

public abstract class CustomViewHolder extends RecyclerView.ViewHolder {

    public final String TAG = getClass().getSimpleName();

    Context context;

    @Inject SessionStore sessionStore;
    @Inject DataManager apiService;
    @Inject NormeLiaStorage normeLiaStorage;
    @Inject EventsActionCreator eventsActionCreator;

    public CustomViewHolder(View itemView) {
        super(itemView);

        context = itemView.getContext();

        // Reaches the application component through the row's context; the injected fields stay
        // null until this call returns.
        NormeLiaApplication.getNetComponent(context).inject(this);

        ButterKnife.bind(this, itemView);
    }

    public SessionStore getSessionStore() {
        return sessionStore;
    }

    public DataManager getApiService() {
        return apiService;
    }

    public Context getContext() {
        return context;
    }

    public NormeLiaStorage getNormeLiaStorage() {
        return normeLiaStorage;
    }

    /**
     * Called on each bind with the row's model and adapter position; each subclass casts data to
     * its own expected type.
     */
    public abstract void configure(Object data, int position);


}
