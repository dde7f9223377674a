/*
 * Carries a sticker message as RongIM message content: bqmmContent holds the text also used as
 * push content, and bqmmExtra holds a JSON string describing the sticker. encode writes both, plus
 * any user and mention info, as a UTF-8 JSON object, and the byte[] constructor reads the same
 * keys back. writeToParcel and the Parcel constructor must keep the same field order. The
 * MessageTag flags mark the type as counted and persisted.
 */
package com.ixdetec.bqmmplugin.rc;

import android.os.Parcel;
import android.text.TextUtils;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 融云自定义表情消息。
 */
@MessageTag(value = "RCBQMM:EmojiMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSITED)
public class EmojiMessage extends MessageContent {

    private static final String TAG = EmojiMessage.class.getSimpleName();
    private String bqmmContent;
    protected String bqmmExtra;

    public String getBqmmContent() {
        return bqmmContent;
    }

    public void setBqmmContent(String content) {
        this.bqmmContent = content;
    }

    public String getBqmmExtra() {
        return bqmmExtra;
    }

    public void setBqmmExtra(String content) {
        this.bqmmExtra = content;
    }


    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("bqmmContent", getBqmmContent());
            // bqmmExtra is left out when null or empty, and a null bqmmContent is also left out
            // because JSONObject.put with a null value removes the key.
            if (!TextUtils.isEmpty(getBqmmExtra())) {
                jsonObj.put("bqmmExtra", getBqmmExtra());
            }
            if (getJSONUserInfo() != null) {
                jsonObj.putOpt("user", getJSONUserInfo());
            }

            if (getJsonMentionInfo() != null) {
                jsonObj.putOpt("mentionedInfo", getJsonMentionInfo());
            }

        } catch (JSONException e) {
            RLog.e(TAG, "JSONException " + e.getMessage());
        }

        try {
            // Every Java platform must support UTF-8, so the null return below is not reached
            // through this path.
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static final Creator<EmojiMessage> CREATOR = new Creator<EmojiMessage>() {

        @Override
        public EmojiMessage createFromParcel(Parcel source) {
            // Parcelable needs this static CREATOR so the platform can rebuild the message from a
            // Parcel.
            return new EmojiMessage(source);
        }

        @Override
        public EmojiMessage[] newArray(int size) {
            return new EmojiMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is extra, content, user info, then mentions; the Parcel constructor
        // reads in exactly this order, so both must change together.
        ParcelUtils.writeToParcel(dest, getBqmmExtra());
        ParcelUtils.writeToParcel(dest, bqmmContent);
        ParcelUtils.writeToParcel(dest, getUserInfo());
        ParcelUtils.writeToParcel(dest, getMentionedInfo());
    }

    public EmojiMessage(Parcel in) {
        this.setBqmmExtra(ParcelUtils.<String>readFromParcel(in));
        this.setBqmmContent(ParcelUtils.<String>readFromParcel(in));
        this.setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
        this.setMentionedInfo(ParcelUtils.readFromParcel(in, MentionedInfo.class));
    }

    public EmojiMessage(String content) {
        setBqmmContent(content);
    }

    /**
     * 创建一条表情消息
     *
     * @param msg 消息内容
     * @return new EmojiMessage
     */
    public static EmojiMessage obtain(String msg) {
        EmojiMessage messageContent = new EmojiMessage(msg);
        messageContent.setBqmmContent(msg);
        return messageContent;
    }


    public EmojiMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException ignored) {
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // Each key is optional and a missing one leaves its field unset. A JSONException is
            // logged, keeping whatever fields were read before it.
            if (jsonObject.has("bqmmContent")) {
                setBqmmContent(jsonObject.optString("bqmmContent"));
            }
            if (jsonObject.has("bqmmExtra")) {
                setBqmmExtra(jsonObject.optString("bqmmExtra"));
            }


            if (jsonObject.has("user")) {
                setUserInfo(parseJsonToUserInfo(jsonObject.getJSONObject("user")));
            }

            if (jsonObject.has("mentionedInfo")) {
                setMentionedInfo(parseJsonToMentionInfo(jsonObject.getJSONObject("mentionedInfo")));
            }

        } catch (JSONException e) {
            RLog.e(TAG, "JSONException " + e.getMessage());
        }
    }
}
