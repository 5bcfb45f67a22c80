/*
 * Shows a fixed notice that a gate was paired and tells the host activity once the user leaves it.
 * The confirm button and the close icon both go through closeAndExit, which dismisses the dialog
 * and then calls gatePaired. A back press or outside tap reaches onCancel, which calls gatePaired
 * as well. The host activity must implement GatePairedDialogListener, since each of these paths
 * casts getActivity() to it.
 */
package co.normelia.android.dialogs;

import androidx.fragment.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.normelia.android.R;

/**
 * Dialog appearing when a new gate has been paired
 */
public class GatePairedDialogFragment extends DialogFragment {

    public interface GatePairedDialogListener {
        void gatePaired();
    }

    public static GatePairedDialogFragment newInstance(){
        GatePairedDialogFragment f = new GatePairedDialogFragment();

        Bundle args = new Bundle();
        return f;
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // The cast throws ClassCastException if the host does not implement the listener. Calling
        // dismiss() in closeAndExit does not route through onCancel, so each way out reports only
        // once.
        GatePairedDialogListener listener = (GatePairedDialogListener) getActivity();
        listener.gatePaired();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gate_paired, container, false);


        final View confirmButton = rootView.findViewById(R.id.confirmButton);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAndExit();
            }
        });

        final View closeButton = rootView.findViewById(R.id.closeFontIconTextView);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAndExit();
            }
        });

        return rootView;
    }

    private void closeAndExit() {
        dismiss();
        GatePairedDialogListener listener = (GatePairedDialogListener) getActivity();
        listener.gatePaired();
    }
}
