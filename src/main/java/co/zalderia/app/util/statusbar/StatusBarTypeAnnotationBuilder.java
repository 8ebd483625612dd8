/*
 * Holds the same status-bar settings as StatusBarAnnotation, but as mutable fields, and carries
 * them across a Parcel. writeToParcel and the Parcel constructor must keep one field order: type
 * ordinal, needOffsetIds, needOffsetIdRes, paddingOffsetId, isDark byte, changHeightViewIds,
 * statusColor. Defaults match the annotation's except statusColor, which is empty here instead of
 * "white".
 */
package co.zalderia.app.util.statusbar;

import android.os.Parcel;
import android.os.Parcelable;

public class StatusBarTypeAnnotationBuilder implements Parcelable {
    public boolean isDark;
    public int[] needOffsetIdRes;
    public String paddingOffsetId;
    public StatusBarType type;
    public String statusColor;
    public String[] changHeightViewIds;
    public String[] needOffsetIds;

    public StatusBarTypeAnnotationBuilder() {
        this.type = StatusBarType.COLOR;
        this.needOffsetIds = new String[0];
        this.needOffsetIdRes = new int[0];
        this.paddingOffsetId = "";
        this.isDark = false;
        this.changHeightViewIds = new String[0];
        this.statusColor = "";
    }

    /**
     * Defaults are set first, but only type has a fallback if its read fails; the other reads
     * replace the defaults with whatever the parcel holds.
     */
    public StatusBarTypeAnnotationBuilder(Parcel parcel) {
        this.type = StatusBarType.COLOR;
        this.needOffsetIds = new String[0];
        this.needOffsetIdRes = new int[0];
        this.paddingOffsetId = "";
        this.isDark = false;
        this.changHeightViewIds = new String[0];
        this.statusColor = "";

        try {
            // An ordinal outside the enum's range throws inside values()[...] and falls back to
            // COLOR. The int has already been consumed, so the reads that follow stay aligned.
            this.type = StatusBarType.values()[parcel.readInt()];
        } catch (Exception e) {
            this.type = StatusBarType.COLOR;
        }
        // An array written as null on the other side comes back as null here, replacing the empty
        // default.
        this.needOffsetIds = parcel.createStringArray();
        this.needOffsetIdRes = parcel.createIntArray();
        this.paddingOffsetId = parcel.readString();
        this.isDark = parcel.readByte() != 0;
        this.changHeightViewIds = parcel.createStringArray();
        this.statusColor = parcel.readString();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // type must be non-null, or ordinal() throws a NullPointerException.
        parcel.writeInt(this.type.ordinal());
        parcel.writeStringArray(this.needOffsetIds);
        parcel.writeIntArray(this.needOffsetIdRes);
        parcel.writeString(this.paddingOffsetId);
        // Stored as 1 or 0 and read back as "not 0", so any non-zero byte means true.
        parcel.writeByte((byte) (this.isDark ? 1 : 0));
        parcel.writeStringArray(this.changHeightViewIds);
        parcel.writeString(this.statusColor);
    }

    /**
     * Parcelable requires this static field, named CREATOR, to rebuild instances from a Parcel.
     */
    public static final Creator<StatusBarTypeAnnotationBuilder> CREATOR = new Creator<StatusBarTypeAnnotationBuilder>() {
        public StatusBarTypeAnnotationBuilder createFromParcel(Parcel parcel) {
            return new StatusBarTypeAnnotationBuilder(parcel);
        }

        public StatusBarTypeAnnotationBuilder[] newArray(int size) {
            return new StatusBarTypeAnnotationBuilder[size];
        }
    };
}
