/*
 * Prompts the user to update the app and reports the choice to the host activity through
 * UpdateAppDialogFragmentListener.response. onCreateView takes the listener from the host once,
 * and all three click handlers capture it. The update button reports true and then opens the app's
 * store page, while the later link and the close icon report false. Only these buttons report, and
 * each closes the dialog afterwards.
 */
package co.normelia.android.fragments;

import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.normelia.android.R;

/**
 * Dialog fragment prompting the user to update the app
 */
public class UpdateAppDialogFragment extends DialogFragment {
    public static UpdateAppDialogFragment newInstance(){
        return new UpdateAppDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // Cast once when the view is built, so a host that does not implement the listener fails
        // here with ClassCastException instead of on a click.
        final UpdateAppDialogFragmentListener listener = (UpdateAppDialogFragmentListener) getActivity();

        View rootView = inflater.inflate(R.layout.fragment_update_app, container, false);


        View updateButton = rootView.findViewById(R.id.updateButton);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host hears acceptance before the store launch is tried, so it gets true even
                // when no store app can open the link.
                listener.response(true);

                // The market scheme needs an app-store handler; with none installed the launch is
                // skipped and the dialog still closes.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id="
                                + "co.normelia.android"));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No app-store handler available on this device.
                }

                dismiss();
            }
        });
        View laterButton = rootView.findViewById(R.id.laterTextView);
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.response(false);
                dismiss();
            }
        });
        View cancelButton = rootView.findViewById(R.id.closeFontIconTextView);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.response(false);
                dismiss();
            }
        });


        return rootView;
    }

    /**
     * accept is true only when the update button is pressed.
     */
    public interface UpdateAppDialogFragmentListener {
        void response(boolean accept);
    }
}
