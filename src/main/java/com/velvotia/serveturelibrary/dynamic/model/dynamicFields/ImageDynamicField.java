/*
 * Image-valued form field, backed by a content Uri picked on the device, by an external URL for an
 * image already stored, or by a delete request. getResolvedValue turns the current state into
 * JSON: a picked image is loaded through the content resolver, scaled, compressed to JPEG and
 * Base64-encoded under "value_image". getInitialValue reports the external URL instead. An
 * Attribute kept alongside mirrors the field's id, name and record id, and the overridden
 * setRecordId keeps the two record ids in step. Content access uses the context from DataManager,
 * which must be available before encoding or path lookups.
 */
package com.velvotia.serveturelibrary.dynamic.model.dynamicFields;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import androidx.loader.content.CursorLoader;

import com.google.gson.JsonObject;
import com.velvotia.serveturelibrary.model.Attribute;
import com.velvotia.serveturelibrary.model.SingleChoiceItem;
import com.velvotia.serveturelibrary.model.response.ProfileInfo;
import com.velvotia.serveturelibrary.util.DataManager;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ImageDynamicField extends DynamicField implements SingleChoiceItem, Parcelable {
    /**
     * Image chosen on the device; while it is null, no image data is sent.
     */
    Uri uri;
    /**
     * Address of an already stored image; when it is set, the resolved JSON carries the real
     * record id.
     */
    String externalUrl;
    private boolean deleteFlag = false;
    /**
     * Mirrors the instance count and is kept in step by the overridden setInstanceCount.
     */
    private int maxInstance;
    private Attribute attribute;

    public ImageDynamicField() {

    }

    /**
     * With a null attribute only the Uri is stored, so id and name keep their defaults and the
     * record id stays -1.
     */
    public ImageDynamicField(Uri uri, Attribute attribute) {
        if (attribute != null) {
            this.setAttributeId(attribute.getAttributeId());
            this.attribute = attribute;
            this.setName(attribute.getName());
            this.maxInstance = attribute.getInstanceCount();
            // Runs after attribute is assigned, so the overridden setRecordId also writes the id
            // into the attribute.
            this.setRecordId(attribute.getRecordId());
        }
        this.uri = uri;
    }

    protected ImageDynamicField(Parcel in) {
        // Reads the base data first, then this class's values in the order writeToParcel writes
        // them.
        super(in);
        uri = in.readParcelable(Uri.class.getClassLoader());
        deleteFlag = in.readByte() != 0;
        externalUrl = in.readString();
        maxInstance = in.readInt();
        attribute = in.readParcelable(Attribute.class.getClassLoader());
    }

    /**
     * Builds a matching Attribute from the profile entry, so the field and its attribute share id,
     * name and record id.
     */
    public ImageDynamicField(ProfileInfo profileInfo) {
        Attribute profileAttribute = new Attribute();
        profileAttribute.setAttributeId(profileInfo.getAttributeId());
        profileAttribute.setDisplayName(profileInfo.getDisplayName());
        profileAttribute.setName(profileInfo.getName());
        profileAttribute.setRecordId(profileInfo.getRecordId());
        profileAttribute.setInstanceCount(profileInfo.getInstanceCount());
        profileAttribute.setType(profileInfo.getType());
        this.setAttributeId(profileInfo.getAttributeId());
        this.setName(profileInfo.getName());
        this.setRecordId(profileInfo.getRecordId());
        this.attribute = profileAttribute;
        // If the profile data cannot be read as a string, the error is logged and externalUrl
        // stays null.
        try {
            this.externalUrl = profileInfo.getData().getAsString();
        } catch (Exception e) {
            Log.e("ImageDynamicField", e.getMessage().toString());
        }
    }

    public ImageDynamicField(String url) {
        externalUrl = url;
    }

    public Attribute getAttribute() {
        return this.attribute;
    }

    @Override
    public JsonObject getResolvedValue() {
        return resolveImage(uri);
    }

    @Override
    public boolean isFilled() {
        // A pending delete counts as filled even without an image, so the removal is still sent.
        return uri != null || deleteFlag;
    }

    public void setDeleteFlag(boolean delete) {
        // Deleting drops any picked Uri, so the resolved JSON then has delete_flag but no
        // value_image; clearing the flag does not bring the Uri back.
        if (delete) {
            deleteFlag = true;
            uri = null;
        } else {
            deleteFlag = false;
        }
    }

    @Override
    public void setInstanceCount(int instanceCount) {
        super.setInstanceCount(instanceCount);
        this.maxInstance = instanceCount;
    }

    public int getMaxIntance() {
        return maxInstance;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    /**
     * Returns null for a null Uri or when the bitmap cannot be loaded. Otherwise the image is
     * scaled, compressed to JPEG at quality 75 and Base64-encoded, and the bitmap is then
     * recycled.
     */
    private String encodeImage(Uri value) {
        String encImage = null;
        Bitmap bitmap = null;

        if (value != null) {
            try {
                bitmap = MediaStore.Images.Media.getBitmap(DataManager.getContext().getContentResolver(), value);
            } catch (IOException e) {
                e.printStackTrace();
                return encImage;
            }

            bitmap = scaleBitmap(bitmap);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos);

            // USED TO DEBUG IMAGE SIZE
            byte[] b = baos.toByteArray();
            Log.d("ImageDynamicField", "compressed bitmap is " + b.length + " bytes long");

            encImage = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

            bitmap.recycle();
        }
        return encImage;
    }

    /**
     * attrib_id is added only when it is positive. record_id carries the stored id when deleting,
     * or when an external URL exists, and otherwise the string "-1", so a newly picked image with
     * no URL gives "record_id":"-1".
     */
    private JsonObject resolveImage(Uri uri) {
        JsonObject image = new JsonObject();

        if (uri != null) {
            image.addProperty("value_image", encodeImage(uri));
        }
        if (deleteFlag) {
            image.addProperty("delete_flag", true);
        }
        if (this.getAttributeId() > 0) {
            image.addProperty("attrib_id", this.getAttributeId());
        }
        if (deleteFlag || externalUrl != null) {
            image.addProperty("record_id", super.getRecordId());
        } else {
            image.addProperty("record_id", "-1");
        }
        image.addProperty("name", this.getName());
        return image;
    }

    /**
     * Resizes so the longer side becomes 1147 pixels, shrinking or enlarging as needed and keeping
     * the aspect ratio. For example, 2294x1000 gives scale 0.5 and 1147x500, and 500x300 gives
     * scale 2.294 and 1147x688 after truncation. A bitmap whose longer side is already 1147 is
     * returned as it is.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap) {
        int longestSide = 1147;
        int bWidth = bitmap.getWidth();
        int bHeight = bitmap.getHeight();
        // When width and height are equal, the height is used, which gives the same scale either
        // way.
        int side = bHeight;
        if (bWidth > bHeight) {
            side = bWidth;
        }

        if (side == longestSide) {
            return bitmap;
        } else {
            float scale = (float) longestSide / (float) side;
            int width = (int) ((float) bWidth * scale);
            int height = (int) ((float) bHeight * scale);
            return Bitmap.createScaledBitmap(bitmap, width, height, false);
        }
    }

    public String getExternalURL() {
        return externalUrl;
    }

    /**
     * Satisfies SingleChoiceItem by showing the external URL, which is null when the field holds
     * only a local Uri.
     */
    @Override
    public String getItemDisplay() {
        return externalUrl;
    }

    /**
     * Decodes the whole stream at ARGB_8888 without scaling, and returns null if the stream cannot
     * be opened or read.
     */
    private Bitmap getBitmap(Uri uri) {
        InputStream in;
        Bitmap bitmap = null;
        try {
            in = DataManager.getContext().getContentResolver().openInputStream(uri);

            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inDither = true;
            o.inPreferredConfig = Bitmap.Config.ARGB_8888;

            bitmap = BitmapFactory.decodeStream(in, null, o);
            in.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    /**
     * Returns the DATA column of the first row the resolver gives for the Uri; the cursor is
     * closed even if reading fails.
     */
    public String getPath(Uri uri) {
        Cursor cursor = DataManager.getContext().getContentResolver().query(uri, null, null, null, null);
        try {
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
        } finally {
            cursor.close();
        }
    }

    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        // Runs the same lookup as getPath but projected to the DATA column; loadInBackground runs
        // the query on the calling thread.
        CursorLoader loader = new CursorLoader(DataManager.getContext(), contentUri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        try {
            int column_index =
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            cursor.close();
        }
    }

    /**
     * Puts the stored URL under the same key that resolved values use for Base64 data.
     */
    public JsonObject getInitialValue() {
        JsonObject initialValue = super.getResolvedValue();
        initialValue.addProperty("value_image", externalUrl);
        return initialValue;
    }

    @Override
    public void setRecordId(int id) {
        super.setRecordId(id);
        if (this.attribute != null) {
            this.attribute.setRecordId(id);
        }
    }

    /**
     * Returns the record id under another name.
     */
    public int getCustomId() {
        return super.getRecordId();
    }

    /**
     * Incoming JSON leaves this field unchanged; its state comes only from the constructors and
     * setters.
     */
    @Override
    public void update(JsonObject json) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the base data first, then the Uri, delete flag, URL, max instance count and
        // attribute; the Parcel constructor reads them in this order.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(uri, flags);
        dest.writeByte((byte) (deleteFlag ? 1 : 0));
        dest.writeString(externalUrl);
        dest.writeInt(maxInstance);
        dest.writeParcelable(attribute, flags);
    }

    public static final Creator<ImageDynamicField> CREATOR = new Creator<ImageDynamicField>() {
        @Override
        public ImageDynamicField createFromParcel(Parcel in) {
            return new ImageDynamicField(in);
        }

        @Override
        public ImageDynamicField[] newArray(int size) {
            return new ImageDynamicField[size];
        }
    };
}
