package co.normelia.android.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A gate's address. Serializable because FindLocationActivity hands it back in an Intent extra.
 * location is "latitude,longitude", e.g. "37.42,-122.08". The constructor takes the full address
 * text as address and keeps it as full. With every parameter defaulted, Java also gets a no-arg
 * constructor.
 */
class GateAddress(@field:SerializedName("location") val location: String? = null,
                  address: String? = null,
                  @field:SerializedName("admin_area") val adminArea: String? = null,
                  @field:SerializedName("sub_admin_area") val subAdminArea: String? = null,
                  @field:SerializedName("locality") val locality: String? = null,
                  @field:SerializedName("sub_locality") val subLocality: String? = null,
                  @field:SerializedName("thoroughfare") val thoroughfare: String? = null,
                  @field:SerializedName("sub_thoroughfare") val subThoroughfare: String? = null,
                  @field:SerializedName("country_code") val countryCode: String? = null,
                  @field:SerializedName("country_name") val countryName: String? = null,
                  @field:SerializedName("postal_code") val postalCode: String? = null) : Serializable {

    @field:SerializedName("full")
    val full: String? = address

    /**
     * The apartment or suite line.
     */
    @field:SerializedName("sub_premise")
    var subPremise: String? = null

    @field:SerializedName("timezone_id")
    var timezoneId: String? = null

    override fun toString(): String {
        return "GateAddress(location=$location, full=$full, subPremise=$subPremise, adminArea=$adminArea, subAdminArea=$subAdminArea, locality=$locality, subLocality=$subLocality, thoroughfare=$thoroughfare, subThoroughfare=$subThoroughfare, countryCode=$countryCode, countryName=$countryName, postalCode=$postalCode, timezoneId=$timezoneId)"
    }
}
