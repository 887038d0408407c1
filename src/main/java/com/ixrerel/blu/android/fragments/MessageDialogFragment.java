package com.ixrerel.blu.android.fragments;

/**
 * The message sheet with positive, negative and neutral actions (setMessage, setPositiveButton,
 * setNegativeButton, setNeutralButton, show(fm)); the same sheet as CustomBottomSheetDialogFragment.
 */
public class MessageDialogFragment extends CustomBottomSheetDialogFragment {
}
