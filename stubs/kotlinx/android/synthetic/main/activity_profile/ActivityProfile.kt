/*
 * Stand-in for what the kotlin-android-extensions compiler plugin generated for the layout
 * activity_profile (outside code: no served Kotlin has that plugin). Each property finds its view
 * by id, as the plugin's accessors did.
 */
package kotlinx.android.synthetic.main.activity_profile

import android.app.Activity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import co.normelia.android.R

val Activity.avatarContainer: LinearLayout get() = findViewById(R.id.avatarContainer)

val Activity.fullNameContainer: LinearLayout get() = findViewById(R.id.fullNameContainer)

val Activity.firstNameContainer: LinearLayout get() = findViewById(R.id.firstNameContainer)

val Activity.lastNameContainer: LinearLayout get() = findViewById(R.id.lastNameContainer)

val Activity.emailContainer: LinearLayout get() = findViewById(R.id.emailContainer)

val Activity.avatarView: ImageView get() = findViewById(R.id.avatarView)

val Activity.fullNameView: TextView get() = findViewById(R.id.fullNameView)

val Activity.firstNameView: TextView get() = findViewById(R.id.firstNameView)

val Activity.lastNameView: TextView get() = findViewById(R.id.lastNameView)

val Activity.numberView: TextView get() = findViewById(R.id.numberView)

val Activity.emailView: TextView get() = findViewById(R.id.emailView)

val Activity.progressBar: FrameLayout get() = findViewById(R.id.progressBar)
