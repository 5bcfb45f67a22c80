package co.normelia.android.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import co.normelia.android.R;

/**
 * Dialog appearing when a new gate has been paired
 */
public class GatePairedDialogFragment extends DialogFragment {

    /**
     * The host activity must implement this; every exit path casts getActivity() to it and calls
     * gatePaired().
     */
    public interface GatePairedDialogListener {
        void gatePaired();
    }

    /**
     * Creates the fragment with no arguments, so nothing needs restoring after recreation.
     */
    public static GatePairedDialogFragment newInstance() {
        return new GatePairedDialogFragment();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling with back or an outside tap reports the same event as the buttons, so the
        // host sees one outcome either way.
        GatePairedDialogListener listener = (GatePairedDialogListener) getActivity();
        listener.gatePaired();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gate_paired, container, false);

        rootView.findViewById(R.id.confirmButton).setOnClickListener(v -> closeAndExit());
        rootView.findViewById(R.id.closeFontIconTextView).setOnClickListener(v -> closeAndExit());

        return rootView;
    }

    /**
     * Shared by both buttons; dismissing first is safe because getActivity() stays set until the
     * fragment detaches.
     */
    private void closeAndExit() {
        dismiss();
        GatePairedDialogListener listener = (GatePairedDialogListener) getActivity();
        listener.gatePaired();
    }
}
