/*
 * Models one configurable field of a request form. It is filled from server JSON by Gson and
 * passed between Android components as a Parcelable. The type string, one of the constants below,
 * decides which value fields matter: text-like types use valueText, list types use choiceList and
 * valueList, and location and place types keep the server's raw JSON. That raw JSON is parsed on
 * demand into StratusLocation and MeetingPlace objects with Server.serverGsonVelvotia. Defaults
 * come from the default fields and selected choices, display falls back to typeFlags when present,
 * equality and hashing use attributeId alone, and sorting uses order.
 */
package com.velvotia.serveturelibrary.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.util.DataManager;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Both Parcelable and Serializable are implemented, and the parcel form written by writeToParcel
 * carries only some of the fields.
 */
public class Attribute implements Comparable<Attribute>, Parcelable, Serializable {
            
    /**
     * These values are matched against type in hasDefault and hasValue; the matching is
     * case-sensitive except for the date_time check in hasDefault, which ignores case.
     */
    public static final String TEXT = "text";
    public static final String DATE_TIME = "date_time";
    public static final String TIME = "time";
    public static final String DATE = "date";
    public static final String DECIMAL = "decimal";
    public static final String IMAGE = "image";
    public static final String FLAG = "flag";
    public static final String COUNT = "count";
    public static final String PLACE = "place";
    public static final String SINGLE_LIST = "single_list";
    public static final String MULTI_LIST = "multi_list";
    public static final String LOCATION = "location";
    public static final String DATE_RANGE = "date_range";
    public static final String WHEN = "when";

    /**
     * Read from the JSON key attrib_id; equals and hashCode use only this id.
     */
    @SerializedName("attrib_id")
    int attributeId;
    String type;
    String displayName;
    String name;
    /**
     * May be null; isDisplay and copy check for null, while isRequired, isReadOnly and
     * getTypeFlagsType read it directly and need it set.
     */
    TypeFlags typeFlags;
    /**
     * Tri-state Boolean where null means no explicit value, in which case isDisplay falls back to
     * typeFlags.display.
     */
    @SerializedName("display")
    Boolean display;
    /**
     * Local UI expansion state, carried through parcels and copies.
     */
    boolean isExpanded = false;

    //--Value section--
    @SerializedName("record_id")
    int recordId = DataManager.getRandomInt();

    /**
     * The default fields are boxed so hasDefault can tell a missing default from a false or zero
     * default.
     */
    String defaultText;
    Boolean defaultFlag;
    Integer defaultCount;
    Double defaultDecimal;
    String defaultPlace;

    //-- local value section --
    String valueText;
    /**
     * Offered choices; a selected entry here counts as a default in hasDefault and
     * getDefaultStringValue.
     */
    List<ListChoice> choiceList;
    /**
     * The chosen entries; hasValue for list types looks for a selected item here, not in
     * choiceList.
     */
    List<ListChoice> valueList;
    @SerializedName("value_decimal")
    double valueDecimal;
    boolean valueFlag;
    int valueCount;
    /**
     * Raw server JSON for a location value, either a single object or an array;
     * getValueLocationList and getValueLocation parse it into valueLocationList.
     */
    JsonElement valueLocation;
    /**
     * Cache of parsed locations: once non-null, getValueLocationList returns it without reparsing,
     * and it is the location form that is written to a parcel.
     */
    List<StratusLocation> valueLocationList;
    /**
     * Filled only by createPlaceList from the array form of valuePlace, and carried in the parcel.
     */
    List<MeetingPlace> placesList;
    /**
     * Raw server JSON for a place value, scanned again by getValuePlace on every call.
     */
    JsonElement valuePlace;


    //---attribute realm section---

    double minAmount;
    /**
     * The amounts are stored as doubles but exposed, copied and parceled as ints, so a stored 2.5
     * comes back as 2.
     */
    double maxAmount;
    double incAmount;
    /**
     * The only key used by compareTo.
     */
    int order;
    int maxLength;
    int realm;
    @SerializedName("instance_count")
    int instanceCount;
    int widgetType;

