/*
 * Text helpers: clickable phrases inside a TextView, opening a URL in another app, splitting a
 * full name into first and last, joining strings with ", " and checking email syntax.
 */
package co.normelia.android.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Selection
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Patterns
import android.view.View
import android.widget.TextView

const val SPACE = " "
const val COMMA = ","

fun TextView.makeLinks(vararg links: Pair<String, View.OnClickListener>) {
    val spannableString = SpannableString(this.text)
    for (link in links) {
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                // Moving the selection to 0 clears the highlight on the tapped link before the
                // listener runs.
                Selection.setSelection((view as TextView).text as Spannable, 0)
                view.invalidate()
                link.second.onClick(view)
            }
        }
        // Only the first occurrence of each link text receives a span.
        val startIndexOfLink = this.text.toString().indexOf(link.first)
        spannableString.setSpan(clickableSpan, startIndexOfLink, startIndexOfLink + link.first.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    // LinkMovementMethod routes taps to the spans, and BufferType.SPANNABLE keeps the text a
    // Spannable, which the cast in onClick needs.
    this.movementMethod = LinkMovementMethod.getInstance()
    this.setText(spannableString, TextView.BufferType.SPANNABLE)
}

fun openWebPage(context: Context, url: String) {
    val webpage = Uri.parse(url)
    val intent = Intent(Intent.ACTION_VIEW, webpage)
    // When no app can handle the URL, nothing is started.
    if (intent.resolveActivity(context.packageManager) != null) {
        context.startActivity(intent)
    }
}

/**
 * Returns null for empty input; "Ana" gives ["Ana", ""] and "Mary Ann Lee" gives ["Mary Ann",
 * "Lee"].
 */
fun splitName(fullName: String): Array<String>? {
    return if (TextUtils.isEmpty(fullName)) {
        null
    } else {
        val parts = fullName.split(SPACE)
        var name: Array<String> = arrayOf("", "")
        when (parts.size) {
            1 -> name[0] = fullName
            2 -> name = parts.toTypedArray()
            else -> {
                // Last word is the last name, all words before it form the first name
                name[1] = parts[parts.size - 1]
                val end = parts.size - 2
                for (i in 0..end) {
                    name[0] += parts[i] + SPACE
                }
                // Drops the space the loop appends after the last first-name word.
                name[0] = name[0].trimEnd()
            }
        }
        name
    }
}

fun List<String>.concatElements(): String {
    val result = StringBuilder()
    for (element in this) {
        result.append(element).append(COMMA).append(SPACE)
    }
    return if (result.isNotEmpty()) {
        // Removes the trailing ", ", so ["a", "b"] becomes "a, b"; an empty list gives "".
        result.substring(0, result.length - 2)
    } else {
        ""
    }
}

fun String.isValidEmail()
        = Patterns.EMAIL_ADDRESS.matcher(this).matches()
