/*
 * Keeps session state in SharedPreferences: the selected gate id, user name, access token,
 * confirmation time and a beta flag. Some changes are announced by posting RxActions through the
 * base class. Posting methods first build an action by name and go on only when hasRxAction
 * reports false for it. They then write with commit and post a second action that carries the
 * stored value. getSessionToken and getConfirmedAt post a value action or a need_ action instead
 * of returning data. All methods need sharedPreferences and context to be injected before the
 * first call.
 */
package co.normelia.android.actions;

import android.content.Context;
import android.content.SharedPreferences;

import co.normelia.android.R;
import co.normelia.android.models.Session;
import co.normelia.android.utils.StringUtils;

import com.jalsato.rxflux.action.RxAction;
import com.jalsato.rxflux.dispatcher.Dispatcher;
import com.jalsato.rxflux.util.SubscriptionManager;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SessionActionCreator extends BaseRxActionCreator {

  @Inject
  public SessionActionCreator(Dispatcher dispatcher, SubscriptionManager manager) {
    super(dispatcher, manager);
  }

  /**
   * This field hides the inherited context of the same name, so both fields must be injected
   * separately. The members injector for this class does that.
   */
  @Inject
  Context context;

  public void putSelectedGateId(int selectedGateId) {
    RxAction rxAction = newRxAction("put_selected_gate_id");
    // The first action only serves as the key for hasRxAction. The action that is posted is a new
    // one with the id attached under selected_gate_id.
    if (!hasRxAction(rxAction)) {
      SharedPreferences.Editor editor = sharedPreferences.edit();
      editor.putInt(context.getString(R.string.selectedGateId), selectedGateId);
      // commit writes synchronously, so the value is stored before the action below is posted.
      editor.commit();
      postRxAction(newRxAction("put_selected_gate_id",
        "selected_gate_id", selectedGateId));
    }
  }

  public void removeSelectedGateId() {
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.remove(context.getString(R.string.selectedGateId));
    editor.commit();
  }

  public void putName(String name) {
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString("userName", name);
    editor.commit();
  }

  public String getName() {
    return getSharedPreferences().getString("userName", null);
  }

  public void getSessionToken() {
    String accessToken = getSharedPreferences().getString(context.getString(R.string.token), null);
    // Both conditions must hold. A stored token with no confirmed value still leads to
    // need_access_token.
    if (!StringUtils.isEmpty(accessToken) && isConfirmed()) {
      postRxAction(newRxAction("get_access_token", "access_token",
        accessToken));
    } else {
      postRxAction(newRxAction("need_access_token"));
    }
  }

  public void removeSessionToken() {
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.remove(context.getString(R.string.token));
    editor.commit();
  }

  public void getConfirmedAt() {
    // This reads the genericConfirmed key, while putConfirmedAt and isConfirmed use the key from
    // R.string.confirmed. A non-empty value here is passed through putConfirmedAt.
    String confirmedAt = getSharedPreferences().getString("genericConfirmed", null);

    if (!StringUtils.isEmpty(confirmedAt)) {
      putConfirmedAt(confirmedAt);
    } else {
      RxAction rxAction = newRxAction("need_confirmed_at");
      postRxAction(rxAction);
    }
  }

  public boolean isConfirmed() {
    String confirmed = sharedPreferences.getString(context.getString(R.string.confirmed), null);
    return !StringUtils.isEmpty(confirmed);
  }

  public void removeConfirmedAt() {
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.remove(context.getString(R.string.confirmed));
    editor.commit();
  }

  private void putConfirmedAt(String confirmedAt) {
    RxAction rxAction = newRxAction("put_confirmed_at");

    if (!hasRxAction(rxAction)) {
      SharedPreferences.Editor editor = sharedPreferences.edit();
      editor.putString(context.getString(R.string.confirmed), confirmedAt);
      editor.commit();
      postRxAction(newRxAction("put_confirmed_at", "confirmed_at",
        confirmedAt));
    }
  }

  public void putShowBetaFeatures() {
    // The first call marks beta_set and turns beta on, and later calls flip it. Calls one, two and
    // three leave beta as true, false, true.
    if (!betaFeaturesSet()) {
      setBetaFeaturesSet();
      putBetaValue(true);
    } else {
      putBetaValue(!getShowBetaFeatures());
    }
  }

  public boolean getShowBetaFeatures() {
    return getSharedPreferences().getBoolean("beta", false);
  }

  private boolean betaFeaturesSet() {
    return getSharedPreferences().getBoolean("beta_set", false);
  }

  private void setBetaFeaturesSet() {
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean("beta_set", true);
    editor.commit();
  }

  private void putBetaValue(boolean behaviourValue) {
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean("beta", behaviourValue);
    editor.commit();
  }

  private void putSessionToken(Session session) {
    RxAction rxAction = newRxAction("put_access_token");
    if (!hasRxAction(rxAction)) {
      SharedPreferences.Editor editor = sharedPreferences.edit();
      editor.putString(context.getString(R.string.token), session.getAccessToken());
      editor.commit();

      // When a confirmation time is present, putConfirmedAt posts put_confirmed_at instead of
      // put_access_token, and only if its own hasRxAction check passes.
      if (!StringUtils.isEmpty(session.getConfirmedAt())) {
        putConfirmedAt(session.getConfirmedAt());
      } else {
        postRxAction(newRxAction("put_access_token", "access_token", session
          .getAccessToken()));
      }
    }
  }
}
