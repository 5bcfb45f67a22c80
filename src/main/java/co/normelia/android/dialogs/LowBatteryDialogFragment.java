package co.normelia.android.dialogs;

import androidx.fragment.app.DialogFragment;

/**
 * The low-battery dialog that DismissClickListener closes. Written from its one caller, which only
 * calls dismiss(); the first commit has no other trace of it.
 */
public class LowBatteryDialogFragment extends DialogFragment {
}
