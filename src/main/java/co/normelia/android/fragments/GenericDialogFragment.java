/*
 * Builds a reusable dialog from up to four optional strings and an integer id. newInstance passes
 * them through the argument bundle, and onCreate reads them back. onCreateView fills the layout
 * from those fields, hides any missing text and wires the buttons. Every button or cancel path
 * reports the same id, so one host can tell several dialogs apart. Confirm goes to
 * GenericDialogFragmentConfirmListener, while the close icon, the cancel text and a framework
 * cancel go to GenericDialogFragmentCancelListener. Both confirm and cancel can always be reached,
 * so the host activity must implement both interfaces.
 */
package co.normelia.android.fragments;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import co.normelia.android.R;
import co.normelia.android.components.FontIconTextView;

/**
 * Fragment for creating a basic dialog
 */
public class GenericDialogFragment extends DialogFragment {

    public interface GenericDialogFragmentConfirmListener {
        void genericConfirmed(int fragmentId);
    }

    public interface GenericDialogFragmentCancelListener {
        void genericCancelled(int fragmentId);
    }

    /**
     * Copied from the arguments in onCreate. Each string is null when the caller passed null, and
     * onCreateView treats that as leaving the part out.
     */
    String title;
    String body;
    String confirmText;
    String cancelText;
    int fragmentId;

    public static GenericDialogFragment newInstance(int fragmentId, String title, String body, String confirmText, String cancelText){
        GenericDialogFragment f = new GenericDialogFragment();

        Bundle args = new Bundle();
        args.putInt("id", fragmentId);
        args.putString("title", title);
        args.putString("body", body);
        args.putString("confirmText", confirmText);
        args.putString("cancelText", cancelText);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading from getArguments() assumes the fragment was made by newInstance. The framework
        // keeps the arguments across recreation, so these fields are rebuilt after a configuration
        // change.
        fragmentId = getArguments().getInt("id");
        title = getArguments().getString("title");
        body = getArguments().getString("body");
        confirmText = getArguments().getString("confirmText");
        cancelText = getArguments().getString("cancelText");
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        GenericDialogFragmentCancelListener listener = (GenericDialogFragmentCancelListener) getActivity();
        listener.genericCancelled(fragmentId);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_generic, container, false);


        final FontIconTextView closeFontIconTextView = (FontIconTextView) rootView.findViewById(R.id.closeFontIconTextView);
        closeFontIconTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host is told before dismiss(). Dismissing directly does not trigger
                // onCancel, so this click reports one cancellation, not two.
                GenericDialogFragmentCancelListener listener = (GenericDialogFragmentCancelListener) getActivity();
                listener.genericCancelled(fragmentId);
                dismiss();
            }
        });

        final TextView titleTextView = (TextView) rootView.findViewById(R.id.titleTextView);

        if(title != null){
            titleTextView.setText(title);
        }else{
            // INVISIBLE keeps the view's space in the layout, so a missing title leaves a blank
            // gap instead of moving the body up.
            titleTextView.setVisibility(View.INVISIBLE);
        }

        final TextView bodyTextView = (TextView) rootView.findViewById(R.id.bodyTextView);

        if(body != null){
            bodyTextView.setText(body);
        }else{
            bodyTextView.setVisibility(View.INVISIBLE);
        }

        final TextView cancelTextView = (TextView) rootView.findViewById(R.id.cancelTextView);

        if(cancelText != null){
            cancelTextView.setText(cancelText);
            cancelTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GenericDialogFragmentCancelListener listener = (GenericDialogFragmentCancelListener) getActivity();
                    listener.genericCancelled(fragmentId);
                    dismiss();
                }
            });
        }else{
            // With no cancelText the cancel link is hidden and never given a listener. The close
            // icon and a framework cancel then remain the only ways to report a cancellation.
            cancelTextView.setVisibility(View.INVISIBLE);
        }

        final Button confirmButton = (Button) rootView.findViewById(R.id.confirmButton);

        // The confirm button is always shown and always wired. For example, newInstance(3,
        // "Title", "Body", null, null) gives a button labelled with R.string.ok that still reports
        // genericConfirmed(3).
        if(confirmText != null){
            confirmButton.setText(confirmText);
        }else{
            confirmButton.setText(R.string.ok);
        }
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GenericDialogFragmentConfirmListener listener = (GenericDialogFragmentConfirmListener) getActivity();
                listener.genericConfirmed(fragmentId);
                dismiss();
            }
        });

        return rootView;
    }
}
