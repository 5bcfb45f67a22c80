/*
 * Maps story event type keys to drawable resource ids for their icons. Each constant pairs the key
 * string used for matching with its icon resource. getIconForType looks a key up by exact string
 * match and returns the icon id.
 */
package co.normelia.android.models

import co.normelia.android.R

enum class StoryEventType (val key: String, val icon: Int) {
      MOTION("motion", R.drawable.motion),
    KNOCK("knock", R.drawable.knock),
    UNLOCK_PINCODE("pincode_unlock", R.drawable.pin_lock_unlock),
    LOCK_BUTTON("lockbutton_lock", R.drawable.lock_button),
    APP_LOCK_UNLOCK("app_lock_unlock", R.drawable.app_lock_unlock),
    LOCK_MANUAL("manual_lock", R.drawable.locked),
    UNLOCK_MANUAL("manual_unlock", R.drawable.unlocked),
    AUTOLOCK("autolock", R.drawable.autolock),
    WRONG_PIN("wrong_pincode", R.drawable.wrong_pin),
    LOCK_JAM("lock_jam", R.drawable.lock_jam),
    /**
     * FAILURE carries 0 in place of a drawable id.
     */
    FAILURE("failure", 0),
    ACCESS_CREATION("access_creation", R.drawable.access_creation),
    ACCESS_DELETION("access_deletion", R.drawable.access_deletion),
    ACCESS_UPDATE("access_update", R.drawable.pin_update),
    PIN_UPDATE("pincode_update", R.drawable.pin_update),
    SETTINGS_UPDATE("settings_update", R.drawable.settings_update),
    DEVICE_OFFLINE("device_offline", R.drawable.device_offline),
    DEVICE_ONLINE("device_online", R.drawable.device_online),
    BATTERY_LOW("battery_low", R.drawable.battery_low_new),
    BATTERY_CHARGED("battery_charged", R.drawable.battery_charged),
    UNPAIR("gate_unpaired", R.drawable.gate_unpaired),
    PAIR("gate_paired", R.drawable.gate_paired),
    FIRMWARE_UPDATE("firmware_update", R.drawable.firmware_update);

    companion object {

        /**
         * Searches all values in declaration order for a key equal to typeName. Returns 0 for null
         * or unknown names, the same value FAILURE carries, so a caller can't tell those cases
         * apart from the result.
         */
        fun getIconForType(typeName: String?): Int {
            for (type in values()) {
                if (type.key == typeName)
                    return type.icon
            }
            return 0
        }
    }
}
