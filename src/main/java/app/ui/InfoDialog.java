package app.ui;

import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;

/**
 * The message sheet used for notices (setMessage, setPositiveButton, show(fm)); the same sheet as
 * CustomBottomSheetDialogFragment.
 */
public class InfoDialog extends CustomBottomSheetDialogFragment {
}
