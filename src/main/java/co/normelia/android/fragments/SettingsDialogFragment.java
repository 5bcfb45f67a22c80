package co.normelia.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import co.normelia.android.R;

/**
 * Dialog with a given title and two action buttons
 */
public class SettingsDialogFragment extends DialogFragment {


    // Use this instance of the interface to deliver action events
    SettingsDialogListener mListener;

    /* The activity that creates an instance of this dialog fragment must
     * implement this interface in order to receive event callbacks.
     * Each method passes the DialogFragment in case the host needs to query it. */
    public interface SettingsDialogListener {
        /**
         * Both callbacks pass this fragment so the host can tell which dialog fired when several
         * are shown.
         */
        public void onDialogPositiveClick(DialogFragment dialog);
        public void onDialogNegativeClick(DialogFragment dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Without a "title" argument the builder has no message or buttons, so an empty dialog is
        // returned after the error log.
        if(this.getArguments().containsKey("title")) {
            builder.setMessage(this.getArguments().getString("title"))
                    .setPositiveButton(this.getArguments().getString("button"), new DialogInterface.OnClickListener() {
                        // mListener is set in onAttach, which runs before onCreateDialog, so it is
                        // non-null here.
                        public void onClick(DialogInterface dialog, int id) {
                            // Send the positive button event back to the host activity
                            mListener.onDialogPositiveClick(SettingsDialogFragment.this);
                        }
                    })

                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Send the negative button event back to the host activity
                            mListener.onDialogNegativeClick(SettingsDialogFragment.this);
                        }
                    });
        } else {
            Log.e("SETTINGS_DIALOG_FGMT","Failed to build fragment.");
        }
        // Create the AlertDialog object and return it
        return builder.create();
    }

    /*
    Used to pass dialog properties to the fragment
     */
    public static SettingsDialogFragment newInstance(String title, String button){
        // Use this rather than the constructor; onCreateDialog reads getArguments() and would
        // throw on a null bundle.
        SettingsDialogFragment customAD = new SettingsDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("button", button);
        customAD.setArguments(args);

        return customAD;
    }

    // Override the Fragment.onAttach() method to instantiate the SettingsDialogListener
    @Override
    public void onAttach(Activity activity) {
        // Fails fast on attach if the host does not implement the interface, instead of failing
        // later on a click.
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the SettingsDialogListener so we can send events to the host
            mListener = (SettingsDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement NoticeDialogListener");
        }
    }
}
