/*
 * Caches the story list for each gate id. A get_stories action replaces the whole list stored for
 * its gate, and every action is then posted as a change tagged with ID. Views read the result
 * through getStories.
 */
package co.normelia.android.stores;

import co.normelia.android.models.Story;

import com.jalsato.rxflux.action.RxAction;
import com.jalsato.rxflux.dispatcher.Dispatcher;
import com.jalsato.rxflux.store.RxStore;
import com.jalsato.rxflux.store.RxStoreChange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class StoriesStore extends RxStore {

    public static final String ID = StoriesStore.class.getSimpleName();
    private Map<Integer, List<Story>> storyList;

    @Inject
    public StoriesStore(Dispatcher dispatcher) {
        super(dispatcher);
        storyList = new HashMap<>();
    }

    @Override
    public void onRxAction(RxAction action) {
        if (action.getType().equals("get_stories")) {
            int gateId = action.get("gate_id");
            List<Story> stories = action.get("stories");
            storyList.put(gateId, stories);
        }
        postChange( new RxStoreChange(ID, action));
    }

    /**
     * Returns the stored list itself, so the result is never null. For an unknown gate it returns
     * a new empty list that is not put in the map.
     */
    public List<Story> getStories(int gateId) {
        List<Story> result = storyList.get(gateId);
        if (result == null) {
            result = new ArrayList<>();
        }
        return result;
    }
}
