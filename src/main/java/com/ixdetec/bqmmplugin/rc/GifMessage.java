/*
 * A message content type for the io.rong IM library, registered under the tag "RCBQMM:GifMsg" as
 * counted and persisted. It carries a text and an extra JSON string. encode writes both, plus user
 * and mention info, into a JSON object sent as UTF-8 bytes, and the byte[] constructor reads the
 * same keys back. writeToParcel and the Parcel constructor move the same four values in a fixed
 * order. GifMessageItemProvider parses the extra string for display.
 */
package com.ixdetec.bqmmplugin.rc;

import android.os.Parcel;
import android.os.Parcelable;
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
 * 表情的自定义消息
 */
@MessageTag(value = "RCBQMM:GifMsg", flag = (MessageTag.ISCOUNTED | MessageTag.ISPERSISTED))
public class GifMessage extends MessageContent {

    private static final String TAG = "EmojiMessage";
    // 消息中文本文字
    private String bqmmContent;
    // 消息中表情数据源
    protected String bqmmExtra;

    public String getBqmmContent() {
        return bqmmContent;
    }

    public void setBqmmContent(String bqmmContent) {
        this.bqmmContent = bqmmContent;
    }

    public String getBqmmExtra() {
        return bqmmExtra;
    }

    public void setBqmmExtra(String bqmmExtra) {
        this.bqmmExtra = bqmmExtra;
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            // A null text leaves the key out, because put with a null value removes the key. The
            // decoder then keeps bqmmContent null.
            jsonObj.put("bqmmContent", getBqmmContent());
            // An empty or null extra is not written, so a decoded message has a null extra in that
            // case.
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
            // On a JSON error, the keys written so far are still encoded.
            RLog.e(TAG, "JSONException " + e.getMessage());
        }

        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<GifMessage> CREATOR = new Parcelable.Creator<GifMessage>() {
        @Override
        public GifMessage createFromParcel(Parcel source) {
            return new GifMessage(source);
        }

        @Override
        public GifMessage[] newArray(int size) {
            return new GifMessage[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor exactly: extra, text, user, then mention
        // info.
        ParcelUtils.writeToParcel(dest, getBqmmExtra());
        ParcelUtils.writeToParcel(dest, bqmmContent);
        ParcelUtils.writeToParcel(dest, getUserInfo());
        ParcelUtils.writeToParcel(dest, getMentionedInfo());
    }

    /**
     * Reads the fields in the same order writeToParcel wrote them.
     */
    public GifMessage(Parcel in) {
        this.setBqmmExtra(ParcelUtils.readFromParcel(in));
        this.setBqmmContent(ParcelUtils.readFromParcel(in));
        this.setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
        this.setMentionedInfo(ParcelUtils.readFromParcel(in, MentionedInfo.class));
    }

    /**
     * <p>构造函数。</p>
     */
    public GifMessage(String content) {
        setBqmmContent(content);
    }

    /**
     * <p>创建消息。</p>
     *
     * @param content 消息内容。
     * @return Gif消息。
     */
    public static GifMessage obtain(String content) {
        GifMessage messageContent = new GifMessage(content);
        messageContent.setBqmmContent(content);
        return messageContent;
    }

    /**
     * Missing keys leave their fields null. A JSON error is logged and keeps the fields set before
     * it.
     */
    public GifMessage(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("bqmmContent")) {
                setBqmmContent(jsonObj.optString("bqmmContent"));
            }
            if (jsonObj.has("bqmmExtra")) {
                setBqmmExtra(jsonObj.optString("bqmmExtra"));
            }
            if (jsonObj.has("user")) {
                setUserInfo(parseJsonToUserInfo(jsonObj.getJSONObject("user")));
            }

            if (jsonObj.has("mentionedInfo")) {
                setMentionedInfo(parseJsonToMentionInfo(jsonObj.getJSONObject("mentionedInfo")));
            }
        } catch (JSONException e) {
            RLog.e(TAG, "JSONException " + e.getMessage());
        }
    }
}
