package signin;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

import parcel.ParcelReader;

import java.util.ArrayList;

/**
 * Rebuilds a GoogleSignInAccount from a parcel of tagged fields read until the object's end
 * position. Unknown field ids are skipped, so extra fields do not break reading.
 */
public final class GoogleSignInAccountCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readObjectEnd(parcel);
        Uri field6 = null;
        long field8 = 0;
        String field2 = null;
        String field3 = null;
        String field4 = null;
        String field5 = null;
        String field7 = null;
        String field9 = null;
        String field11 = null;
        String field12 = null;
        ArrayList field10 = null;
        int field1 = 0;
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            // The field id is the low 16 bits of the header int. The full header is still passed
            // to each reader so it can find the field's size.
            switch ((char) readInt) {
                case 1:
                    field1 = ParcelReader.readInt(parcel, readInt);
                    break;
                case 2:
                    field2 = ParcelReader.readString(parcel, readInt);
                    break;
                case 3:
                    field3 = ParcelReader.readString(parcel, readInt);
                    break;
                case 4:
                    field4 = ParcelReader.readString(parcel, readInt);
                    break;
                case 5:
                    field5 = ParcelReader.readString(parcel, readInt);
                    break;
                case 6:
                    field6 = ParcelReader.readParcelable(parcel, readInt, Uri.CREATOR);
                    break;
                case 7:
                    field7 = ParcelReader.readString(parcel, readInt);
                    break;
                // '\b', '\t', '\n' and '\f' are simply the ids 8, 9, 10 and 12.
                case '\b':
                    // Field 8 is read as a raw long, so its declared size is checked against 8
                    // bytes first.
                    ParcelReader.checkSize(parcel, readInt, 8);
                    field8 = parcel.readLong();
                    break;
                case '\t':
                    field9 = ParcelReader.readString(parcel, readInt);
                    break;
                case '\n': {
                    Parcelable.Creator<Scope> creator = Scope.CREATOR;
                    int size = ParcelReader.readSize(parcel, readInt);
                    int dataPosition = parcel.dataPosition();
                    // A zero-size list field leaves field10 null rather than an empty list.
                    if (size == 0) {
                        field10 = null;
                        break;
                    }
                    field10 = parcel.createTypedArrayList(creator);
                    // Jump by the declared size, not by what the list reader consumed, so the next
                    // header is read from the right offset.
                    parcel.setDataPosition(dataPosition + size);
                    break;
                }
                case 11:
                    field11 = ParcelReader.readString(parcel, readInt);
                    break;
                case '\f':
                    field12 = ParcelReader.readString(parcel, readInt);
                    break;
                default:
                    ParcelReader.skipField(parcel, readInt);
                    break;
            }
        }
        ParcelReader.checkEnd(parcel, end);
        // Any field absent from the parcel keeps its default of null or 0.
        return new GoogleSignInAccount(field1, field2, field3, field4, field5, field6, field7, field8, field9, field10, field11, field12);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        return new GoogleSignInAccount[size];
    }
}