    public int getOrder() {
        return order;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public int getWidgetType() {
        return widgetType;
    }

    public Attribute(){

    }

    public int getAttributeId() {
        return attributeId;
    }

    public String getName() {
        return name;
    }

    public boolean isRequired(){
        return typeFlags.required;
    }


    /**
     * An explicit display value wins; otherwise typeFlags.display is used, or false when typeFlags
     * is also null.
     */
    public boolean isDisplay(){
        if (display == null) {
            if (typeFlags != null){
                return typeFlags.display;
            }else{
                return false;
            }
        }

        return display;
    }

    public boolean isReadOnly() {
        return typeFlags.readOnly;
    }

    public String getType() {
        return type;
    }

    public List<ListChoice> getChoiceList() {
        return choiceList;
    }

    public String getDefaultText() {
        return defaultText;
    }

    public int getRecordId() {
        return recordId;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }


    /**
     * Unboxes defaultFlag, so it must only be called when defaultFlag is set, which is why copy
     * checks it first.
     */
    public boolean getDefaultFlag() {
        return defaultFlag;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public Integer getDefaultCount() {
        return defaultCount;
    }


    public Double getDefaultDecimal() {
        return defaultDecimal;
    }

    public int getTypeFlagsType() {
        return typeFlags.type;
    }

    public String getDefaultPlace() {
        return defaultPlace;
    }

    /**
     * Checks run in order: place and location types never have a default, any selected choice
     * counts, date_time never has one, an empty defaultText means none even if another default is
     * set, and otherwise any non-null text, flag, count or place default counts. For example, a
     * count attribute with defaultText "" and defaultCount 3 gives false, while defaultText null
     * and defaultCount 3 gives true; defaultDecimal is not consulted.
     */
    public boolean hasDefault(){
        if (type.equals(PLACE)){
            return false;
        }

        if (type.equals(LOCATION)){
            return false;
        }

        if (choiceList != null) {
            for (ListChoice listChoice : choiceList) {
                if (listChoice.isSelected()){
                    return true;
                }
            }
        }


        // This check comes after the choice loop, so a date_time attribute with a selected choice
        // still reports a default.
        if (type.equalsIgnoreCase(DATE_TIME)){
            return false;
        }

        if (defaultText != null && defaultText.isEmpty()){
            return false;
        }


        return defaultText != null || defaultFlag != null || defaultCount != null || defaultPlace != null;
    }

    /**
     * A typeFlags type of 0 shows the attribute for every request type; otherwise it must equal
     * requestType, so type 2 shows only for request type 2.
     */
    public boolean isShown(int requestType) {
        return getTypeFlagsType() == requestType || getTypeFlagsType() == 0 ;
    }



    //======================================================================
    //==================Setters=======
    //======================================================================


    public void setAttributeId(int attributeId) {
        this.attributeId = attributeId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTypeFlags(TypeFlags typeFlags) {
        this.typeFlags = typeFlags;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setChoiceList(List<ListChoice> choiceList) {
        this.choiceList = choiceList;
    }

    public List<ListChoice> getValueList() {
        return valueList;
    }


    public void setDefaultText(String defaultText) {
        this.defaultText = defaultText;
    }

    public void setDefaultFlag(Boolean defaultFlag) {
        this.defaultFlag = defaultFlag;
    }

    public void setDefaultCount(Integer defaultCount) {
        this.defaultCount = defaultCount;
    }

    public void setDefaultPlace(String defaultPlace) {
        this.defaultPlace = defaultPlace;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    /**
     * When choiceList is non-null the result comes only from it: the name of the first selected
     * choice, or the placeholder "choose" when none is selected, which includes an empty list.
     * defaultText is used only when there is no choice list, and the result is null when neither
     * exists.
     */
    public String getDefaultStringValue() {
        if (choiceList != null){
            for (ListChoice listChoice : choiceList) {
                if (listChoice.isSelected())
                    return listChoice.name;
            }

            return "choose";
        } else if (defaultText != null){
            return defaultText;
        }
        return null;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }


    public String getValueText() {
        return valueText;
    }

    public boolean getValueFlag() {
        return valueFlag;
    }

    public int getValueCount() {
        return valueCount;
    }

    public double getValueDecimal() {
        return valueDecimal;
    }

    /**
     * Parses valueLocation once, stores the result in valueLocationList and returns that stored
     * list on later calls. A JSON array gives one StratusLocation per element in order, a single
     * object gives a one-element list, and JSON null or any other form gives null. valueLocation
     * must be set while nothing is cached.
     */
    public List<StratusLocation> getValueLocationList() {
        if (valueLocationList != null){
            return valueLocationList;
        }else if (valueLocation.isJsonNull()) {
            return null;
        } else if (valueLocation.isJsonArray()){
            JsonArray array = valueLocation.getAsJsonArray();
            List<StratusLocation> locations = new ArrayList<>();
            for (int j = 0; j < array.size(); j++) {
                JsonElement element = array.get(j);
                StratusLocation location = Server.serverGsonVelvotia.fromJson(element, StratusLocation.class);
                locations.add(location);
            }
            valueLocationList = locations;
            return locations;

        } else if (valueLocation.isJsonObject()) {
            valueLocationList = new ArrayList<>();
            StratusLocation location = Server.serverGsonVelvotia.fromJson(valueLocation, StratusLocation.class);
            valueLocationList.add(location);
            return valueLocationList;
        }
        return null;

    }

    /**
     * Looks for a selected entry in the cached list first; if there is none, it parses
     * valueLocation again, which also replaces the cache.
     */
    public StratusLocation getValueLocation() {

        if (valueLocationList  != null){
            for (StratusLocation location : valueLocationList) {
                if (location.isSelected()) {
                    return location;
                }
            }
        }

        if (valueLocation  == null){
            return null;
        }
        else if (valueLocation.isJsonNull()) {
            return null;
        } else if (valueLocation.isJsonArray()){
            // The whole array is parsed and cached before searching, so the list is kept even when
            // no entry is selected and the result is null.
            JsonArray array = valueLocation.getAsJsonArray();
            List<StratusLocation> locations = new ArrayList<>();
            for (int j = 0; j < array.size(); j++) {
                JsonElement element = array.get(j);
                StratusLocation location = Server.serverGsonVelvotia.fromJson(element, StratusLocation.class);
                locations.add(location);
            }
            valueLocationList = locations;

            for (StratusLocation location : locations) {
                if (location.isSelected()) {
                    return location;
                }
            }
            return null;

        } else if (valueLocation.isJsonObject()) {
            valueLocationList = new ArrayList<>();
            StratusLocation location = Server.serverGsonVelvotia.fromJson(valueLocation, StratusLocation.class);
            valueLocationList.add(location);
            return location;
        }
        return null;

    }


    /**
     * Parses array elements one by one until the first selected place; the result is not cached.
     * A null valuePlace or the single-object form yields null.
     */
    public MeetingPlace getValuePlace() {
        if (valuePlace != null && valuePlace.isJsonArray()){
            JsonArray array = valuePlace.getAsJsonArray();
            List<MeetingPlace> locations = new ArrayList<>();
            for (int j = 0; j < array.size(); j++) {
                JsonElement element = array.get(j);
                MeetingPlace place = Server.serverGsonVelvotia.fromJson(element, MeetingPlace.class);
                if (place.isSelected()){
                    return  place;
                }
            }

            return null;
        }

        return null;
    }

    public void setValueCount(int valueCount) {
        this.valueCount = valueCount;
    }


    public int getRealm(){
        return realm;
    }

    public TypeFlags getTypeFlags() {
        return typeFlags;
    }

    /**
     * The cast truncates toward zero, so 2.9 gives 2 and -1.5 gives -1.
     */
    public int getMinAmount() {
        return (int)minAmount;
    }

    public int getMaxAmount() {
        return (int)maxAmount;
    }

    public int getIncAmount() {
        return (int) incAmount;
    }

    /**
     * Builds a new instance through setters. choiceList and valueList are handed over as the same
     * list objects, so changes to their entries show in both, while the raw location and place
     * JSON and typeFlags are deep-copied. The copy keeps its own recordId from
     * DataManager.getRandomInt, gets display resolved through isDisplay so it is never null, and
     * gets the amounts through the int getters. valueDecimal, defaultDecimal, valueLocationList
     * and placesList stay at their defaults in the copy.
     */
    public Attribute copy(){
        Attribute newAttribute = new Attribute();
        newAttribute.setAttributeId(this.getAttributeId());
        newAttribute.setType(this.getType());
        newAttribute.setDisplayName(this.getDisplayName());
        newAttribute.setName(this.getName());
        newAttribute.setInstanceCount(this.getInstanceCount());
        newAttribute.setChoiceList(this.getChoiceList());
        newAttribute.setValueList(this.getValueList());
        newAttribute.setRealm(this.getRealm());
        newAttribute.setDisplay(this.isDisplay());
        newAttribute.setIsExpanded(this.isExpanded());
        newAttribute.setDefaultText(this.getDefaultText());
        // Guarded because getDefaultFlag unboxes; when defaultFlag is null the copy keeps null.
        if (defaultFlag != null){
            newAttribute.setDefaultFlag(this.getDefaultFlag());
        }
        newAttribute.setDefaultCount(this.getDefaultCount());
        newAttribute.setDefaultPlace(this.getDefaultPlace());
        newAttribute.setValueText(this.getValueText());
        newAttribute.setValueFlag(this.getValueFlag());
        newAttribute.setValueCount(this.getValueCount());
        if (valueLocation != null){ newAttribute.setValueLocation(valueLocation.deepCopy());}
        if (valuePlace != null){ newAttribute.setValuePlace(valuePlace.deepCopy());}
        if (typeFlags != null){ newAttribute.setTypeFlags(typeFlags.copy());}
        newAttribute.setMinAmount(this.getMinAmount());
        newAttribute.setIncAmount(this.getIncAmount());
        newAttribute.setOrder(this.getOrder());
        newAttribute.setMaxLength(this.getMaxLength());
        newAttribute.setWidgetType(this.getWidgetType());
        newAttribute.setMaxAmount(this.getMaxAmount());

        return newAttribute;
    }

    public void setMaxAmount(int maxAmount) {
        this.maxAmount = maxAmount;
    }

    public void setWidgetType(int widgetType) {
        this.widgetType = widgetType;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setIncAmount(int incAmount) {
        this.incAmount = incAmount;
    }

    public void setMinAmount(int minAmount) {
        this.minAmount = minAmount;
    }

    public void setValuePlace(JsonElement valuePlace) {
        this.valuePlace = valuePlace;
    }

    public void setValueLocation(JsonElement valueLocation) {
        this.valueLocation = valueLocation;
    }

    public void setIsExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    public void setDisplay(boolean display) {
        this.display = display;
    }

    public void setRealm(int realm) {
        this.realm = realm;
    }

    public void setValueFlag(boolean valueFlag) {
        this.valueFlag = valueFlag;
    }

    public void setValueText(String valueText) {
        this.valueText = valueText;
    }

    public void setValueList(List<ListChoice> valueList) {
        this.valueList = valueList;
    }

    /**
     * Turns the array form of valuePlace into placesList, using a TypeToken for List of
     * MeetingPlace so Gson builds typed elements; a null value or a single object leaves
     * placesList unchanged.
     */
    public void createPlaceList() {
        if (valuePlace == null || valuePlace.isJsonObject()){
            return;
        }
        Type type =  new TypeToken<List<MeetingPlace>>() {}.getType();
        placesList = Server.serverGsonVelvotia.fromJson(valuePlace, type);
    }


    public int getInstanceCount() {
        return instanceCount;
    }

    public void setInstanceCount(int instanceCount) {
        this.instanceCount = instanceCount;
    }

    /**
     * A list is sorted only when it has choices and the name is not "days"; name must be non-null.
     */
    public boolean shouldBeSorted() {
        if (name.equals("days") ){
            return false;
        } else if (choiceList == null || choiceList.isEmpty()){
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Attribute
                && ((Attribute)other).attributeId == this.attributeId;
    }

    @Override
    public int hashCode() {
        return attributeId;
    }

    /**
     * Compares by order only, so two attributes with different ids and the same order compare as 0
     * even though equals returns false.
     */
    @Override
    public int compareTo(Attribute other) {
       return Integer.compare(this.order, other.order);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the Parcel constructor exactly, because values are read back by
     * position. Nullable Booleans become a byte: 0 for null, 1 for true, 2 for false. defaultCount
     * writes a presence byte, followed by the int only when present. Only the parsed
     * valueLocationList and placesList are written, not the raw JSON, and valueDecimal and
     * defaultDecimal are not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.attributeId);
        dest.writeInt(this.instanceCount);
        dest.writeString(this.name);
        dest.writeString(this.displayName);
        dest.writeParcelable(this.typeFlags, flags);
        dest.writeString(this.type);
        dest.writeTypedList(this.choiceList);
        dest.writeTypedList(this.valueList);
        dest.writeInt(this.realm);
        dest.writeByte((byte) (this.display == null ? 0 : this.display ? 1 : 2));
        dest.writeByte((byte) (this.isExpanded ? 1 : 0));
        dest.writeInt(this.recordId);
        dest.writeString(this.defaultText);
        dest.writeByte((byte) (this.defaultFlag == null ? 0 : this.defaultFlag ? 1 : 2));
        if (this.defaultCount == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.defaultCount);
        }
        dest.writeString(this.defaultPlace);
        dest.writeString(this.valueText);
        dest.writeByte((byte) (this.valueFlag ? 1 : 0));
        dest.writeInt(this.valueCount);
        dest.writeTypedList(this.valueLocationList);
        dest.writeTypedList(this.placesList);
        // The amounts are truncated to int on the way out and widened back to double on the way
        // in.
        dest.writeInt((int)this.minAmount);
        dest.writeInt((int)this.maxAmount);
        dest.writeInt((int)this.incAmount);
        dest.writeInt(this.order);
        dest.writeInt(this.maxLength);
        dest.writeInt(this.widgetType);
    }

    /**
     * Text, date, time and date_time need a non-empty valueText. Location and place defer to
     * getValueLocation and getValuePlace, and getValueLocation may fill valueLocationList as a
     * side effect. List types need a selected entry in valueList. Image, flag, count and any other
     * type always report a value, so valueFlag and valueCount are not inspected.
     */
    public boolean hasValue() {
        if (type == null){
            return false;
        }
        switch (type){
            case Attribute.DATE_TIME:
            case Attribute.TEXT:
            case Attribute.TIME:
            case Attribute.DATE:
                return valueText != null && ! valueText.equals("");
            case Attribute.LOCATION:
                return getValueLocation() != null;
            case Attribute.PLACE:
                return getValuePlace() != null;
            case Attribute.MULTI_LIST:
            case Attribute.SINGLE_LIST:
                if (valueList != null  && valueList.size() > 0){
                    for (ListChoice listChoice : valueList) {
                        if (listChoice.isSelected()){
                            return true;
                        }
                    }
                }

                return false;
            case Attribute.IMAGE:
            case Attribute.FLAG:
            case Attribute.COUNT:
                return true;
            default:
                return true;
        }

    }

    /**
     * Reads fields in the same order writeToParcel writes them; the field initializer first sets
     * recordId, and then the parceled value replaces it.
     */
    protected Attribute(Parcel in) {
        this.attributeId = in.readInt();
        this.instanceCount = in.readInt();
        this.name = in.readString();
        this.displayName = in.readString();
        this.typeFlags = in.readParcelable(TypeFlags.class.getClassLoader());
        this.type = in.readString();
        this.choiceList = in.createTypedArrayList(ListChoice.CREATOR);
        this.valueList = in.createTypedArrayList(ListChoice.CREATOR);
        this.realm = in.readInt();
        byte tmpDisplay = in.readByte();
        // Maps the byte back: 0 to null, 1 to true and any other value to false.
        this.display = tmpDisplay == 0 ? null : tmpDisplay == 1;
        this.isExpanded = in.readByte() != 0;
        this.recordId = in.readInt();
        this.defaultText = in.readString();
        byte tmpDefaultFlag = in.readByte();
        this.defaultFlag = tmpDefaultFlag == 0 ? null : tmpDefaultFlag == 1;
        if (in.readByte() == 0) {
            this.defaultCount = null;
        } else {
            this.defaultCount = in.readInt();
        }
        this.defaultPlace = in.readString();
        this.valueText = in.readString();
        this.valueFlag = in.readByte() != 0;
        this.valueCount = in.readInt();
        this.valueLocationList = in.createTypedArrayList(StratusLocation.CREATOR);
        this.placesList = in.createTypedArrayList(MeetingPlace.CREATOR);
        this.minAmount = (double)in.readInt();
        this.maxAmount = (double)in.readInt();
        this.incAmount = (double)in.readInt();
        this.order = in.readInt();
        this.maxLength = in.readInt();
        this.widgetType = in.readInt();
    }

    /**
     * Rebuilds instances from a parcel, including when readers such as createTypedArrayList
     * receive Attribute lists.
     */
    public static final Parcelable.Creator<Attribute> CREATOR = new Parcelable.Creator<Attribute>() {
        @Override
        public Attribute createFromParcel(Parcel source) {
            return new Attribute(source);
        }

        @Override
        public Attribute[] newArray(int size) {
            return new Attribute[size];
        }
    };
}
