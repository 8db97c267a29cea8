package com.ixdetec.bqmmsdk.utils;

import android.content.Context;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.valnezo.store.api.model.PackageDetail;
import com.valnezo.store.data.api.model.EmojiData;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the store's package details into packages with their emojis, and an emoji into the
 * store's emoji data and back.
 */
public class PackageParser {
    /** Packages offered by the store, not downloaded yet. */
    public static List<EmojiPackage> parsePackages(Context context, List<PackageDetail> details) {
        return parsePackages(context, details, true);
    }

    /** remote false: packages kept on the device (downstate "1"); null details give null. */
    public static List<EmojiPackage> parsePackages(Context context, List<PackageDetail> details, boolean remote) {
        if (details == null) {
            return null;
        }
        List<EmojiPackage> packages = new ArrayList<>();
        for (PackageDetail detail : details) {
            EmojiPackage pack = new EmojiPackage();
            pack.setGuid(detail.guid);
            pack.setName(detail.name);
            pack.setRecommend_pic(detail.cover);
            pack.setDownstate(remote ? "0" : "1");
            List<Emoji> emojis = new ArrayList<>();
            if (detail.emojis != null) {
                for (EmojiData data : detail.emojis) {
                    Emoji emoji = toEmoji(data);
                    emoji.setPackageId(detail.guid);
                    emojis.add(emoji);
                }
            }
            pack.setEmojis(emojis);
            packages.add(pack);
        }
        return packages;
    }

    /** The emoji of the store's (or the collection's) emoji data, its package id included. */
    public static Emoji toEmoji(EmojiData data) {
        Emoji emoji = new Emoji();
        emoji.setGuid(data.guid);
        emoji.setEmoCode(data.code);
        emoji.setEmoText(data.text);
        emoji.setThumbail(data.thumbnail);
        emoji.setMainImage(data.mainImage);
        emoji.setPackageId(data.packageId);
        return emoji;
    }

    /** The emoji data the collection keeps of an emoji: the reverse of toEmoji. */
    public static EmojiData toData(Emoji emoji) {
        EmojiData data = new EmojiData();
        data.code = emoji.getEmoCode();
        data.guid = emoji.getGuid();
        data.text = emoji.getEmoText();
        data.thumbnail = emoji.getThumbail();
        data.mainImage = emoji.getMainImage();
        data.packageId = emoji.getPackageId();
        return data;
    }
}
