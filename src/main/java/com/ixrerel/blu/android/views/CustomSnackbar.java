/*
 * A snackbar on BaseTransientBottomBar that shows a custom layout with a header, content text and
 * an action button. make inflates snackbar_view, wraps it with a scale-animation callback, removes
 * the bar's padding and sets the duration. The fluent setters then look up their child view on
 * every call and return this, so they can be chained before show. Header and action are set to
 * visible only through their setters.
 */
package com.ixrerel.blu.android.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.ixrerel.blu.android.R;
import com.google.android.material.snackbar.BaseTransientBottomBar;

public class CustomSnackbar extends BaseTransientBottomBar<CustomSnackbar> {

	/**
	 * Private, so instances come only from make, which supplies the inflated view and the
	 * callback.
	 */
	private CustomSnackbar(@NonNull ViewGroup parent, @NonNull View content, @NonNull ContentViewCallback contentViewCallback) {
		super(parent, content, contentViewCallback);
	}

	/**
	 * A custom duration in milliseconds for make; BaseTransientBottomBar accepts positive values
	 * besides its own LENGTH constants.
	 */
	public static final int LENGTH_10SEC = 10000;

	public static CustomSnackbar make(@NonNull final ViewGroup viewGroup, int duration) {

		// attachToRoot is false because the bar places the content view itself.
		final View customView = LayoutInflater.from(viewGroup.getContext()).inflate(
				R.layout.snackbar_view,
				viewGroup,
				false);

		final ContentViewCallback contentCallback = new ContentViewCallback(customView);
		CustomSnackbar customSnackbar = new CustomSnackbar(viewGroup, customView, contentCallback);
		// Clears the padding of the bar's own view so the custom layout reaches its edges.
		customSnackbar.getView().setPadding(0, 0, 0, 0);

		customSnackbar.setDuration(duration);

		return customSnackbar;
	}

	public CustomSnackbar setBackgroundColor(@ColorInt int color) {
		View root = getView().findViewById(R.id.container);
		root.setBackgroundColor(color);
		return this;
	}

	public CustomSnackbar setAction(CharSequence text, final View.OnClickListener onClickListener) {
		Button button = getView().findViewById(R.id.snackbar_action);
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		// The listener is wrapped so the bar is dismissed after the caller's click handler runs.
		button.setOnClickListener(v -> {
			onClickListener.onClick(v);
			dismiss();
		});
		return this;
	}

	public CustomSnackbar setActionTextColor(@ColorInt int color) {
		Button button = getView().findViewById(R.id.snackbar_action);
		button.setTextColor(color);
		return this;
	}

	public CustomSnackbar setContent(CharSequence text) {
		TextView textView = getView().findViewById(R.id.snackbar_content);
		textView.setText(text);
		return this;
	}

	public CustomSnackbar setContentTextColor(@ColorInt int color) {
		TextView textView = getView().findViewById(R.id.snackbar_content);
		textView.setTextColor(color);
		return this;
	}

	public CustomSnackbar setHeader(CharSequence text) {
		TextView textView = getView().findViewById(R.id.snackbar_header);
		// Made visible on each call, so setting a header is what shows it.
		textView.setVisibility(View.VISIBLE);
		textView.setText(text);
		return this;
	}

	public CustomSnackbar setHeaderTextColor(@ColorInt int color) {
		TextView textView = getView().findViewById(R.id.snackbar_header);
		textView.setTextColor(color);
		return this;
	}



	/**
	 * Animates the custom content by its vertical scale when the bar enters or leaves.
	 */
	private static class ContentViewCallback implements BaseTransientBottomBar.ContentViewCallback {

		private View content;

		public ContentViewCallback(View content) {
			this.content = content;
		}

		@Override
		public void animateContentIn(int delay, int duration) {
			// Reset to collapsed first, so the content grows from zero height over the given
			// duration after the delay.
			content.setScaleY(0f);
			content.animate().scaleY(1f).setDuration(duration).setStartDelay(delay);

		}

		@Override
		public void animateContentOut(int delay, int duration) {
			// Starts from full height so the exit always shrinks from a visible state.
			content.setScaleY(1f);
			content.animate().scaleY(0f).setDuration(duration).setStartDelay(delay);
		}
	}
}
