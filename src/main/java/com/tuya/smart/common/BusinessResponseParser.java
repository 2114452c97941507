/*
 * Turns the result text of a BusinessResponse into typed objects with fastjson: a single object, a
 * value under a key, a paged list, an ordered map, a list, or a list of lists. Every parser except
 * parseResult catches parse errors and records them on the response itself by clearing its success
 * flag and setting the error code EXCEPTION and a message, so callers check the response after
 * parsing. The page, map and list parsers skip parsing when the response is already unsuccessful
 * and return empty containers instead of null.
 */
package com.tuya.smart.common;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.android.network.bean.PageList;
import com.tuya.smart.android.network.http.BusinessResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 用于处理 成功返回的 数据
 */
public class BusinessResponseParser {

    public static String getResultString(BusinessResponse bizResponse){
        return bizResponse.getResult();
    }

    /**
     * Throws on malformed JSON rather than marking the response; parseResultByKey calls it inside
     * its try.
     */
    public static  <T> T parseResult(BusinessResponse bizResponse, Class<T> tClass){
        String resultString = getResultString(bizResponse);
        return JSON.parseObject(resultString,tClass);
    }


    /**
     * 对result的结果作解析
     * 如果key为空，则解析整个对象，否则解析key对应的值
     */
    public static  <T> T parseResultByKey(BusinessResponse bizResponse, Class<T> tClass, String key){
        try {
            if (TextUtils.isEmpty(key)) {
                // With no key, a String target gets the raw result text as is, while other types
                // parse the whole result.
                return (tClass == String.class) ? (T)getResultString(bizResponse) : parseResult(bizResponse, tClass);
            }
            JSONObject result = parseResult(bizResponse, JSONObject.class);
            if (result != null) {
                // A key absent from the object yields null.
                return result.getObject(key, tClass);
            }
        } catch (Exception e) {
            e.printStackTrace();
            bizResponse.setSuccess(false);
            bizResponse.setErrorCode("EXCEPTION");
            bizResponse.setErrorMsg("JSON PARSE EXCEPTION");
        }

        // Also reached when the result parses to null, such as an empty result text with a
        // non-empty key.
        return null;
    }


    /**
     * @param tClass 列表里面的类型
     * @param listKey 列表的key
     * @param totalKey 总数的key
     */
    public static  <T> PageList<T> parsePageList(BusinessResponse bizResponse, Class<T> tClass, String listKey, String totalKey){
        PageList<T> pageList = new PageList();

        // An unsuccessful response yields an empty list with total -1, the same shape as a parse
        // failure below.
        if(bizResponse.isSuccess()) {
            int total = 0;
            try {
                String result = getResultString(bizResponse);
                // An empty result on a successful response leaves the PageList as constructed,
                // without data or total set.
                if (!TextUtils.isEmpty(result)) {
                    List<T> list = new ArrayList<T>();
                    // Without a list key the whole result must be a JSON array, and the total key
                    // is ignored.
                    if (TextUtils.isEmpty(listKey)) {
                        list = JSON.parseArray(result, tClass);
                    } else {
                        JSONObject object = JSON.parseObject(result);
                        if (object != null && object.size() > 0) {
                            if (!TextUtils.isEmpty(totalKey)) {
                                // When a total key is given it must be present: getInteger returns
                                // null for a missing key and the unboxing throws into the catch.
                                total = object.getInteger(totalKey);
                            }
                            JSONArray array = object.getJSONArray(listKey);
                            if (array != null) {
                                list = JSON.parseArray(array.toJSONString(), tClass);
                            }
                        }
                    }
                    int size = list.size();
                    pageList.setData(list);
                    // The total is the server count when it is at least the list size, else the
                    // size: total 50 with 10 items gives 50, total 3 with 10 items gives 10. A
                    // null list key uses the size; an empty but non-null key leaves total at 0,
                    // which comes to the size as well.
                    if (listKey == null) {
                        pageList.setTotal(size);
                    } else if (total >= size) {
                        pageList.setTotal(total);
                    } else {
                        pageList.setTotal(size);
                    }
                }
            } catch (Exception e) {
                pageList.setData(new ArrayList<>());
                pageList.setTotal(-1);
                bizResponse.setSuccess(false);
                bizResponse.setErrorCode("EXCEPTION");
                bizResponse.setErrorMsg("JSON PARSE EXCEPTION");
            }
        }else{
            pageList.setData(new ArrayList<>());
            pageList.setTotal(-1);
        }

        return pageList;
    }

