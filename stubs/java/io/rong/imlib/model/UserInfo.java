// Stand-in for the IM kit (io.rong.*), which can't be had here: a sender's id, name and portrait.
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UserInfo implements Parcelable {
    private final String userId;
    private final String name;
    private final String portraitUri;

    /**
     * Takes and returns the portrait as a String, unlike the IM kit's UserInfo, whose constructor
     * and getPortraitUri use an android.net.Uri.
     */
    public UserInfo(String userId, String name, String portraitUri) {
        this.userId = userId;
        this.name = name;
        this.portraitUri = portraitUri;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getPortraitUri() {
        return portraitUri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(name);
        dest.writeString(portraitUri);
    }

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel source) {
            return new UserInfo(source.readString(), source.readString(), source.readString());
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
}
