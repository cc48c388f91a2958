/*
 * List field that allows any number of choices at once, keeping the selection as a flag on each
 * ListChoice. Callers set the selection by id through setListChoices, or from a JSON array through
 * update. getResolvedValue writes the selected ids back as an array under "value_multi_list". The
 * list passed to the constructor is kept, not copied, so selection changes are visible through
 * getChoiceList and to the caller.
 */
package com.velvotia.serveturelibrary.dynamic.model.dynamicFields;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velvotia.serveturelibrary.model.ListChoice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MultiListDynamicField extends DynamicField implements Parcelable{
	/**
	 * Null after the no-arg constructor, so the selection methods need the list constructor or the
	 * Parcel path first.
	 */
	List<ListChoice> choiceList;

	public MultiListDynamicField() {
		super();
	}

	/**
	 * Sorts the caller's list in place by name. Choices with a null name sort after named ones and
	 * keep their relative order among themselves.
	 */
	public MultiListDynamicField(List<ListChoice> choiceList) {
		Collections.sort(choiceList, (lhs, rhs) -> {
			if (lhs.getName() != null && rhs.getName() != null) {
				return lhs.getName().compareTo(rhs.getName());
			} else if (lhs.getName() != null) {
				return -1;
			} else if (rhs.getName() != null) {
				return 1;
			} else return 0;
		});
		this.choiceList = choiceList;
	}
	
	public List<ListChoice> getChoiceList() {
		return choiceList;
	}
	
	/**
	 * Each choice ends up selected only if its id is in choiceIds and all others are cleared, so
	 * an empty list deselects everything.
	 */
	public void setListChoices(ArrayList<Integer> choiceIds) {
		for (ListChoice choice:choiceList) {
			choice.setSelected(false);
			for (Integer setId:choiceIds) {
				if (setId == choice.getId()) {
					choice.setSelected(true);
					break;
				}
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
		// Only selected ids are added, in list order. For example, choices 3, 5 and 7 with 5 and 7
		// selected give [{"choice_id":5},{"choice_id":7}], and no selection gives an empty array.
		JsonArray jListChoices = new JsonArray();
		for (ListChoice choice:choiceList) {
			if (choice.isSelected()) {
				JsonObject listChoiceJSON = new JsonObject();
				listChoiceJSON.addProperty("choice_id", choice.getId());
				jListChoices.add(listChoiceJSON);
			}
		}
		jObj.add("value_multi_list", jListChoices);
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
		// A missing key leaves this null, and the loop below then throws whenever the choice list
		// is non-empty.
		JsonArray jListChoices = jsonField.getAsJsonArray("value_multi_list");
		for (ListChoice choice:choiceList) {
			choice.setSelected(false);
			for (int index = 0; index < jListChoices.size(); index++) {
				int choiceId = jListChoices.get(index).getAsJsonObject().get("choice_id").getAsInt();
				if (choiceId == choice.getId()) {
					choice.setSelected(true);
					break;
				}
			}
		}
	}

	protected MultiListDynamicField(Parcel in) {
		super(in);
		// Reads back the choices written by writeTypedList, in the same order.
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

	public static final Creator<MultiListDynamicField> CREATOR = new Creator<MultiListDynamicField>() {
		@Override
		public MultiListDynamicField createFromParcel(Parcel in) {
			return new MultiListDynamicField(in);
		}

		@Override
		public MultiListDynamicField[] newArray(int size) {
			return new MultiListDynamicField[size];
		}
	};
}
