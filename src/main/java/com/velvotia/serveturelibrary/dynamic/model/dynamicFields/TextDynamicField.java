/*
 * Free-text field that sends its string under "value_text" and counts as filled when the string is
 * non-empty. One constructor also turns a raw numeric pay amount into a currency string, choosing
 * the symbol from the field's name.
 */
package com.velvotia.serveturelibrary.dynamic.model.dynamicFields;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.JsonObject;

import java.util.Locale;

public class TextDynamicField extends DynamicField implements Parcelable{
	private String text;

	public TextDynamicField() {
		super();
	}

	public TextDynamicField(String text) {
		this.text = text;
	}

	public TextDynamicField(String formatted_pay, String name) {
		// The name must be set before formatting, because formatCurrencyIfNeeded reads it to
		// choose the symbol.
		this.name = name;
		this.text = formatCurrencyIfNeeded(formatted_pay);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Parses the input as a number, formats it to two decimals in the device locale and adds the
	 * symbol for a matching name, so "12.5" with name "formatted_pay_dollar" gives "$12.50". A
	 * name with no match returns the input unchanged, and so does input that fails to parse.
	 */
	private String formatCurrencyIfNeeded(String formatted_pay) {
		try {
			String amount = String.format(Locale.getDefault(), "%.2f", Double.parseDouble(formatted_pay));
			if (this.name.equals("formatted_pay_dollar"))
				formatted_pay = "$" + amount;
			if (this.name.equals("formatted_pay_euro"))
				formatted_pay = "€" + amount;
			if (this.name.equals("formatted_pay_pound"))
				formatted_pay = "£" + amount;
		} catch (Exception e) {
			Log.d(this.getClass().getName(), e.getMessage());
		}

		return formatted_pay;
	}

	@Override
	public JsonObject getResolvedValue() {
		JsonObject jObj = super.getResolvedValue();
		jObj.addProperty("value_text", text);
		return jObj;
	}

	@Override
	public boolean isFilled() {
		// Null and "" both count as empty, while a single space counts as filled.
		return text != null && !text.isEmpty();
	}

	@Override
	public void update(JsonObject jsonField) {
		super.update(jsonField);
		// Throws if "value_text" is absent.
		text = jsonField.get("value_text").getAsString();
	}
	protected TextDynamicField(Parcel in) {
		super(in);
		text = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(text);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<TextDynamicField> CREATOR = new Creator<TextDynamicField>() {
		@Override
		public TextDynamicField createFromParcel(Parcel in) {
			return new TextDynamicField(in);
		}

		@Override
		public TextDynamicField[] newArray(int size) {
			return new TextDynamicField[size];
		}
	};
}
