/*
 * Keeps the app's per-server settings and session data in injected SharedPreferences, plus gate
 * lists held only in memory. The stored "requestedServer" value picks one of three server slots,
 * and nearly every getter and setter reads it on each call to choose its key or list. A call made
 * after setRequestedServer therefore reads and writes that server's data, and the other servers'
 * values stay untouched. The access key and access token compete for the request header, and the
 * key wins whenever it is non-empty. removeAll clears only the current server's session items.
 */
package co.normelia.android;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import co.normelia.android.models.ApiConstants;
import co.normelia.android.models.Gate;
import co.normelia.android.models.Mobile;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Being a singleton, one instance shares the in-memory gate lists and apiConstants with everyone
 * who injects it.
 */
@Singleton
public class PersistService {
	private static final String TAG = PersistService.class.getSimpleName();
	public static final String PRODUCTION = "production";
	public static final String STAGING = "staging";
	public static final String INTEGRATION = "integration";
	/**
	 * This field is filled by the injector after the empty constructor runs, so no preference
	 * access may happen during construction.
	 */
	@Inject
	SharedPreferences sharedPreferences;
	private final String integrationApi = "integration-api.acme.example";
	private final String stagingApi = "staging-api.acme.example";
	private final String productionApi = "api.acme.example";
	private final String integrationClientId = "YOUR_INTEGRATION_CLIENT_ID";
	private final String stagingClientId = "YOUR_STAGING_CLIENT_ID";
	private final String productionClientId = "YOUR_PRODUCTION_CLIENT_ID";
	private final String garnoLix = "YOUR_GARNOLIX_KEY";
	/**
	 * Held only in memory and never written to preferences, so it is gone after the process
	 * restarts until setApiConstants runs again.
	 */
	private ApiConstants apiConstants;
	/**
	 * There is one list per server, chosen by getGates and the other gate methods, and none of
	 * them is persisted.
	 */
	private ArrayList<Gate> gates = new ArrayList<>();
	private ArrayList<Gate> stagingGates = new ArrayList<>();
	private ArrayList<Gate> integrationGates = new ArrayList<>();

	@Inject
	public PersistService() {
	}

	/**
	 * Any server name outside the three constants falls through to an empty client id.
	 */
	public String getClientId() {
		switch (getRequestedServer()) {
			case PRODUCTION:
				return productionClientId;
			case STAGING:
				return stagingClientId;
			case INTEGRATION:
				return integrationClientId;
		}
		return "";
	}

