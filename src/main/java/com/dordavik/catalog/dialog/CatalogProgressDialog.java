package com.dordavik.catalog.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dordavik.catalog.R;

import java.text.NumberFormat;

/**
 * An AlertDialog that shows a progress bar with number and percent text. Setters called before
 * onCreate store their values in the pending fields, and onCreate applies them once the views
 * exist.
 */
public class CatalogProgressDialog extends AlertDialog {
	private int style = STYLE_SPINNER;
	private ProgressBar progressBar;
	private TextView numberView;
	private TextView percentView;
	private Handler updateHandler;
	private Drawable progressDrawable;
	private Drawable indeterminateDrawable;
	private CharSequence pendingMessage;
	private String progressFormat;
	private NumberFormat percentFormat;

	private TextView messageView;
	private Context context;


	/**
	 * Pending values are applied in onCreate only when greater than zero, so a stored zero or
	 * negative value is never passed on.
	 */
	private int pendingProgress;
	private int pendingMax;
	private int pendingSecondaryProgress;
	private int pendingIncrement;
	private int pendingSecondaryIncrement;
	private boolean pendingIndeterminate;

	/**
	 * Default style.
	 */
	public static final int STYLE_SPINNER = 0;

	/**
	 * Style in which the progress numbers are refreshed and the message is
	 * shown by the dialog itself.
	 */
	public static final int STYLE_HORIZONTAL = 1;

	/**
	 * Binary units: 1 KB is 1024 bytes and 1 MB is 1024 × 1024 = 1048576 bytes.
	 */
	private final long kilobyte = 1024;
	private final long megabyte = 1048576;
	/**
	 * The 1 and 2 in %1d and %2d are minimum widths, not argument indexes, so values fill the
	 * placeholders in call order.
	 */
	private final String formatKbOfKb = "%1d КБ/%2d КБ";
	private final String formatKbOfMb = "%1d КБ/%2d МБ";
	private final String formatMbOfMb = "%1d МБ/%2d МБ";
	private boolean useUnitFormat = true;

	public CatalogProgressDialog(Context context) {
		super(context);
		initFormats();
		this.context = context;
	}

	public void setUnitFormatEnabled(boolean enabled){
		useUnitFormat = enabled;
	}

