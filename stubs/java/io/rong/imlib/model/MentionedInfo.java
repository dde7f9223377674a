// Stand-in for the IM kit (io.rong.*), which can't be had here: who a message mentions.
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MentionedInfo implements Parcelable {
    private final boolean all;
    private final List<String> userIdList;
    private final String mentionedContent;

    /**
     * Takes a boolean for mentioning everyone, where the IM kit's MentionedInfo takes a
     * MentionedType and offers getType in place of isAll.
     */
    public MentionedInfo(boolean all, List<String> userIdList, String mentionedContent) {
        this.all = all;
        this.userIdList = userIdList == null ? new ArrayList<String>() : new ArrayList<String>(userIdList);
        this.mentionedContent = mentionedContent;
    }

    public boolean isAll() {
        return all;
    }

    public List<String> getMentionedUserIdList() {
        return userIdList;
    }

    public String getMentionedContent() {
        return mentionedContent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(all ? 1 : 0);
        dest.writeStringList(userIdList);
        dest.writeString(mentionedContent);
    }

    public static final Creator<MentionedInfo> CREATOR = new Creator<MentionedInfo>() {
        @Override
        public MentionedInfo createFromParcel(Parcel source) {
            boolean all = source.readInt() == 1;
            List<String> ids = new ArrayList<String>();
            source.readStringList(ids);
            return new MentionedInfo(all, ids, source.readString());
        }

        @Override
        public MentionedInfo[] newArray(int size) {
            return new MentionedInfo[size];
        }
    };
}
