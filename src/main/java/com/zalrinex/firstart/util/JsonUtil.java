/*
 * Turns server JSON into model lists with Gson, then replaces null image lists with empty ones so
 * callers can iterate them directly. The focus-list parsers reuse the same per-type routines, and
 * getJsonValueByKey reads single fields with org.json.
 */
package com.zalrinex.firstart.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalrinex.firstart.model.ArtistModel;
import com.zalrinex.firstart.model.AuctionModel;
import com.zalrinex.firstart.model.ExhibitionModel;
import com.zalrinex.firstart.model.GalleryModel;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON 解析: 服务器返回 {status, message, data}, 列表里的对象字段名与 model 相同
 */
public class JsonUtil {

    /**
     * 取 key 的值: 数字为十进制文本, 对象和数组为 JSON 文本; 没有该 key 或不是 JSON 时为 ""
     */
    public static String getJsonValueByKey(String json, String key) {
        try {
            return new JSONObject(json).optString(key);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * JSON 数组转为可修改的 List, 空文本得空 List
     */
    public static <T> List<T> toObjectList(String jsonArray, Class<T> cls) {
        // TypeToken.getParameterized builds ArrayList<cls> at runtime because T is erased. Gson
        // gives null for null or empty input, hence the fallback.
        List<T> list = new Gson().fromJson(jsonArray,
                TypeToken.getParameterized(ArrayList.class, cls).getType());
        return list == null ? new ArrayList<T>() : list;
    }

    public static List<ArtistModel> parseArtistList(String json) {
        List<ArtistModel> list = toObjectList(json, ArtistModel.class);
        for (ArtistModel m : list) {
            // A field that is absent from the JSON or given as null can come back null, and
            // notNull swaps in an empty list.
            m.image = notNull(m.image);
            m.imageList = notNull(m.imageList);
        }
        return list;
    }

    public static List<ExhibitionModel> parseExhibitionList(String json) {
        List<ExhibitionModel> list = toObjectList(json, ExhibitionModel.class);
        for (ExhibitionModel m : list) {
            m.imageList = notNull(m.imageList);
        }
        return list;
    }

    public static List<GalleryModel> parseGalleryList(String json) {
        List<GalleryModel> list = toObjectList(json, GalleryModel.class);
        for (GalleryModel m : list) {
            m.image = notNull(m.image);
            m.imageList = notNull(m.imageList);
        }
        return list;
    }

    public static List<AuctionModel> parseAuctionList(String json) {
        List<AuctionModel> list = toObjectList(json, AuctionModel.class);
        for (AuctionModel m : list) {
            // For auctions, the company images are normalised along with the artwork list.
            m.companyImages = notNull(m.companyImages);
            m.imageList = notNull(m.imageList);
        }
        return list;
    }

    /*
     * 关注列表 (attentionList) 的元素与普通列表相同, 其 id 字段即取消关注时回传的 attentionId
     */
    public static List<ArtistModel> parseFocusArtistList(String json) {
        // Delegates, so focus entries get the same null-list handling as the plain list.
        return parseArtistList(json);
    }

    public static List<ExhibitionModel> parseFocusExhibitionList(String json) {
        return parseExhibitionList(json);
    }

    public static List<GalleryModel> parseFocusGalleryList(String json) {
        return parseGalleryList(json);
    }

    public static List<AuctionModel> parseFocusAuctionList(String json) {
        return parseAuctionList(json);
    }

    /**
     * Returns the same list when it is non-null, so no copy is made.
     */
    private static <T> List<T> notNull(List<T> list) {
        return list == null ? new ArrayList<T>() : list;
    }
}
