/*
 * Describes one purchasable upgrade as an immutable value that can travel in an Android Parcel. It
 * holds a SKU, a category, texts, a type, a price, a youtubeUrl and an Integer array of images.
 * writeToParcel and UpgradeInfoCreator.createFromParcel must keep the same field order. The
 * category travels as a string through CategoryCodec, and the images as a count followed by that
 * many ints. equals, hashCode and toString each cover all nine fields.
 */
package app.billing;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Objects;

import app.net.connection.Validator;

import common.Hashing;

import solver.CategoryCodec;

import kotlin.jvm.internal.Intrinsics;

public final class UpgradeInfo implements Parcelable {

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * Compares the nine fields in declaration order of the constructor; category and upgradeType
     * are compared as plain ints.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof UpgradeInfo))
            return false;
        UpgradeInfo other = (UpgradeInfo) obj;
        if (!Objects.equals(this.sku, other.sku))
            return false;
        if (this.category != other.category)
            return false;
        if (!Objects.equals(this.name, other.name))
            return false;
        if (!Objects.equals(this.description, other.description))
            return false;
        if (!Objects.equals(this.secondaryDescription, other.secondaryDescription))
            return false;
        if (this.upgradeType != other.upgradeType)
            return false;
        if (!Objects.equals(this.price, other.price))
            return false;
        if (!Objects.equals(this.youtubeUrl, other.youtubeUrl))
            return false;
        return Objects.equals(this.imageArray, other.imageArray);
    }

    /**
     * Each field is folded in with multiplier 31, the category through Hashing.hash and the images
     * through Arrays.hashCode over their elements.
     */
    @Override
    public final int hashCode() {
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
        // The category is shown through CategoryCodec.describe instead of its raw int.
        return "UpgradeInfo(sku=" + this.sku + ", cat=" + CategoryCodec.describe(this.category) + ", name=" + this.name + ", desc=" + this.description + ", desc2=" + this.secondaryDescription + ", upgradeType=" + this.upgradeType + ", price=" + this.price + ", youtubeUrl=" + this.youtubeUrl + ", imageArray=" + Arrays.toString(this.imageArray) + ")";
    }

    /**
     * The write order is sku, category string, name, description, secondaryDescription,
     * upgradeType, price, youtubeUrl, image count, then images. Changing it breaks
     * createFromParcel.
     */
    @Override
    public final void writeToParcel(Parcel out, int flags) {
        Intrinsics.checkNotNullParameter(out, "out");
        out.writeString(this.sku);
        out.writeString(CategoryCodec.serialize(this.category));
        out.writeString(this.name);
        out.writeString(this.description);
        out.writeString(this.secondaryDescription);
        out.writeInt(this.upgradeType);
        out.writeString(this.price);
        out.writeString(this.youtubeUrl);
        // The count comes first so the reader knows how many ints follow, e.g. images {5, 9} are
        // written as 2, 5, 9.
        out.writeInt(this.imageArray.length);
        for (Integer image : this.imageArray) {
            out.writeInt(image.intValue());
        }
    }

    public static final class UpgradeInfoCreator implements Creator<UpgradeInfo> {
        @Override
        public final UpgradeInfo createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            String sku = parcel.readString();
            int category = CategoryCodec.deserialize(parcel.readString());
            String name = parcel.readString();
            String description = parcel.readString();
            String secondaryDescription = parcel.readString();
            int upgradeType = parcel.readInt();
            String price = parcel.readString();
            String youtubeUrl = parcel.readString();
            int imageCount = parcel.readInt();
            // Sized from the stored count, so a count of 0 yields an empty array.
            Integer[] imageArray = new Integer[imageCount];
            for (int index = 0; index != imageCount; ++index) {
                imageArray[index] = parcel.readInt();
            }
            // Going through the constructor repeats its null checks, so a string that reads back
            // null fails here.
            return new UpgradeInfo(sku, category, name, description, secondaryDescription, upgradeType, price, youtubeUrl, imageArray);
        }

        @Override
        public final UpgradeInfo[] newArray(int size) {
            return new UpgradeInfo[size];
        }
    }

    /**
     * Android looks up a public static field named CREATOR to rebuild Parcelable objects.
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
     * Every string must be non-null, and the category must pass Validator.checkCategory;
     * imageArray itself is not checked.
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
