/*
 * Describes an emoticon package and builds one from server JSON. fromJSON copies each present key
 * into a new object and parses every element of "emoticons" through parseEmoticon, which also
 * builds that emoticon's tags. Any JSONException from a malformed element ends the whole parse, so
 * no partial package is returned.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An emoticon package as the server describes it: guid, name, images and, when sent, its
 * emoticons.
 */
public class EmoticonPackage {

    private String guid;

    private String name;

    private String cover;

    private String chatIcon;

    private String recommend_pic;

    /**
     * Reads false unless is_emoji is present and true.
     */
    private boolean isEmoji;

    private String description;

    private String authorName;

    private String authorAvatar;

    private List<Emoticon> emoticons;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public String getChatIcon() {
        return chatIcon;
    }

    public String getRecommend_pic() {
        return recommend_pic;
    }

    public boolean isEmoji() {
        return isEmoji;
    }

    public String getDescription() {
        return description;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getAuthorAvatar() {
        return authorAvatar;
    }

    public List<Emoticon> getEmoticons() {
        return emoticons;
    }

    public void setEmoticons(List<Emoticon> emoticons) {
        this.emoticons = emoticons;
    }

    /**
     * A null object gives null. Every key is optional; each of "emoticons" has the shape the
     * emoticon lookups parse.
     */
    public static EmoticonPackage fromJSON(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        EmoticonPackage emoticonPackage = new EmoticonPackage();
        // isNull is true for both a missing key and a JSON null, so either leaves the field at its
        // default.
        if (!json.isNull("guid")) {
            emoticonPackage.setGuid(json.getString("guid"));
        }
        // These fields have no setters, so the static method writes them directly.
        if (!json.isNull("name")) emoticonPackage.name = json.getString("name");
        if (!json.isNull("cover")) emoticonPackage.cover = json.getString("cover");
        if (!json.isNull("chatIcon")) emoticonPackage.chatIcon = json.getString("chatIcon");
        if (!json.isNull("recommend_pic")) emoticonPackage.recommend_pic = json.getString("recommend_pic");
        if (!json.isNull("is_emoji")) emoticonPackage.isEmoji = json.getBoolean("is_emoji");
        if (!json.isNull("description")) emoticonPackage.description = json.getString("description");
        if (!json.isNull("author_name")) emoticonPackage.authorName = json.getString("author_name");
        if (!json.isNull("author_avatar")) emoticonPackage.authorAvatar = json.getString("author_avatar");
        if (!json.isNull("emoticons")) {
            JSONArray array = json.getJSONArray("emoticons");
            List<Emoticon> emoticons = new ArrayList<>();
            // getJSONObject throws if an element is not an object. Example:
            // {"guid":"p1","emoticons":[{"emo_text":"hi","emo_code":"c","thumbail":"t"}]} gives
            // package p1 with one emoticon whose tags are null and isEmoji false.
            for (int i = 0; i < array.length(); i++) {
                emoticons.add(parseEmoticon(array.getJSONObject(i)));
            }
            // Set only when the key is present, so getEmoticons stays null otherwise, while an
            // empty array gives an empty list.
            emoticonPackage.setEmoticons(emoticons);
        }
        return emoticonPackage;
    }

    /**
     * Maps one element of a package's emoticons array onto an Emoticon; the optional keys follow
     * the same isNull pattern as fromJSON.
     */
    private static Emoticon parseEmoticon(JSONObject elem) throws JSONException {
        Emoticon emoticon = new Emoticon();
        if (!elem.isNull("guid")) emoticon.setGuid(elem.getString("guid"));
        // These three keys are read with no isNull check, so an element without any of them throws
        // JSONException and fails the package.
        emoticon.setEmoText(elem.getString("emo_text"));
        emoticon.setEmoCode(elem.getString("emo_code"));
        emoticon.setThumbnail(elem.getString("thumbail"));
        if (!elem.isNull("main_image")) emoticon.setMainImage(elem.getString("main_image"));
        if (!elem.isNull("tags")) {
            JSONArray tags = elem.getJSONArray("tags");
            List<Tags> tagsList = new ArrayList<>();
            for (int i = 0; i < tags.length(); i++) {
                JSONObject tagElem = tags.getJSONObject(i);
                Tags tag = new Tags();
                // Each tag needs both guid and label; either one missing throws.
                tag.setGuid(tagElem.getString("guid"));
                tag.setLabel(tagElem.getString("label"));
                tagsList.add(tag);
            }
            emoticon.setTags(tagsList);
        }
        if (!elem.isNull("package_id")) emoticon.setPackage_id(elem.getString("package_id"));
        if (!elem.isNull("is_emoji")) emoticon.isEmoji(elem.getBoolean("is_emoji"));
        return emoticon;
    }
}
