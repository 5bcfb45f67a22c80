/*
 * Stand-in for what the kotlin-android-extensions compiler plugin generated for the layout
 * activity_find_location (outside code: no served Kotlin has that plugin). Each property finds
 * its view by id, as the plugin's accessors did.
 */
package kotlinx.android.synthetic.main.activity_find_location

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import co.normelia.android.R

val Activity.addressView: EditText get() = findViewById(R.id.addressView)

val Activity.confirm: Button get() = findViewById(R.id.confirm)

val Activity.detailsView: EditText get() = findViewById(R.id.detailsView)
