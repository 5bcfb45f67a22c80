/*
 * Shows a confirm/cancel dialog whose body is plain text followed by a bold part, and reports the
 * outcome to the host activity with the int id given to newInstance. The strings pass through the
 * arguments bundle into onCreate's fields. onCreateView lays them out and hides the title, body or
 * cancel label when its text is null. Each button, the close icon and a system cancel calls the
 * matching listener. The host must implement both listener interfaces, because getActivity() is
 * cast to them on each path, and a missing one throws ClassCastException when that path runs.
 */
package co.normelia.android.fragments;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import co.normelia.android.R;
import co.normelia.android.widgets.FontIconTextView;

public class BoldedDialogFragment extends DialogFragment {
    String title;
    String bodyPlain;
    String bodyBold;
    String confirmText;
    String cancelText;
    /**
     * Returned in every confirmed and cancelled call, so one activity can tell several of these
     * dialogs apart.
     */
    int fragmentId;

    /**
     * Called with the dialog's id when the confirm button is tapped.
     */
    public interface BoldedDialogFragmentConfirmListener {
        void confirmed(int id);
    }

    /**
     * Called with the dialog's id from the close icon, the cancel label, or a back press or
     * outside touch.
     */
    public interface BoldedDialogFragmentCancelListener {
        void cancelled(int id);
    }

    public static BoldedDialogFragment newInstance(int id, String title, String bodyPlain, String bodyBold, String confirmText, String cancelText) {
        BoldedDialogFragment f = new BoldedDialogFragment();
        Bundle args = new Bundle();
        args.putInt("fragmentId", id);
        args.putString("title", title);
        args.putString("bodyPlain", bodyPlain);
        args.putString("bodyBold", bodyBold);
        args.putString("confirmText", confirmText);
        args.putString("cancelText", cancelText);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentId = getArguments().getInt("fragmentId");
        title = getArguments().getString("title");
        bodyPlain = getArguments().getString("bodyPlain");
        bodyBold = getArguments().getString("bodyBold");
        confirmText = getArguments().getString("confirmText");
        cancelText = getArguments().getString("cancelText");
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        BoldedDialogFragmentCancelListener listener = ((BoldedDialogFragmentCancelListener) getActivity());
        listener.cancelled(fragmentId);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_generic, container, false);

        FontIconTextView closeFontIconTextView = rootView.findViewById(R.id.closeFontIconTextView);
        closeFontIconTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BoldedDialogFragment.BoldedDialogFragmentCancelListener listener = ((BoldedDialogFragment.BoldedDialogFragmentCancelListener) getActivity());
                listener.cancelled(fragmentId);
                dismiss();
            }
        });

        TextView titleTextView = rootView.findViewById(R.id.titleTextView);
        if (title != null) {
            titleTextView.setText(title);
        } else {
            // INVISIBLE keeps the view's space in the layout, unlike GONE.
            titleTextView.setVisibility(View.INVISIBLE);
        }

        TextView bodyTextView = rootView.findViewById(R.id.bodyTextView);
        if (bodyPlain != null || bodyBold != null) {
            // A missing part is treated as empty text.
            String plain = bodyPlain != null ? bodyPlain : "";
            String bold = bodyBold != null ? bodyBold : "";
            SpannableString ss = new SpannableString(plain + bold);
            // Bold starts at the first character of bodyBold; e.g.
            // "Delete " + "Gate" bolds "Gate".
            ss.setSpan(new StyleSpan(Typeface.BOLD), plain.length(), ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            bodyTextView.setText(ss);
        } else {
            bodyTextView.setVisibility(View.INVISIBLE);
        }

        TextView cancelTextView = rootView.findViewById(R.id.cancelTextView);
        if (cancelText != null) {
            cancelTextView.setText(cancelText);
            cancelTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BoldedDialogFragment.BoldedDialogFragmentCancelListener listener = ((BoldedDialogFragment.BoldedDialogFragmentCancelListener) getActivity());
                    listener.cancelled(fragmentId);
                    dismiss();
                }
            });
        } else {
            // Hiding the label still leaves the close icon and a system cancel as ways to cancel.
            cancelTextView.setVisibility(View.INVISIBLE);
        }

        Button confirmButton = rootView.findViewById(R.id.confirmButton);
        // A null confirm text falls back to the R.string.ok resource, so the confirm button always
        // has a label.
        if (confirmText != null) {
            confirmButton.setText(confirmText);
        } else {
            confirmButton.setText(R.string.ok);
        }
        // The handler is attached whatever the label, so confirm is always available.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BoldedDialogFragment.BoldedDialogFragmentConfirmListener listener = ((BoldedDialogFragment.BoldedDialogFragmentConfirmListener) getActivity());
                listener.confirmed(fragmentId);
                dismiss();
            }
        });

        return rootView;
    }

}
