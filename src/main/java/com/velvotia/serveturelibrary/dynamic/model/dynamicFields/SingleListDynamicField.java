/*
 * List field meant for a single choice, storing the selection as a flag on each ListChoice. The
 * selection can be set by name, by id, or from JSON under "value_single_list", and
 * getResolvedValue sends back the id of the selected choice.
 */
package com.velvotia.serveturelibrary.dynamic.model.dynamicFields;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.velvotia.serveturelibrary.model.ListChoice;

import java.util.List;

public class SingleListDynamicField extends DynamicField implements Parcelable{
	/**
	 * Null after the no-arg constructor, so the selection methods need the list constructor or the
	 * Parcel path first.
	 */
	List<ListChoice> choiceList;

	public SingleListDynamicField() {
		super();
	}

	public SingleListDynamicField(List<ListChoice> choiceList) {
		this.choiceList = choiceList;
	}
	
	public List<ListChoice> getChoiceList() {
		return choiceList;
	}
	
	/**
	 * Clears every choice and selects each one whose name equals the value. Every choice needs a
	 * non-null name, and duplicate names leave more than one choice selected.
	 */
	public void setSelection(String selectedValue) {
		for (ListChoice choice:choiceList) {
			choice.setSelected(false);
			if (choice.getName().equals(selectedValue)) {
				choice.setSelected(true);
			}
		}
	}
	
	/**
	 * Works like the name version but matches ids; an id that matches no choice leaves nothing
	 * selected.
	 */
	public void setSelection(int selectedId) {
		for (ListChoice choice:choiceList) {
			choice.setSelected(false);
			if (choice.getId() == selectedId) {
				choice.setSelected(true);
			}
		}
	}
	
	@Override
	public void clear() {
		for (ListChoice choice:choiceList) {
			choice.setSelected(false);
		}
	}
	
	@Override
	public JsonObject getResolvedValue() {
		JsonObject jObj = super.getResolvedValue();
		// -1 stands for nothing selected; if several choices are selected, the first in list order
		// wins.
		int choiceId = -1;
		for (ListChoice choice:choiceList) {
			if (choice.isSelected()) {
				choiceId = choice.getId();
				break;
			}
		}
		jObj.addProperty("value_single_list", choiceId);
		return jObj;
	}
	
	@Override
	public boolean isFilled() {
		for (ListChoice choice:choiceList) {
			if (choice.isSelected()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void update(JsonObject jsonField) {
		super.update(jsonField);
		// Throws if the key is missing or its value is not a number.
		int selectedId = jsonField.get("value_single_list").getAsInt();

		for (ListChoice choice:choiceList) {
			if (choice.getId() == selectedId)
				choice.setSelected(true);
			else
				choice.setSelected(false);
		}
	}

	protected SingleListDynamicField(Parcel in) {
		super(in);
		choiceList = in.createTypedArrayList(ListChoice.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeTypedList(choiceList);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<SingleListDynamicField> CREATOR = new Creator<SingleListDynamicField>() {
		@Override
		public SingleListDynamicField createFromParcel(Parcel in) {
			return new SingleListDynamicField(in);
		}

		@Override
		public SingleListDynamicField[] newArray(int size) {
			return new SingleListDynamicField[size];
		}
	};
}
