/*
 * Holds one process-wide web session. The holder class builds INSTANCE the first time getInstance
 * runs, and class loading makes that first build thread-safe. The lists and map are plain,
 * unsynchronized collections that are shared by reference: the getter hands out the live history
 * list, and the set methods swap in the caller's own collection, so later add and clear calls act
 * on that collection.
 */
package com.prisarel.callstoreandroid2;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Singleton holding the Baemin web session ClsBaeminConnect drives: the site's URLs, the collected
 * order history (one map of labelled fields per order), the order numbers, each order's raw JSON
 * and the last page source note.
 */
public class BmWebViewInfo {
    /**
     * Every caller gets the same object, so state left by one Baemin session stays until something
     * clears or replaces it.
     */
    public static BmWebViewInfo getInstance() { return Holder.INSTANCE; }
    private static class Holder { static final BmWebViewInfo INSTANCE = new BmWebViewInfo(); }
    /**
     * Private, so getInstance is the only way to reach the object.
     */
    private BmWebViewInfo() {}

    /**
     * All URLs start as "", never null, so comparing them before they are set is harmless.
     */
    private String mainUrl = "", loginUrl = "", loginFailUrl = "", historyUrl = "", jsonUrl = "", checkAuthUrl = "", selfTermsUrl = "";
    /**
     * Has a setter but no getter in this class.
     */
    private String source = "";
    private ArrayList<HashMap<String, String>> historyList = new ArrayList<>();
    private ArrayList<String> orders = new ArrayList<>();
    private HashMap<String, String> orderJson = new HashMap<>();

    public String getMainUrl() { return mainUrl; }
    public void setMainUrl(String s) { mainUrl = s; }
    public String getLoginUrl() { return loginUrl; }
    public void setLoginUrl(String s) { loginUrl = s; }
    public String getLoginFailUrl() { return loginFailUrl; }
    public void setLoginFailUrl(String s) { loginFailUrl = s; }
    public String getHistoryUrl() { return historyUrl; }
    public void setHistoryUrl(String s) { historyUrl = s; }
    public String getJsonUrl() { return jsonUrl; }
    public void setJsonUrl(String s) { jsonUrl = s; }
    public String getCheckAuthUrl() { return checkAuthUrl; }
    public void setCheckAuthUrl(String s) { checkAuthUrl = s; }
    public String getSelfTermsUrl() { return selfTermsUrl; }
    public void setSelfTermsUrl(String s) { selfTermsUrl = s; }
    public void setSource(String s) { source = s; }

    /**
     * Returns the live list, not a copy, so changes made by the caller show up here.
     */
    public ArrayList<HashMap<String, String>> getHistoryList() { return historyList; }
    /**
     * From now on the bean shares the caller's list; addHistoryList and clearHistoryList then
     * change that list.
     */
    public void setHistoryList(ArrayList<HashMap<String, String>> l) { historyList = l; }
    public void addHistoryList(HashMap<String, String> m) { historyList.add(m); }
    public void clearHistoryList() { historyList.clear(); }
    public void setOrders(ArrayList<String> l) { orders = l; }
    public void addOrders(String s) { orders.add(s); }
    public void clearOrders() { orders.clear(); }
    public void setOrderJson(HashMap<String, String> m) { orderJson = m; }
    /**
     * A second put with the same order number replaces the JSON stored earlier.
     */
    public void putOrderJson(String sOrderNo, String sJson) { orderJson.put(sOrderNo, sJson); }
    public void clearOrderJson() { orderJson.clear(); }
}
