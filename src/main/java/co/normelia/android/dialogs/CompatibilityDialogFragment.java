/*
 * Shows a dialog with a caller-supplied title and body, and closes it when the OK button or the
 * close icon is tapped. newInstance stores both strings in the arguments bundle, onCreate reads
 * them into fields, and onCreateView places them in the inflated layout. Because the text travels
 * through the arguments, it survives the system recreating the fragment.
 */
package co.normelia.android.dialogs;

import android.app.DialogFragment;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.normelia.android.R;

public class CompatibilityDialogFragment extends DialogFragment {
    String fragmentTitle;
    String fragmentText;

    public static CompatibilityDialogFragment newInstance(String fragmentTitle, String fragmentText) {
        CompatibilityDialogFragment f = new CompatibilityDialogFragment();
        // These keys must match the ones read back in onCreate.
        Bundle args = new Bundle();
        args.putString("fragmentTitle", fragmentTitle);
        args.putString("fragmentText", fragmentText);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Depends on the bundle that newInstance attached.
        fragmentTitle = getArguments().getString("fragmentTitle");
        fragmentText = getArguments().getString("fragmentText");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the dialog fragment adds the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_compatibility, container, false);

        View titleTextView = rootView.findViewById(R.id.titleTextView);
        ((TextView) titleTextView).setText(fragmentTitle);

        View bodyTextView = rootView.findViewById(R.id.bodyTextView);
        ((TextView) bodyTextView).setText(fragmentText);

        View okButton = rootView.findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Both buttons only dismiss the dialog; no result is reported to the host.
        View cancelButton = rootView.findViewById(R.id.closeFontIconTextView);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return rootView;
    }
}
