/*
 * Carries a user id and token through a Parcel; writeToParcel and createFromParcel must keep the
 * same field order, long then string.
 */
package com.belvetec.ang.dto

import android.os.Parcel
import android.os.Parcelable

data class StartServiceParams(
    var userId: Long,
    var userToken: String,
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StartServiceParams> = Creator()
    }

    class Creator : Parcelable.Creator<StartServiceParams> {
        override fun createFromParcel(parcel: Parcel): StartServiceParams {
            // Reads fields in write order; the non-null assertion throws if the parcel holds a
            // null string at that position.
            return StartServiceParams(parcel.readLong(), parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<StartServiceParams?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(this.userId)
        out.writeString(this.userToken)
    }
}
