package co.normelia.android.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import co.normelia.android.R;

/**
 * Dialog asking to confirm provisioning or deleting a gate. The host activity must implement
 * {@link ResetGateDialogListener}: the Confirm* click listeners of this package report the choice
 * to it with the type given to newInstance.
 */
public class ResetGateDialogFragment extends DialogFragment {

    /**
     * reset is true only on explicit confirmation; the close icon and the cancel button report
     * false with the same type (back or a tap outside only closes the dialog).
     */
    public interface ResetGateDialogListener {
        void confirmReset(int type, boolean reset);
    }

    /**
     * type picks the mode: 1 or 2 asks to provision the gate, any other value to delete it.
     */
    public static ResetGateDialogFragment newInstance(int type, String gateName) {
        ResetGateDialogFragment f = new ResetGateDialogFragment();

        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("gateName", gateName);
        f.setArguments(args);
        return f;
    }

    int type;
    String gateName;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "type" key reads as 0, which selects the delete dialog.
        type = requireArguments().getInt("type");
        gateName = requireArguments().getString("gateName");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_reset_gate, container, false);
        TextView titleView = rootView.findViewById(R.id.title);
        TextView messageView = rootView.findViewById(R.id.messageTextView);
        View closeIcon = rootView.findViewById(R.id.closeFontIconTextView);
        View cancelButton = rootView.findViewById(R.id.cancelButton);
        View confirmResetButton = rootView.findViewById(R.id.confirmResetButton);

        if (type == 1 || type == 2) {
            titleView.setText(getString(R.string.reset_gate_provision_title, gateName));
            messageView.setText(R.string.reset_gate_provision_message);
            confirmResetButton.setOnClickListener(new ConfirmResetTrueListener(this));
            closeIcon.setOnClickListener(new ConfirmResetFalseListener(this));
            cancelButton.setOnClickListener(new ConfirmResetFalseAltListener(this));
        } else {
            titleView.setText(getString(R.string.reset_gate_delete_title, gateName));
            messageView.setText(R.string.reset_gate_delete_message);
            // The user must type the gate name; a wrong name keeps the dialog open.
            View confirmResetEditText = rootView.findViewById(R.id.confirmResetEditText);
            View deleteButton = rootView.findViewById(R.id.deleteButton);
            confirmResetEditText.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            confirmResetButton.setVisibility(View.GONE);
            deleteButton.setOnClickListener(new ConfirmResetByNameListener(this, confirmResetEditText));
            // The close icon and the cancel button both cancel the delete.
            closeIcon.setOnClickListener(new ConfirmResetFalseOtherListener(this));
            cancelButton.setOnClickListener(new ConfirmResetFalseOtherListener(this));
        }

        return rootView;
    }
}
