/*
 * The constructor reads the range, labels and suffix from XML attributes. onSetInitialValue
 * restores the stored value. onBindDialogView maps the range onto a SeekBar that starts at 0, and
 * onProgressChanged relabels the dialog while the slider is dragged. onDialogClosed turns the
 * progress back into a value and, on OK, stores it through setValue, which also refreshes the row
 * that onBindView labels.
 */
package com.allarix.wp.lib.gl;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * An int preference picked with a slider in a dialog, from minimum to maximum. The row shows the
 * current value. label0..label4 name the values minimum to minimum + 4; other values show as the
 * number followed by labelSuffix. With alwaysEnabled the slider stays usable when the preference it
 * depends on is off.
 */
public class MySeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
	private final int mMin;
	private final int mMax;
	private final boolean mAlwaysEnabled;
	private final String mSuffix;
	/**
	 * Entries stay null where the matching label attribute is unset, and getLabel then falls back
	 * to the number.
	 */
	private final String[] mLabels = new String[5];
	private int mValue;
	private SeekBar mBar;
	private TextView mCur;

	public MySeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MySeekBarPreference);
		mMin = a.getInt(R.styleable.MySeekBarPreference_minimum, 0);
		mMax = a.getInt(R.styleable.MySeekBarPreference_maximum, 100);
		mAlwaysEnabled = a.getBoolean(R.styleable.MySeekBarPreference_alwaysEnabled, false);
		String suffix = a.getString(R.styleable.MySeekBarPreference_labelSuffix);
		mSuffix = suffix == null ? "" : suffix;
		for (int i = 0; i < mLabels.length; i++) {
			// Reads index label0 + i, so label0 to label4 must be consecutive indices of the
			// styleable.
			mLabels[i] = a.getString(R.styleable.MySeekBarPreference_label0 + i);
		}
		a.recycle();
		// Starting value, and also the fallback that getPersistedInt uses in onSetInitialValue
		// when nothing is stored yet.
		mValue = mMin;
		setDialogLayoutResource(R.layout.slider_preference);
		setWidgetLayoutResource(R.layout.slider_preference_widget);
	}

	private void setValue(int value) {
		mValue = value;
		// notifyChanged makes the row rebind, so onBindView shows the new label.
		persistInt(mValue);
		notifyChanged();
	}

	private String getLabel(int value) {
		// With min 10 and label2 set, value 12 gives i = 2 and returns label2. Value 17 gives i =
		// 7, which is out of range, so the result is "17" plus the suffix.
		int i = value - mMin;
		if (i >= 0 && i < mLabels.length && mLabels[i] != null) {
			return mLabels[i];
		}
		return value + mSuffix;
	}

	@Override
	public boolean isEnabled() {
		return mAlwaysEnabled || super.isEnabled();
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, mMin);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		setValue(restorePersistedValue ? getPersistedInt(mValue) : (Integer) defaultValue);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		TextView widget = (TextView) view.findViewById(R.id.slider_preference_widget);
		if (widget != null) {
			widget.setText(getLabel(mValue));
		}
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		((TextView) view.findViewById(R.id.slider_min)).setText(getLabel(mMin));
		((TextView) view.findViewById(R.id.slider_max)).setText(getLabel(mMax));
		mCur = (TextView) view.findViewById(R.id.slider_cur);
		mCur.setText(getLabel(mValue));
		mBar = (SeekBar) view.findViewById(R.id.slider_bar);
		// SeekBar progress starts at 0, so progress holds value - mMin. With min 10 and max 50 the
		// bar's max is 40, and value 25 sits at progress 15.
		mBar.setMax(mMax - mMin);
		mBar.setProgress(mValue - mMin);
		mBar.setOnSeekBarChangeListener(this);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		// The value is read even when the dialog is cancelled. It is stored only on a positive
		// result that the change listener accepts.
		int value = mBar.getProgress() + mMin;
		if (positiveResult && callChangeListener(value)) {
			setValue(value);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Fires while the slider is dragged, so the dialog label follows it without storing
		// anything.
		mCur.setText(getLabel(progress + mMin));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
