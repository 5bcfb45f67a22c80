package co.normelia.android.dialogs

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import co.normelia.android.R

/**
 * Shows a title, a message and optional details (hidden when empty), with one button that closes
 * it and calls the listener.
 */
class ErrorDialog : DialogFragment() {

    interface OnDismissListener {
        fun onDismiss()
    }

    /**
     * Not in the arguments bundle, so it is lost when the dialog is recreated; the dialog then
     * closes without calling anything.
     */
    private var listener: OnDismissListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.dialog_error, container, false)
        val args = requireArguments()
        // The views are all in dialog_error, so the lookups are asserted non-null.
        val titleTextView = rootView.findViewById<TextView>(R.id.titleTextView)!!
        val messageTextView = rootView.findViewById<TextView>(R.id.messageTextView)!!
        val detailsTextView = rootView.findViewById<TextView>(R.id.detailsTextView)!!
        val confirmButton = rootView.findViewById<Button>(R.id.confirmButton)!!

        titleTextView.text = args.getString(ARG_TITLE)
        messageTextView.text = args.getString(ARG_MESSAGE)

        // Success popups pass empty details, so the view is hidden rather than left blank.
        val details = args.getString(ARG_DETAILS)
        if (details.isNullOrEmpty()) {
            detailsTextView.visibility = View.GONE
        } else {
            detailsTextView.text = details
        }

        confirmButton.setOnClickListener {
            dismiss()
            listener?.onDismiss()
        }
        return rootView
    }

    /**
     * Back or a tap outside closes the dialog like the button, so the listener runs there too.
     * DialogFragment.onDismiss is not used: it also runs when the dialog is torn down on rotation.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener?.onDismiss()
    }

    companion object {
        private const val ARG_TITLE = "title"
        private const val ARG_MESSAGE = "message"
        private const val ARG_DETAILS = "details"

        fun newInstance(title: String, errorMsg: String, errorDetails: String, listener: OnDismissListener?): ErrorDialog {
            val dialog = ErrorDialog()
            dialog.arguments = Bundle().apply {
                putString(ARG_TITLE, title)
                putString(ARG_MESSAGE, errorMsg)
                putString(ARG_DETAILS, errorDetails)
            }
            dialog.listener = listener
            return dialog
        }
    }
}
