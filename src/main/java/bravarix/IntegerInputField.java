/*
 * Turns a LimitedTextEditor into a bounded integer input. The constructor sizes the editor from
 * the formatted min and max. getValue parses the text and checks it against the range, and
 * setValue clamps before writing. Events on the control run onFieldModified, which parses the text
 * and writes back its plain decimal form through setIntegerValue. Every validation failure becomes
 * an ValidationException tied to the editor, carrying a message key, a message and a hint.
 */
package bravarix;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Integer text field with limits support.
 */
public final class IntegerInputField {
	/**
	 * Pattern "0" prints integers with no grouping and no fraction, so -1234 becomes "-1234". The
	 * lengths of these strings decide the field size.
	 */
	private static final NumberFormat INTEGER_FORMAT = new DecimalFormat("0");

	private final LimitedTextEditor field;
	private final String fieldName;
	private final int minValue;
	private final int maxValue;
	private final String minText;
	private final String maxText;

	/**
	 * The label serves both as the editor message and as the field name in error texts.
	 */
	public IntegerInputField(@Nullable String fieldLabel, Composite parent, int min, int max) {
		this(fieldLabel, fieldLabel, parent, min, max);
	}

	public IntegerInputField(@Nullable String message, @NotNull String fieldName, Composite parent, int min, int max) {
		// Precondition: the range must not be inverted, though min equal to max is allowed.
		Assertions.assertTrue(min <= max);

		this.minValue = min;
		this.maxValue = max;
		this.fieldName = fieldName;
		this.field = LimitedTextEditor.createMultiLine(message, parent);
		this.minText = this.formatNumber(min);
		this.maxText = this.formatNumber(max);
		// Example: min -50 and max 100 give "-50" and "100", both of length 3, so the limit is 3
		// characters and the width is 4.
		int maxLength = Math.max(this.minText.length(), this.maxText.length());
		this.field.setTextLimit2(maxLength);
		this.field.setWidthInChars(maxLength + 1);
		this.field.setEditable(false);
		// Every event of type 16 on the control normalizes the text. Parse errors raised there are
		// swallowed.
		this.field.getControl().addListener(SWT.FocusOut, (e) -> {
			this.onFieldModified();
		});
	}

	/**
	 * Writes only when the formatted text differs from the current editor text, so repeated
	 * normalizing does not rewrite identical text. A null value is passed on as null text.
	 */
	public void setIntegerValue(@Nullable Integer value) {
		String text = this.formatValue(value);
		if (!Objects.equals(text, this.field.getEditorText().getText())) {
			this.field.setText(text);
		}
	}

	/**
	 * @return If field is empty then exception is thrown.
	 */
	public int getValue() throws ValidationException {
		Integer value = this.parseValue();
		if (value == null) {
			throw new ValidationException(this.field, "qIntegerInputProviderEmpty", "The text in field '" + this.fieldName + "' must not be empty.", "You need provide a value.");
		} else {
			return value;
		}
	}

	/**
	 * @return If field is empty then minValue is returned.
	 */
	public int getValueOrDefault() {
		try {
			return this.getValue();
		} catch (ValidationException e) {
			// Any validation failure falls back to minValue, not only empty text, so "abc" or an
			// out-of-range number also yields min.
			return this.minValue;
		}
	}

	public void setValue(int value) {
		// Example: with range 1..10, setValue(15) writes "10" and setValue(-3) writes "1".
		if (value < this.minValue) {
			value = this.minValue;
		} else if (value > this.maxValue) {
			value = this.maxValue;
		}

		this.setIntegerValue(value);
	}

	public void setLayoutData(Object layoutData) {
		this.field.getControl().setLayoutData(layoutData);
	}

	public LimitedTextEditor getField() {
		return this.field;
	}

	@Nullable
	private Integer parseValue() throws ValidationException {
		// Null input text counts as empty. parseText throws for non-numeric text before any range
		// check runs.
		Integer value = this.parseText(this.field.getText2().getText());
		if (value == null) {
			return null;
		} else {
			try {
				int value2 = value;
				// Both bounds are inclusive: with range 1..10, both 1 and 10 pass.
				if (value2 < this.minValue) {
					throw new ValidationException(this.field, "qIntegerInputProviderTooLow", "The minimum allowed value is " + this.minValue + ".", this.getRangeMessage());
				} else if (value2 > this.maxValue) {
					throw new ValidationException(this.field, "qIntegerInputProviderTooHigh", "The maximum allowed value is " + this.maxValue + ".", this.getRangeMessage());
				} else {
					return value;
				}
			} catch (NumberFormatException e) {
				throw new ValidationException(this.field, "qIntegerInputProviderUnparsable", "The entered value could not be parsed.", Messages.getFieldHint(this.fieldName));
			}
		}
	}

	@NotNull
	private String getRangeMessage() {
		String message = this.fieldName + " must be in the range from " + this.minText + " to " + this.maxText + ".";
		return message;
	}

	private void onFieldModified() {
		try {
			// Round-trips the text through parseText and formatNumber, so "007" is rewritten as
			// "7". No range check happens here.
			this.setIntegerValue(this.parseText(this.field.getText2().getText()));
		} catch (ValidationException ignored) {
		}

	}

	@Nullable
	private String formatValue(@Nullable Integer integer) {
		return integer != null ? this.formatNumber(integer) : null;
	}

	private String formatNumber(int value) {
		return INTEGER_FORMAT.format(value);
	}

	@Nullable
	private Integer parseText(@Nullable String text) throws ValidationException {
		if (text == null) {
			return null;
		} else {
			try {
				// Integer.parseInt rejects blanks, letters and values beyond the int range, and
				// all of these are reported as the same validation error.
				return Integer.parseInt(text);
			} catch (NumberFormatException e) {
				throw new ValidationException(this.field, "qIntegerInputProviderInvalidValue", Messages.getFieldHint(this.fieldName), this.getRangeMessage());
			}
		}
	}
}
