/*
 * Tells the user that the named tenant was confirmed and notifies the host activity when the
 * dialog is left. newInstance puts the tenant name into the argument bundle, onCreate reads it
 * back, and onCreateView substitutes it into a string resource. The confirm button and the close
 * icon both run closeAndExit, and a back press or outside tap reaches onCancel. Each way out calls
 * tenantConfirmed, so the host activity must implement TenantConfirmedDialogListener for the casts
 * to succeed.
 */
package co.normelia.android.fragments;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.normelia.android.R;

/**
 * Dialog telling the user that a tenant has been confirmed.
 */
public class TenantConfirmedDialogFragment extends DialogFragment {

    public interface TenantConfirmedDialogListener {
        void tenantConfirmed();
    }

    public static TenantConfirmedDialogFragment newInstance(String tenantName){
        TenantConfirmedDialogFragment f = new TenantConfirmedDialogFragment();

        Bundle args = new Bundle();
        args.putString("tenantName", tenantName);
        f.setArguments(args);
        return f;
    }

    String tenantName;

    @Override
    @SuppressWarnings("ConstantConditions")
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        TenantConfirmedDialogListener listener = (TenantConfirmedDialogListener) getActivity();
        listener.tenantConfirmed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tenantName = getArguments().getString("tenantName");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tenant_confirmed, container, false);

        final TextView bodyView = rootView.findViewById(R.id.bodyTextView);
        // getString formats the resource with tenantName as its argument, filling placeholders the
        // way String.format does.
        bodyView.setText(getString(R.string.tenant_confirm_body, tenantName));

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
        // Dismissing directly does not trigger onCancel, so the listener is called only once,
        // here.
        dismiss();
        TenantConfirmedDialogListener listener = (TenantConfirmedDialogListener) getActivity();
        listener.tenantConfirmed();
    }
}