	public void setProvisioningXml(String xml) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("provisioningXml", xml);
		editor.apply();
	}

	public String getProvisioningXml() {
		return sharedPreferences.getString("provisioningXml", null);
	}

	/**
	 * Production is the default when nothing has been stored, and every per-server method calls
	 * this again each time instead of caching it.
	 */
	public String getRequestedServer() {
		return sharedPreferences.getString("requestedServer", PRODUCTION);
	}

	public void setRequestedServer(String requestedServer) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("requestedServer", requestedServer);
		editor.apply();
	}

	// A company e-mail on any of the stored mobiles marks a developer
	public boolean isDeveloper() {
		Gson gson = new Gson();
		String integrationMobileJson = sharedPreferences.getString("integrationMobile", null);
		String stagingMobileJson = sharedPreferences.getString("stagingMobile", null);
		String mobileJson = sharedPreferences.getString("mobile", null);
		Mobile integrationMobile = gson.fromJson(integrationMobileJson, Mobile.class);
		Mobile stagingMobile = gson.fromJson(stagingMobileJson, Mobile.class);
		Mobile mobile = gson.fromJson(mobileJson, Mobile.class);

		// The flag is ORed across all three stored mobiles whatever the current server is, so a
		// matching e-mail on only the staging mobile still gives true.
		boolean isDeveloper = false;
		if(integrationMobile != null) {
			if(integrationMobile.getEmail() != null) {
				isDeveloper = integrationMobile.getEmail().contains("@acme.example");
			}
		}

		if(stagingMobile != null) {
			if(stagingMobile.getEmail() != null) {
				isDeveloper = isDeveloper || stagingMobile.getEmail().contains("@acme.example");
			}
		}

		if(mobile != null) {
			if(mobile.getEmail() != null) {
				isDeveloper = isDeveloper || mobile.getEmail().contains("@acme.example");
			}
		}

		return isDeveloper;
	}

	public ApiConstants getApiConstants() {
		return apiConstants;
	}

	public void setApiConstants(final ApiConstants apiConstants) {
		this.apiConstants = apiConstants;
	}

	public String getUsername() {
		return sharedPreferences.getString("username", null);
	}

	public void setUsername(String username) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("username", username);
		editor.apply();
	}

	public String getCountryName() {
		return sharedPreferences.getString("countryName", null);
	}

	public void setCountryName(String countryName) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("countryName", countryName);
		editor.apply();
	}

	public void setOrientationCompleted(boolean state) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// The server name is used as a prefix for every server here, production too, so the keys
		// look like "productionOrientation" or "stagingOrientation".
		editor.putBoolean(getRequestedServer() + "Orientation", state);
		editor.apply();
	}

	// region onBoarding
	public int getInstallationStep() {
		// An unset step reads as 0, and the key is built from the server name, for example
		// "integrationInstallationStep".
		return sharedPreferences.getInt(getRequestedServer() + "InstallationStep", 0);
	}

	public void setInstallationStep(int step) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(getRequestedServer() + "InstallationStep", step);
		editor.apply();
	}

	public int getSetupStep() {
		return sharedPreferences.getInt(getRequestedServer() + "SetupStep", 0);
	}

	public void setSetupStep(int step) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(getRequestedServer() + "SetupStep", step);
		editor.apply();
	}
	// endregion


	public String getAccessToken() {
		// Production and any unknown server name share the unprefixed "accessToken" key.
		switch (getRequestedServer()) {
			case PRODUCTION:
				return sharedPreferences.getString("accessToken", null);
			case INTEGRATION:
				return sharedPreferences.getString("integrationAccessToken", null);
			case STAGING:
				return sharedPreferences.getString("stagingAccessToken", null);
			default:
				return sharedPreferences.getString("accessToken", null);
		}
	}

	public String getAccessTokenAsHeader() {
		return "Token token=" + getAccessToken();
	}

	public void putAccessToken(String accessToken) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// For an unknown server no case matches, so apply() commits an empty edit and nothing is
		// stored.
		switch (getRequestedServer()) {
			case PRODUCTION:
				editor.putString("accessToken", accessToken);
				break;
			case INTEGRATION:
				editor.putString("integrationAccessToken", accessToken);
				break;
			case STAGING:
				editor.putString("stagingAccessToken", accessToken);
				break;
		}
		editor.apply();
	}

	public void removeAccessToken() {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		switch (getRequestedServer()) {
			case PRODUCTION:
				editor.remove("accessToken");
				break;
			case INTEGRATION:
				editor.remove("integrationAccessToken");
				break;
			case STAGING:
				editor.remove("stagingAccessToken");
				break;
		}
		editor.apply();
	}

	public String getAccessKey() {
		switch (getRequestedServer()) {
			case PRODUCTION:
				return sharedPreferences.getString("accessKey", null);
			case INTEGRATION:
				return sharedPreferences.getString("integrationAccessKey", null);
			case STAGING:
				return sharedPreferences.getString("stagingAccessKey", null);
			default:
				return sharedPreferences.getString("accessKey", null);
		}
	}

	public void putAccessKey(String accessKey) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		switch (getRequestedServer()) {
			case PRODUCTION:
				editor.putString("accessKey", accessKey);
				break;
			case INTEGRATION:
				editor.putString("integrationAccessKey", accessKey);
				break;
			case STAGING:
				editor.putString("stagingAccessKey", accessKey);
				break;
		}
		editor.apply();
	}

	/**
	 * This is private and only removeAll calls it, for the current server's slot.
	 */
	private void removeAccessKey() {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		switch (getRequestedServer()) {
			case PRODUCTION:
				editor.remove("accessKey");
				break;
			case INTEGRATION:
				editor.remove("integrationAccessKey");
				break;
			case STAGING:
				editor.remove("stagingAccessKey");
				break;
		}
		editor.apply();
	}

	public String getAccessKeyAsHeader() {
		return "Token token=" + getAccessKey();
	}

	/**
	 * A null or empty access key for the current server both count as not v2, and then the older
	 * access token is used.
	 */
	public boolean isV2User() {
		return !TextUtils.isEmpty(getAccessKey());
	}
	
	/**
	 * With key "abc" stored, this gives "Token token=abc" even if an access token is also stored.
	 */
	public String getHeader() {
		return isV2User() ? getAccessKeyAsHeader() : getAccessTokenAsHeader();
	}

	public String getToken() {
		return isV2User() ? getAccessKey() : getAccessToken();
	}

	public String getConfirmedAt() {
		switch (getRequestedServer()) {
			case PRODUCTION:
				return sharedPreferences.getString("confirmedAt", null);
			case INTEGRATION:
				return sharedPreferences.getString("integrationConfirmedAt", null);
			case STAGING:
				return sharedPreferences.getString("stagingConfirmedAt", null);
		}
		// For an unknown server this returns null without reading preferences.
		return null;
	}

	public void putConfirmedAt(String confirmedAt) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		switch (getRequestedServer()) {
			case PRODUCTION:
				editor.putString("confirmedAt", confirmedAt);
				break;
			case INTEGRATION:
				editor.putString("integrationConfirmedAt", confirmedAt);
				break;
			case STAGING:
				editor.putString("stagingConfirmedAt", confirmedAt);
				break;
		}
		editor.apply();
	}

	public void removeConfirmedAt() {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		switch (getRequestedServer()) {
			case PRODUCTION:
				editor.remove("confirmedAt");
				break;
			case INTEGRATION:
				editor.remove("integrationConfirmedAt");
				break;
			case STAGING:
				editor.remove("stagingConfirmedAt");
				break;
		}
		editor.apply();
	}

	public String getKeyConfirmedAt() {
		switch (getRequestedServer()) {
			case PRODUCTION:
				return sharedPreferences.getString("keyConfirmedAt", null);
			case INTEGRATION:
				return sharedPreferences.getString("integrationKeyConfirmedAt", null);
			case STAGING:
				return sharedPreferences.getString("stagingKeyConfirmedAt", null);
		}
		return null;
	}

	public void putKeyConfirmedAt(String keyConfirmedAt) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		switch (getRequestedServer()) {
			case PRODUCTION:
				editor.putString("keyConfirmedAt", keyConfirmedAt);
				break;
			case INTEGRATION:
				editor.putString("integrationKeyConfirmedAt", keyConfirmedAt);
				break;
			case STAGING:
				editor.putString("stagingKeyConfirmedAt", keyConfirmedAt);
				break;
		}
		editor.apply();
	}

	public void removeKeyConfirmedAt() {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		switch (getRequestedServer()) {
			case PRODUCTION:
				editor.remove("keyConfirmedAt");
				break;
			case INTEGRATION:
				editor.remove("integrationKeyConfirmedAt");
				break;
			case STAGING:
				editor.remove("stagingKeyConfirmedAt");
				break;
		}
		editor.apply();
	}

	/**
	 * 0 is the value returned when nothing is stored or when the server name is unknown.
	 */
	public int getSelectedGateId() {
		switch (getRequestedServer()) {
			case PRODUCTION:
				return sharedPreferences.getInt("selectedGateId", 0);
			case INTEGRATION:
				return sharedPreferences.getInt("integrationSelectedGateId", 0);
			case STAGING:
				return sharedPreferences.getInt("stagingSelectedGateId", 0);
		}
		return 0;
	}

	public void putSelectedGateId(int gateId) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		switch (getRequestedServer()) {
			case PRODUCTION:
				editor.putInt("selectedGateId", gateId);
				break;
			case INTEGRATION:
				editor.putInt("integrationSelectedGateId", gateId);
				break;
			case STAGING:
				editor.putInt("stagingSelectedGateId", gateId);
				break;
		}
		editor.apply();
	}

	public void removeSelectedGateId() {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		switch (getRequestedServer()) {
			case PRODUCTION:
				editor.remove("selectedGateId");
				break;
			case INTEGRATION:
				editor.remove("integrationSelectedGateId");
				break;
			case STAGING:
				editor.remove("stagingSelectedGateId");
				break;
		}
		editor.apply();
	}

	/**
	 * getGates resolves the same server as this switch, so the first gate of the current list is
	 * stored, or 0 when that list is empty.
	 */
	public void autoSelectGateId() {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		switch (getRequestedServer()) {
			case PRODUCTION:
				editor.putInt("selectedGateId", !gates.isEmpty() ? getGates().get(0).getId() : 0);
				break;
			case INTEGRATION:
				editor.putInt("integrationSelectedGateId", !integrationGates.isEmpty() ? getGates().get(0).getId() : 0);
				break;
			case STAGING:
				editor.putInt("stagingSelectedGateId", !stagingGates.isEmpty() ? getGates().get(0).getId() : 0);
				break;
		}
		editor.apply();
	}

	/**
	 * For an unknown server mobileJson stays null before it is parsed.
	 */
	public Mobile getMobile() {
		Gson gson = new Gson();
		String mobileJson = null;
		switch (getRequestedServer()) {
			case PRODUCTION:
				mobileJson = sharedPreferences.getString("mobile", "");
				break;
			case INTEGRATION:
				mobileJson = sharedPreferences.getString("integrationMobile", "");
				break;
			case STAGING:
				mobileJson = sharedPreferences.getString("stagingMobile", "");
				break;
		}
		return gson.fromJson(mobileJson, Mobile.class);
	}

	public void putMobile(Mobile mobile){
		SharedPreferences.Editor editor = sharedPreferences.edit();
		Gson gson = new Gson();
		// The object is serialized once before the switch, and only the key depends on the server.
		String mobileJson = gson.toJson(mobile);
		switch (getRequestedServer()) {
			case PRODUCTION:
				editor.putString("mobile", mobileJson);
				break;
			case INTEGRATION:
				editor.putString("integrationMobile", mobileJson);
				break;
			case STAGING:
				editor.putString("stagingMobile", mobileJson);
				break;
		}
		editor.apply();
	}

	public void removeMobile() {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		switch (getRequestedServer()) {
			case PRODUCTION:
				editor.remove("mobile");
				break;
			case INTEGRATION:
				editor.remove("integrationMobile");
				break;
			case STAGING:
				editor.remove("stagingMobile");
				break;
		}
		editor.apply();
	}

	/**
	 * The ssid must be non-null because equals is called on it. The result is the empty string
	 * when no map is stored or when no saved ssid matches.
	 */
	public String getWifiPassword(String ssid) {
		String password = "";
		HashMap<String, String> wifiPasswords = getPasswordMap();

		if(wifiPasswords == null) return password;

		Set<String> savedWifi = wifiPasswords.keySet();
		for(String savedSsid : savedWifi) {
			if(ssid.equals(savedSsid)) {
				password = wifiPasswords.get(savedSsid);
			}
		}
		return password;
	}

	/**
	 * This reads, changes and rewrites the whole map, so saving an ssid that already exists
	 * replaces its old password.
	 */
	public void putWifiPassword(String ssid, String password){
		Gson gson = new GsonBuilder()
				.enableComplexMapKeySerialization()
				.setPrettyPrinting()
				.create();
		SharedPreferences.Editor editor = sharedPreferences.edit();
		HashMap<String, String> wifiPasswords = getPasswordMap();

		if(wifiPasswords == null) {
			wifiPasswords = new HashMap<>();
		}

		wifiPasswords.put(ssid, password);
		// All passwords are kept as one pretty-printed JSON object under a single key, and they
		// are shared by every server.
		editor.putString("wifiPasswords", gson.toJson(wifiPasswords));
		editor.apply();
	}

	/**
	 * The raw HashMap is parsed by Gson from the stored JSON object, so its values are the strings
	 * written by putWifiPassword.
	 */
	private HashMap getPasswordMap() {
		Gson gson = new Gson();
		String wifiPasswordsJson = sharedPreferences.getString("wifiPasswords", "");
		return gson.fromJson(wifiPasswordsJson, HashMap.class);
	}

	/**
	 * This returns the live list and not a copy, so callers that change it change the stored
	 * state. An unknown server logs an error and gets null.
	 */
	public ArrayList<Gate> getGates() {
		switch (getRequestedServer()) {
			case PRODUCTION:
				return gates;
			case INTEGRATION:
				return integrationGates;
			case STAGING:
				return stagingGates;
			default:
				Log.e(TAG, "No gates for given server: " + getRequestedServer());
				return null;
		}
	}

	/**
	 * The caller's list object itself is kept, so later changes the caller makes to it show up
	 * here.
	 */
	public void putGates(ArrayList<Gate> gates) {
		switch (getRequestedServer()) {
			case PRODUCTION:
				this.gates = gates;
				break;
			case INTEGRATION:
				this.integrationGates = gates;
				break;
			case STAGING:
				this.stagingGates = gates;
				break;
		}
	}

	/**
	 * Gates are updated or inserted by id, and their position is kept. Starting from ids [3, 5],
	 * putting id 5 replaces the entry at index 1, while putting id 7 appends it.
	 */
	public void putGate(Gate gate) {
		if(gate == null) return;
		List<Gate> gates;

		switch (getRequestedServer()) {
			case PRODUCTION:
				gates = this.gates;
				break;
			case INTEGRATION:
				gates = this.integrationGates;
				break;
			case STAGING:
				gates = this.stagingGates;
				break;
			default:
				return;
		}

		boolean existing = false;
		for(Gate oldGate : gates) {
			// Null entries are skipped so that getId is never called on them.
			if(oldGate == null) continue;
			if(oldGate.getId() == gate.getId()) {
				int index = gates.indexOf(oldGate);
				gates.remove(oldGate);
				// The break right after the remove and add stops the for-each loop before its
				// iterator advances over the changed list.
				gates.add(index, gate);
				existing = true;
				break;
			}
		}
		if(!existing) {
			gates.add(gate);
		}
	}

	/**
	 * The first gate with a matching id is returned. An empty list and a missing id each log an
	 * error and give null.
	 */
	public Gate getGateById(int gateId) {
		Gate returnGate = null;

		switch (getRequestedServer()) {
			case PRODUCTION:
				if (gates.isEmpty()) {
					Log.e(TAG, "No gates for server: " + PRODUCTION);
					return null;
				}
				for (Gate gate : gates) {
					if (gate.getId() == gateId) {
						returnGate = gate;
						break;
					}
				}
				break;
			case INTEGRATION:
				if (integrationGates.isEmpty()) {
					Log.e(TAG, "No gates for server: " + INTEGRATION);
					return null;
				}
				for (Gate gate : integrationGates) {
					if (gate.getId() == gateId) {
						returnGate = gate;
						break;
					}
				}
				break;
			case STAGING:
				if (stagingGates.isEmpty()) {
					Log.e(TAG, "No gates for server: " + STAGING);
					return null;
				}
				for (Gate gate : stagingGates) {
					if (gate.getId() == gateId) {
						returnGate = gate;
						break;
					}
				}
				break;
			default:
				Log.e(TAG, "Unknown server: " + getRequestedServer());
				return null;
		}

		if(returnGate == null){
			Log.e(TAG, "No gate found with id: " + gateId + " for server: " + getRequestedServer());
		}
		return returnGate;
	}

	public void removeGateById(int gateId) {
		List<Gate> gates;
		Gate gateToRemove = null;

		switch (getRequestedServer()) {
			case PRODUCTION:
				gates = this.gates;
				break;
			case INTEGRATION:
				gates = this.integrationGates;
				break;
			case STAGING:
				gates = this.stagingGates;
				break;
			default:
				gates = null;
		}

		// The match is only recorded in the loop and removed afterwards, so the list never changes
		// during iteration. If ids repeat, the last match is the one removed.
		for(Gate gate : gates) {
			if(gate.getId() == gateId) {
				gateToRemove = gate;
			}
		}
		if(gateToRemove != null) {
			gates.remove(gateToRemove);
		}
	}

	/**
	 * The list is cleared in place, so any reference already handed out by getGates is emptied as
	 * well.
	 */
	public void clearGates() {
		switch (getRequestedServer()) {
			case PRODUCTION:
				gates.clear();
				break;
			case INTEGRATION:
				integrationGates.clear();
				break;
			case STAGING:
				stagingGates.clear();
				break;
		}
	}

	/**
	 * Only the current server's session items are cleared. Username, country, provisioning XML,
	 * Wi-Fi passwords, onboarding steps, orientation and the other servers' slots stay as they
	 * are.
	 */
	public void removeAll(){
		removeAccessToken();
		removeConfirmedAt();
		removeAccessKey();
		removeKeyConfirmedAt();
		removeSelectedGateId();
		removeMobile();
		clearGates();
	}

	/**
	 * These host getters return fixed values and do not depend on requestedServer, so callers
	 * choose which one to use.
	 */
	public String getIntegrationApi() {
		return integrationApi;
	}

	public String getProductionApi() {
		return productionApi;
	}

	public String getGarnoLix() {
		return garnoLix;
	}

	public String getStagingApi() {
		return stagingApi;
	}
}
