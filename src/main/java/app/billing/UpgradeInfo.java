package app.billing;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import app.net.connection.Validator;

import common.Hashing;

import solver.CategoryCodec;

import kotlin.jvm.internal.Intrinsics;

/**
 * Parcelable description of an upgrade offered for sale.
 */
public final class UpgradeInfo implements Parcelable {

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof UpgradeInfo))
            return false;
        UpgradeInfo other = (UpgradeInfo) obj;
        if (!Intrinsics.areEqual(this.sku, other.sku))
            return false;
        if (this.category != other.category)
            return false;
        if (!Intrinsics.areEqual(this.name, other.name))
            return false;
        if (!Intrinsics.areEqual(this.description, other.description))
            return false;
        if (!Intrinsics.areEqual(this.secondaryDescription, other.secondaryDescription))
            return false;
        if (this.upgradeType != other.upgradeType)
            return false;
        if (!Intrinsics.areEqual(this.price, other.price))
            return false;
        if (!Intrinsics.areEqual(this.youtubeUrl, other.youtubeUrl))
            return false;
        return Intrinsics.areEqual(this.imageArray, other.imageArray);
    }

    @Override
    public final int hashCode() {
        // Fields combine in the same order as equals, with multiplier 31.
        int ret = this.sku.hashCode() * 31;
        ret = (ret + Hashing.hash(this.category)) * 31;
        ret = (ret + this.name.hashCode()) * 31;
        ret = (ret + this.description.hashCode()) * 31;
        ret = (ret + this.secondaryDescription.hashCode()) * 31;
        ret = ret + this.upgradeType;
        ret = (ret * 31 + this.price.hashCode()) * 31;
        ret = (ret + this.youtubeUrl.hashCode()) * 31;
        return ret + Arrays.hashCode(this.imageArray);
    }

    @Override
    public final String toString() {
        CharSequence str = Arrays.toString(this.imageArray);
        return "UpgradeInfo(sku=" + this.sku + ", cat=" + CategoryCodec.describe(this.category) + ", name=" + this.name + ", desc=" + this.description + ", desc2=" + this.secondaryDescription + ", upgradeType=" + this.upgradeType + ", price=" + this.price + ", youtubeUrl=" + this.youtubeUrl + ", imageArray=" + str + ")";
    }

    /**
     * Field order here must match createFromParcel exactly. The images go last, as a count
     * followed by each value.
     */
    @Override
    public final void writeToParcel(Parcel out, int i) {
        Intrinsics.checkNotNullParameter(out, "out");
        out.writeString(this.sku);
        // Category travels in its string form through CategoryCodec and is converted back on read.
        out.writeString(CategoryCodec.serialize(this.category));
        out.writeString(this.name);
        out.writeString(this.description);
        out.writeString(this.secondaryDescription);
        out.writeInt(this.upgradeType);
        out.writeString(this.price);
        out.writeString(this.youtubeUrl);
        Integer[] iArray = this.imageArray;
        // The flags parameter is reused to hold the array length.
        i = iArray.length;
        out.writeInt(i);
        for (int index = 0; index != i; ++index) {
            out.writeInt(iArray[index].intValue());
        }


    }

    public static final class UpgradeInfoCreator implements Creator {
        @Override
        public final Object createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");


            String sku = parcel.readString();
            int category = CategoryCodec.deserialize(parcel.readString());
            String readString2 = parcel.readString();
            String readString3 = parcel.readString();
            String readString4 = parcel.readString();
            int upgrade_type = parcel.readInt();
            String str = parcel.readString();
            String readString6 = parcel.readString();
            // The count read here sizes the array; zero gives an empty array.
            int i = parcel.readInt();
            Integer[] image_array = new Integer[i];
            for (int j = 0; j != i; ++j) {
                image_array[j] = parcel.readInt();
            }
            return new UpgradeInfo(sku, category, readString2, readString3, readString4, upgrade_type, str, readString6, image_array);
        }

        @Override
        public final Object[] newArray(int size) {
            return new UpgradeInfo[size];
        }
    }

    /**
     * Parcelable requires this public static CREATOR field.
     */
    public static final Creator<UpgradeInfo> CREATOR = new UpgradeInfoCreator();
    public final String description;
    public final String price;
    public final String sku;
    public final String youtubeUrl;
    public final int category;
    public final Integer[] imageArray;
    public final String name;
    public final String secondaryDescription;
    public final int upgradeType;

    /**
     * Every string must be non-null, and category must pass Validator.checkCategory. imageArray is
     * stored with no check or copy.
     */
    public UpgradeInfo(String sku, int category, String name, String description, String secondaryDescription, int upgradeType, String price, String youtubeUrl, Integer[] imageArray) {
        Intrinsics.checkNotNullParameter(sku, "sku");
        Validator.checkCategory(category, "cat");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(description, "desc");
        Intrinsics.checkNotNullParameter(secondaryDescription, "desc2");
        Intrinsics.checkNotNullParameter(price, "price");
        Intrinsics.checkNotNullParameter(youtubeUrl, "youtubeUrl");
        this.sku = sku;
        this.category = category;
        this.name = name;
        this.description = description;
        this.secondaryDescription = secondaryDescription;
        this.upgradeType = upgradeType;
        this.price = price;
        this.youtubeUrl = youtubeUrl;
        this.imageArray = imageArray;
    }
}
