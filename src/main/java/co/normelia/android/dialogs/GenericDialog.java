package co.normelia.android.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import co.normelia.android.R;

/**
 * A dialog with a title, a text, a confirm button and an optional cancel text and close icon. The
 * host activity hears of the choice through ConfirmListener and CancelListener, with the id given
 * to newInstance, so that it can tell its dialogs apart.
 */
public class GenericDialog extends DialogFragment {

    public interface ConfirmListener {
        void onConfirmed(int id);
    }

    public interface CancelListener {
        void onCancelled(int id);
    }

    private int id;

    /**
     * A null title, description or cancel label hides that view; a null done label shows OK.
     */
    public static GenericDialog newInstance(int id, String title, String description, String doneLabel, String cancelLabel, boolean showClose) {
        GenericDialog dialog = new GenericDialog();
        Bundle args = new Bundle();
        args.putInt("id", id);
        args.putString("title", title);
        args.putString("description", description);
        args.putString("doneLabel", doneLabel);
        args.putString("cancelLabel", cancelLabel);
        args.putBoolean("showClose", showClose);
        dialog.setArguments(args);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        id = args.getInt("id");
        View rootView = inflater.inflate(R.layout.fragment_generic, container, false);

        View close = rootView.findViewById(R.id.closeFontIconTextView);
        close.setVisibility(args.getBoolean("showClose") ? View.VISIBLE : View.GONE);
        close.setOnClickListener(v -> cancel());

        showOrHide(rootView.findViewById(R.id.titleTextView), args.getString("title"));
        showOrHide(rootView.findViewById(R.id.bodyTextView), args.getString("description"));

        TextView cancelTextView = rootView.findViewById(R.id.cancelTextView);
        showOrHide(cancelTextView, args.getString("cancelLabel"));
        cancelTextView.setOnClickListener(v -> cancel());

        Button confirmButton = rootView.findViewById(R.id.confirmButton);
        String doneLabel = args.getString("doneLabel");
        confirmButton.setText(doneLabel != null ? doneLabel : getString(android.R.string.ok));
        confirmButton.setOnClickListener(v -> {
            if (getActivity() instanceof ConfirmListener) {
                ((ConfirmListener) getActivity()).onConfirmed(id);
            }
            dismiss();
        });
        return rootView;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        notifyCancelled();
    }

    private void cancel() {
        notifyCancelled();
        dismiss();
    }

    private void notifyCancelled() {
        if (getActivity() instanceof CancelListener) {
            ((CancelListener) getActivity()).onCancelled(id);
        }
    }

    private static void showOrHide(TextView textView, String text) {
        if (text != null) {
            textView.setText(text);
        } else {
            textView.setVisibility(View.GONE);
        }
    }
}
