/*
 * Asks the user to confirm either provisioning or deleting a named gate, choosing the layout from
 * the integer type passed to newInstance. The type and the gate name travel in the argument bundle
 * and are read back in onCreate. Every answer goes to the host activity through
 * ResetGateDialogListener.confirmReset with the same type, so the host can tell which action was
 * answered. Provisioning needs one button press, while deletion also requires the user to retype
 * the gate name exactly.
 */
package co.normelia.android.fragments;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import co.normelia.android.R;

/**
 * Dialog asking to confirm provisioning or deleting a gate
 */
public class ResetGateDialogFragment extends DialogFragment {

    public interface ResetGateDialogListener {
        void confirmReset(int type, boolean reset);
    }

    /**
     * The type is stored as given and nothing checks its range, so any value other than 1 or 2
     * selects the delete layout.
     */
    public static ResetGateDialogFragment newInstance(int type, String gateName){
        ResetGateDialogFragment f = new ResetGateDialogFragment();

        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("gateName", gateName);
        f.setArguments(args);
        return f;
    }

    /**
     * Filled from the arguments in onCreate, which the fragment lifecycle runs before
     * onCreateView. onCreateView and its click handlers read these fields.
     */
    int type;
    String gateName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getArguments().getInt("type");
        gateName = getArguments().getString("gateName");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;

        // Types 1 and 2 show the provision dialog, every other type the delete dialog
        if(type == 1 || type == 2){
            rootView = inflater.inflate(R.layout.fragment_reset, container, false);
            final View titleView = rootView.findViewById(R.id.title);
            ((TextView)titleView).setText("Provision " + gateName + "?");
            final View resetButton = rootView.findViewById(R.id.confirmResetButton);
            resetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ResetGateDialogListener listener = (ResetGateDialogListener) getActivity();
                    // Sends true when the user accepts. The two cancel paths below send false with
                    // the same type.
                    listener.confirmReset(type, true);
                    dismiss();
                }
            });
            final View cancelIcon = rootView.findViewById(R.id.closeFontIconTextView);
            cancelIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ResetGateDialogListener listener = (ResetGateDialogListener) getActivity();
                    listener.confirmReset(type, false);
                    dismiss();
                }
            });
            final View cancelButton = rootView.findViewById(R.id.cancelButton);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ResetGateDialogListener listener = (ResetGateDialogListener) getActivity();
                    listener.confirmReset(type, false);
                    dismiss();
                }
            });
        } else {
            rootView = inflater.inflate(R.layout.fragment_delete, container, false);
            final View titleView = rootView.findViewById(R.id.title);
            ((TextView)titleView).setText("Delete " + gateName + "?");
            // Kept as a plain View and cast to EditText only when the delete button is clicked, so
            // the text is read at click time, not at inflation.
            final View confirmResetEditText = rootView.findViewById(R.id.confirmResetEditText);
            final View deleteButton = rootView.findViewById(R.id.deleteButton);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String result = ((EditText)confirmResetEditText).getText().toString();
                    // Exact, case-sensitive comparison: with gateName "Front Gate", typing "front
                    // gate" fails. On a failure only the toast is shown and the listener gets no
                    // call, and the dialog still closes on the line after the if block.
                    if(result.equals(gateName)){
                        ResetGateDialogListener listener = (ResetGateDialogListener) getActivity();
                        listener.confirmReset(type, true);
                    }else{
                        Toast.makeText(getActivity(), "You must enter the gate name exactly.", Toast.LENGTH_SHORT).show();
                    }
                    dismiss();
                }
            });
            final View cancelIcon = rootView.findViewById(R.id.closeFontIconTextView);
            cancelIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ResetGateDialogListener listener = (ResetGateDialogListener) getActivity();
                    listener.confirmReset(type, false);
                    dismiss();
                }
            });
        }

        return rootView;
    }


}