    /**
     * @param tClass 值的类型
     * @param orderKeys 要取的key，为空时取全部key
     */
    public static  <T> HashMap<String, T> parseObjectMap(BusinessResponse bizResponse, Class<T> tClass, String[] orderKeys){
        // LinkedHashMap keeps insertion order, so the map follows orderKeys when given, otherwise
        // the order of object.keySet().
        HashMap<String, T> map = new LinkedHashMap();
        if(bizResponse.isSuccess()) {
            try {
                JSONObject object = parseResult(bizResponse, JSONObject.class);
                if (object != null) {
                    Set<String> keys;
                    if (orderKeys != null && orderKeys.length != 0) {
                        // Requested keys keep their given order with duplicates collapsed; a
                        // requested key missing from the object is still put, mapped to null.
                        keys = new LinkedHashSet(Arrays.asList(orderKeys));
                    } else {
                        keys = object.keySet();
                    }
                    Iterator iterator = keys.iterator();

                    while(iterator.hasNext()) {
                        String key = (String)iterator.next();
                        // Empty or null keys are skipped, including an empty key present in the
                        // JSON.
                        if (!TextUtils.isEmpty(key)) {
                            T value = object.getObject(key, tClass);
                            map.put(key, value);
                        }
                    }
                }
            } catch (Exception e) {
                bizResponse.setSuccess(false);
                bizResponse.setErrorCode("EXCEPTION");
                bizResponse.setErrorMsg("JSON PARSE EXCEPTION");
            }
        }
        return map;
    }

    /**
     * 用来处理格式为
     *   [{
     *     "key":"value"
     *     }
     *   ]
     *
     *   or
     *
     *   {
     *     "listkey":
     *        [{
     *         "key":"value"
     *         }]
     *   }
     * @param listkey 可以为空
     */
    public static  <T> ArrayList<T> parseList(BusinessResponse bizResponse, Class<T> clazz, String listkey){
        ArrayList<T> list = new ArrayList<>();
        if(bizResponse.isSuccess()){
            try {
                String result = getResultString(bizResponse);
                if(!TextUtils.isEmpty(result)){
                    // An empty list key means the result itself is the array; otherwise the array
                    // is read from that key, and a missing key leaves the empty list.
                    if(TextUtils.isEmpty(listkey)){
                        list = (ArrayList<T>)JSON.parseArray(result, clazz);
                    }else{
                        JSONObject object = JSON.parseObject(result);
                        if(object !=null && object.size()>0){
                            JSONArray array = object.getJSONArray(listkey);
                            if(array != null){
                                list = (ArrayList<T>)JSON.parseArray(array.toJSONString(), clazz);
                            }
                        }
                    }
                }

            }catch (Exception e){
                // On a parse error the returned list is whatever was assigned before the failure,
                // normally still the empty one.
                bizResponse.setSuccess(false);
                bizResponse.setErrorCode("EXCEPTION");
                bizResponse.setErrorMsg("JSON PARSE EXCEPTION");
            }
        }
        return list;
    }

    /**
     * 用来处理格式为
     *          [
     *             [{
     *               "key":"value"
     *             }],
     *             [{
     *               "key":"value"
     *             }]
     *          ]
     *
     *   or
     *          {
     *            "listkey":
     *             [
     *             [{
     *               "key":"value"
     *             }],
     *             [{
     *               "key":"value"
     *             }]
     *             ]
     *           }
     */
    public static  <T> ArrayList<ArrayList<T>> parseNestedLists(BusinessResponse bizResponse, Class<T> clazz, String listkey){
        ArrayList<ArrayList<T>> list = new ArrayList<>();
        if(bizResponse.isSuccess()) {
            try {
                String result = getResultString(bizResponse);
                if (!TextUtils.isEmpty(result)) {
                    // With a key, the nested array is pulled out and re-serialised so both input
                    // shapes reach the same parsing step; a missing key or object becomes an empty
                    // array and thus an empty result.
                    if (!TextUtils.isEmpty(listkey)) {
                        JSONArray array = null;
                        JSONObject object = JSON.parseObject(result);
                        if (object != null) {
                            array = object.getJSONArray(listkey);
                        }

                        if (array == null) {
                            array = new JSONArray();
                        }

                        result = array.toJSONString();
                    }

                    // The outer array is read as strings, each holding one inner array's JSON
                    // text, which is then parsed into a list of clazz and added in order.
                    List<String> strs = JSON.parseArray(result, String.class);
                    if (strs != null) {
                        Iterator iterator = strs.iterator();

                        while (iterator.hasNext()) {
                            String s = (String) iterator.next();
                            ArrayList<T> resultList = (ArrayList) JSON.parseArray(s, clazz);
                            list.add(resultList);
                        }
                    }
                }
            } catch (Exception e) {
                bizResponse.setSuccess(false);
                bizResponse.setErrorCode("EXCEPTION");
                bizResponse.setErrorMsg("JSON PARSE EXCEPTION");
            }
        }
        return list;
    }
}