	private void initFormats() {
		progressFormat = "%1d/%2d";
		// No fraction digits, so a ratio of 0.456 is shown as "46%".
		percentFormat = NumberFormat.getPercentInstance();
		percentFormat.setMaximumFractionDigits(0);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// The handler is created here, so updateProgressView does nothing until onCreate has run.
		updateHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				int progress = progressBar.getProgress();
				int max = progressBar.getMax();
				if (progressFormat != null) {
					String format = progressFormat;
					// Values are byte counts; show them in KB or MB
					if (useUnitFormat) {
						// Integer division truncates. For example, 3,500,000 bytes shows as 3 MB
						// and 500,000 bytes as 488 KB. Exactly 1048576 bytes is not above the
						// limit, so it stays in KB as 1024.
						if (progress > megabyte) {
							// Set here, not through setProgressFormat, which would queue this
							// refresh again and again
							format = progressFormat = formatMbOfMb;
							progress = (int) (progress / megabyte);
						} else {
							progress = (int) (progress / kilobyte);
						}
						if (max > megabyte) {
							max = (int) (max / megabyte);
						} else {
							max = (int) (max / kilobyte);
						}
					}
					numberView.setText(String.format(format, progress, max));
				} else {
					numberView.setText("");
				}
				if (percentFormat != null) {
					// The percent uses the raw byte counts from the bar, not the scaled KB or MB
					// numbers.
					double percent = (double) progressBar.getProgress()
							/ (double) progressBar.getMax();
					SpannableString tmp = new SpannableString(
							percentFormat.format(percent));
					tmp.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
							tmp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					percentView.setText(tmp);
				} else {
					percentView.setText("");
				}
			}
		};
		View view = inflater.inflate(R.layout.alert_dialog_progress, null);
		this.progressBar = (ProgressBar) view.findViewById(
				R.id.progress);
		this.numberView = (TextView) view.findViewById(
				R.id.progress_number);
		this.percentView = (TextView) view.findViewById(
				R.id.progress_percent);
		this.messageView = (TextView) view.findViewById(
				R.id.message);
		// The view is set before super.onCreate so the alert installs this layout when it builds
		// its content.
		setView(view);

		// Max is applied before progress because the bar clamps progress to its current maximum.
		if (pendingMax > 0) {
			setMax(pendingMax);
		}
		if (pendingProgress > 0) {
			setProgress(pendingProgress);
		}
		if (pendingSecondaryProgress > 0) {
			setSecondaryProgress(pendingSecondaryProgress);
		}
		if (pendingIncrement > 0) {
			incrementProgressBy(pendingIncrement);
		}
		if (pendingSecondaryIncrement > 0) {
			incrementSecondaryProgressBy(pendingSecondaryIncrement);
		}
		if (progressDrawable != null) {
			setProgressDrawable(progressDrawable);
		}
		if (indeterminateDrawable != null) {
			setIndeterminateDrawable(indeterminateDrawable);
		}
		if (pendingMessage != null) {
			setMessage(pendingMessage);
		}
		// Applied even when false, so the bar always ends in the stored mode.
		setIndeterminate(pendingIndeterminate);
		// One refresh after all stored values are applied.
		updateProgressView();

		super.onCreate(savedInstanceState);
	}
	/**
	 * Gets the current progress.
	 * 
	 * @return The current progress.
	 */
	public int getProgress() {
		// Before onCreate, this returns the last value stored by setProgress.
		return progressBar != null ? progressBar.getProgress()
				: pendingProgress;
	}

	/**
	 * Sets the current progress.
	 * 
	 * @param value
	 *            The current progress.
	 */
	public void setProgress(int value) {
		if (progressBar != null) {
			progressBar.setProgress(value);
			updateProgressView();
		} else {
			pendingProgress = value;
		}
	}



	/**
	 * Sets the current secondary progress.
	 * 
	 * @param secondaryProgress
	 *            the current secondary progress.
	 */
	public void setSecondaryProgress(int secondaryProgress) {
		if (progressBar != null) {
			progressBar.setSecondaryProgress(secondaryProgress);
			updateProgressView();
		} else {
			pendingSecondaryProgress = secondaryProgress;
		}
	}

	/**
	 * Sets the maximum allowed progress value.
	 * 
	 * @param max The maximum value.
	 */
	public void setMax(int max) {
		// A total above 1048576 bytes selects the KB/MB pattern, anything else KB/KB. The handler
		// switches to MB/MB once progress also passes 1 MB.
		if (useUnitFormat) {
			if (max > megabyte) {
				setProgressFormat(formatKbOfMb);
			} else {
				setProgressFormat(formatKbOfKb);
			}
		}
		if (progressBar != null) {
			progressBar.setMax(max);
			updateProgressView();
		} else {
			pendingMax = max;
		}
	}


	/**
	 * Increments the current progress value.
	 * 
	 * @param diff
	 *            The amount by which the current progress will be incremented.
	 */
	public void incrementProgressBy(int diff) {
		if (progressBar != null) {
			progressBar.incrementProgressBy(diff);
			updateProgressView();
		} else {
			// Increments made before creation add up. For example, 10 and then 5 are applied as a
			// single 15.
			pendingIncrement += diff;
		}
	}

	/**
	 * Increments the current secondary progress value.
	 * 
	 * @param diff
	 *            The amount by which the secondary progress will be incremented.
	 */
	public void incrementSecondaryProgressBy(int diff) {
		if (progressBar != null) {
			progressBar.incrementSecondaryProgressBy(diff);
			updateProgressView();
		} else {
			pendingSecondaryIncrement += diff;
		}
	}

	/**
	 * Sets the drawable to be used to display the progress value.
	 * 
	 * @param d
	 *            The drawable to be used to display the progress value.
	 */
	public void setProgressDrawable(Drawable d) {
		if (progressBar != null) {
			progressBar.setProgressDrawable(d);
		} else {
			progressDrawable = d;
		}
	}

	/**
	 * Sets the drawable to be used to display the indeterminate progress value.
	 * 
	 * @param d
	 *            The drawable to be used to display the indeterminate progress
	 *            value.
	 */
	public void setIndeterminateDrawable(Drawable d) {
		if (progressBar != null) {
			progressBar.setIndeterminateDrawable(d);
		} else {
			indeterminateDrawable = d;
		}
	}

	/**
	 * Change the indeterminate mode of the progress bar.
	 * 
	 * @param indeterminate
	 *            true to enable indeterminate mode, false to disable it.
	 */
	public void setIndeterminate(boolean indeterminate) {
		if (progressBar != null) {
			progressBar.setIndeterminate(indeterminate);
		} else {
			pendingIndeterminate = indeterminate;
		}
	}



	/**
	 * Sets an additional optional message to be displayed
	 * 
	 * @param message
	 *            The message to display.
	 */
	@Override
	public void setMessage(CharSequence message) {
		if (progressBar != null) {
			if (style == STYLE_HORIZONTAL) {
				super.setMessage(message);
			} else {
				messageView.setText(message);
			}
		} else {
			pendingMessage = message;
		}
	}

	/**
	 * Sets the style of this ProgressDialog, either STYLE_SPINNER or
	 * STYLE_HORIZONTAL. The default is STYLE_SPINNER.
	 * 
	 * @param style
	 *            The new style for this ProgressDialog.
	 */
	public void setStyle(int style) {
		// Only STYLE_HORIZONTAL refreshes the number and percent text, and only it routes messages
		// to the alert's own message.
		this.style = style;
	}

	/**
	 * Change the format of the small text showing current and maximum units of
	 * progress. The default is "%1d/%2d".
	 * 
	 * @param format
	 *            A string passed to String.format(String, Object...); use a
	 *            well-placed %1d for the current value and %2d for the maximum
	 *            value, or null to clear the numbers.
	 */
	public void setProgressFormat(String format) {
		progressFormat = format;
		updateProgressView();
	}

	private void updateProgressView(){
		// A message is sent only when none is already queued, so a burst of updates produces one
		// redraw.
		if (style == STYLE_HORIZONTAL && updateHandler != null && !updateHandler.hasMessages(0)) {
			updateHandler.sendEmptyMessage(0);
		}
	}
}
