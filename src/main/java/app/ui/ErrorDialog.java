package app.ui;

import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;

/**
 * The app-wide message sheet used for error answers (API errors, profile not found ...). Same
 * fluent API as CustomBottomSheetDialogFragment: {@code new ErrorDialog().setMessage(..)
 * .setPositiveButton(..).showSheet(fm)}.
 */
public class ErrorDialog extends CustomBottomSheetDialogFragment {
}
