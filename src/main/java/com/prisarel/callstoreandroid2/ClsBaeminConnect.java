/*
 * Drives a WebView through a delivery service's store-owner web pages to collect orders whose
 * status shows 처리중. It logs in with the given credentials, gets past interstitial pages, filters
 * the order history, scrapes each listed order from the page HTML and merges in details read from
 * that order's info popup. Control loops between the WebViewClient, which injects JavaScript when
 * a known page finishes loading, and the bridge class, whose methods that JavaScript calls back
 * with page HTML or text and which then post the next script. State is shared through the
 * singleton's static and instance fields and through the BmWebViewInfo singleton. start must run
 * before getOrders, which resets the collections, opens the history page and starts a 90-second
 * timer that exitLoop interrupts when a pass ends.
 */
package com.prisarel.callstoreandroid2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * Singleton; every field below belongs to one WebView session, so running two sessions at once
 * would mix their order lists and indexes.
 */
public class ClsBaeminConnect {
    /**
     * Returns the single shared instance, which is built the first time this is called, when the
     * JVM initializes the holder class.
     */
    public static ClsBaeminConnect getInstance() {
        return ClsBaeminConnect.ClsBaeminConnectHolder.INSTANCE;
    }
    /**
     * Holder idiom: INSTANCE is created only when getInstance first touches this class, and class
     * initialization runs it exactly once.
     */
    private static class ClsBaeminConnectHolder {
        public static final ClsBaeminConnect INSTANCE = new ClsBaeminConnect();
    }

    /**
     * mContext is cast to BmMainActivity and to Activity throughout, so start must be given that
     * activity and not some other Context.
     */
    private Context mContext;
    private WebView wvBaemin;
    private LinearLayout mLayout;

    /**
     * Counts onPageFinished calls, and only for the debug log; it starts at 1 and is incremented
     * only while showLog is on.
     */
    private int onPageFinishedIndex = 1;

    /**
     * aTagsIndex is the position in alOrderNoStore_public for the JSON pass in getJson, and
     * aTagsMaxSize caps that pass at min(order count, 10); a cap of 0 means there is nothing to
     * fetch.
     */
    private int aTagsIndex = 0, aTagsMaxSize = 0;
    private String[] orderNoSplit = {};
    /**
     * Order number currently being fetched as JSON, set by checkOrderNo_; an empty value tells
     * getJson the pass is over.
     */
    private String orderNoStr = "";
    /**
     * Phase flag: any value other than 처리중 makes getHtml apply the status filter first, and 처리중
     * means the filter is applied and the list can be scraped. getOrders resets it to empty.
     */
    private String orderNoState = "";
    private Elements tableOrderNo_, aTags, emptyDiv;

    public static Boolean showLog = false;

    /**
     * Order numbers scraped from the filtered history page, in page order. getHtml and
     * clearOrderInfo replace it with a new list rather than clearing it, so other code must read
     * this field again and not keep an old reference.
     */
    public static ArrayList<String> alOrderNoStore_public = new ArrayList<>();
    /**
     * Index into alOrderNoStore_public of the order whose info popup is being read. getHtml sets
     * it to -1 while it rebuilds the list, so a getDetailPopup call in that window gets an index
     * error and returns.
     */
    private int iOrerNoCurrentIdx = 0;
    /**
     * Per-order XML fragment keyed by order number. The list scrape fills it first, and
     * getDetailPopup appends the popup fields to it.
     */
    public static HashMap<String, String> hmOrderXmlStore_public = new HashMap<String, String>();

    private ProgressDialog progressDialog;
    private ProgressDialog rdyProgressDialog;

    private ClsBaeminConnect() {

    }

    /**
     * Binds this session to the given WebView and layout, registers the bridge and a page router,
     * then loads the login page. The router acts only in onPageFinished, so each page's script
     * runs after that page has loaded.
     */
    public void start(String sUserId, String sUserPw, WebView wv, Context context, LinearLayout layout) {
        mContext = context;
        initUrlInfo();

        wvBaemin = wv;
        mLayout = layout;

        WebSettings webSettings = wvBaemin.getSettings();
        // JavaScript is required, because every step of the flow is an injected javascript: URL
        // that reports back through the bridge.
        webSettings.setJavaScriptEnabled(true);

        // The bridge is exposed to page scripts as window.Android, the name every injected script
        // calls.
        wvBaemin.addJavascriptInterface(new MyJavascriptInterface(), "Android");
        wvBaemin.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {

                if (showLog) Log.d("TESTTEST", "onPageFinished : " + String.valueOf(onPageFinishedIndex++));

                if(showLog) Log.d("TESTTEST", "FINISH : " + url);

                super.onPageFinished(view, url);

                // Branches are tested in order. This first one is a substring test, so any URL
                // containing the login path lands here, except the login-fail address, which
                // contains it too and has its own branch below.
                if(url.indexOf("baemin.com/login") >= 0 && !url.equals(BmWebViewInfo.getInstance().getLoginFailUrl())) {
                    // JS 문자열 리터럴 안에 들어가므로 역슬래시와 작은따옴표를 이스케이프
                    String jsUserId = sUserId.replace("\\", "\\\\").replace("'", "\\'");
                    String jsUserPw = sUserPw.replace("\\", "\\\\").replace("'", "\\'");
                    // When the login form is missing, the body HTML goes to getWebViewFront
                    // instead of being filled in. In the password, each % becomes %25 so that the
                    // percent-decoding of the javascript: URL turns it back into the original %;
                    // the user id gets no such step.
                    String os = "javascript: " +
                            "function afterLoad() {" +
                            "if(document.querySelector(\"form input[name='id']\") == null) " +
                            "{window.Android.getWebViewFront(document.getElementsByTagName('body')[0].innerHTML);} " +
                            "else {" +
                            "document.querySelector(\"form input[name='id']\").value = '" + jsUserId + "';" +
                            "document.querySelector(\"form input[name='password']\").value = '" + jsUserPw.replaceAll("%","%25") + "';" +
                            "document.querySelector(\"form button\").click();" +
                            "}" +
                            "};" +
                            "afterLoad();";

                    // The history list, order list and order-JSON map are emptied on every visit
                    // to the login page, so a new login never merges with results from an earlier
                    // one.
                    BmWebViewInfo.getInstance().setHistoryList(new ArrayList<HashMap<String, String>>());
                    BmWebViewInfo.getInstance().setOrders(new ArrayList<String>());
                    BmWebViewInfo.getInstance().setOrderJson(new HashMap<String, String>());

                    ToolsClass.Sleep(500);
                    view.loadUrl(os);
                    // The layout is hidden while the login script runs; getHtml, getJson and
                    // getWebViewFront show it again later.
                    mLayout.setVisibility(View.GONE);
                }
                else if(url.equals(BmWebViewInfo.getInstance().getHistoryUrl())) {
                    ToolsClass.Sleep(500);
                    String os = "javascript: window.Android.getHtml(document.getElementsByTagName('body')[0].innerHTML);";

                    view.loadUrl(os);
                }
                else if(url.startsWith(BmWebViewInfo.getInstance().getJsonUrl())) {

                    ToolsClass.Sleep(500);
                    String os = "javascript: window.Android.getJson(document.getElementsByTagName('body')[0].innerText);";
                    view.loadUrl(os);
                }
                else if(url.equals(BmWebViewInfo.getInstance().getMainUrl())) {
                    ToolsClass.Sleep(500);
                    // Arriving at the main page ends any JSON pass: with the cap at 0, the next
                    // getJson call goes straight to exitLoop.
                    aTagsMaxSize = 0;
                    if(rdyProgressDialog != null && rdyProgressDialog.isShowing()) {
                        try{
                            rdyProgressDialog.dismiss();
                        }catch(Exception ex) {}
                    }

                    // The main page body is checked by getWebViewFront for the text that means the
                    // account is blocked or a consent screen is showing.
                    String os = "javascript: window.Android.getWebViewFront(document.getElementsByTagName('body')[0].innerHTML);";
                    view.loadUrl(os);
                }
                else if(url.equals(BmWebViewInfo.getInstance().getLoginFailUrl())) {
                    if(showLog) Log.d("TESTTEST", "LOGIN FAIL !!");
                    // exitLoop runs before the alert, so the progress dialog and timer are stopped
                    // even though no orders were read.
                    exitLoop();
                    warningAlert("로그인에 실패했습니다.");

                }
                else if(url.length() >= BmWebViewInfo.getInstance().getCheckAuthUrl().length() &&
                        url.substring(0,url.indexOf("baemin.com/") + 21).equals(BmWebViewInfo.getInstance().getCheckAuthUrl())
                ) {

                    // The test above is a prefix match: it keeps the first (index of the marker +
                    // 21) characters of the URL and compares them with the check-auth address. For
                    // that address the marker starts at 12, so 33 characters are kept, which is
                    // its full length; a longer URL with a query string still matches, and the
                    // length guard keeps the substring in range.
                    ToolsClass.Sleep(500);
                    // Presses the first button inside .text-center to go on past the auth check
                    // page.
                    String os = "javascript: document.querySelector('.text-center button').click();";
                    view.loadUrl(os);

                }
                else if(url.equals(BmWebViewInfo.getInstance().getSelfTermsUrl())) {

                    // Ticks the terms checkbox and submits in one script; the same two steps are
                    // repeated in getHtml when the history page shows that checkbox.
                    ToolsClass.Sleep(500);
                    String os = "javascript: document.querySelector('input.Checkbox-module__sosa').click();" +
                            "document.querySelector(\"button[type='submit']\").click();";

                    view.loadUrl(os);
                }
                else {
                    // On any other page the layout stays hidden and nothing is injected, so the
                    // flow waits for the next page load.
                    mLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if(showLog) Log.d("TESTTEST", "LOADING : " + url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        wvBaemin.loadUrl(BmWebViewInfo.getInstance().getLoginUrl());
    }

    /**
     * Methods called from page JavaScript as window.Android. WebView runs them on a background
     * bridge thread, not the UI thread, so every WebView call and view change inside them goes
     * through wvBaemin.post or runOnUiThread.
     */
    private class MyJavascriptInterface {
        /**
         * Reads the info popup of the order at iOrerNoCurrentIdx, adds its fields to that order's
         * record, then opens the next order's popup or ends the pass. If the current index is out
         * of range (for example -1, or an empty list), it returns and the chain stops. It also
         * stops, with no further call, when the popup heading is not in the HTML.
         */
        @JavascriptInterface
        public void getDetailPopup(String sHtmlOri) {

            // 팝업 HTML 가져오기
            String orderNo = "";
            try{
                orderNo = alOrderNoStore_public.get(iOrerNoCurrentIdx);
            }catch(Exception ex) {
                return;
            }

            int ft = -1;

            ft = sHtmlOri.indexOf(">주문 추가 정보<");
            if(ft >= 0) {
                String sInfoHtml = ToolsClass.substring(sHtmlOri, ft);

                // Each field is the text between its own label and the next label, with tags
                // removed and trimmed. A label that is missing gives whatever GetBetweenString
                // returns for it, not an error.
                String p_zz주결제방법 = ToolsClass.HtmlTagRemove(ToolsClass.GetBetweenString(sInfoHtml,  "주결제방법", "픽업주소")).trim();
                String p_zz픽업주소 = ToolsClass.HtmlTagRemove(ToolsClass.GetBetweenString(sInfoHtml,  "픽업주소", "가게 요청사항")).trim();
                String p_zz가게요청사항 = ToolsClass.HtmlTagRemove(ToolsClass.GetBetweenString(sInfoHtml,  "가게 요청사항", "배달 요청사항")).trim();
                String p_zz배달요청사항 = ToolsClass.GetBetweenString(sInfoHtml,  "배달 요청사항", "처리내역");
                // The delivery request normally ends at the 처리내역 label. When that gives an empty
                // result, 주문시각 is used as the end marker instead.
                p_zz배달요청사항 = ToolsClass.HtmlTagRemove(p_zz배달요청사항.equals("") ? ToolsClass.GetBetweenString(sInfoHtml,  "배달 요청사항", "주문시각") : p_zz배달요청사항).trim();

                String zz주문시각 = ToolsClass.GetBetweenString(sInfoHtml,  "주문시각", "접수시각");
                // The order time is cut between 주문시각 and 접수시각, with a fallback to a closing-tag
                // sequence when there is no 접수시각.
                zz주문시각 = ToolsClass.HtmlTagRemove(zz주문시각.equals("") ? ToolsClass.GetBetweenString(sInfoHtml,  "주문시각", "</span></div></span></div>") : zz주문시각).trim();

                // The time is turned from the page's display form into the same ISO-like form the
                // list scrape uses, so the two can be compared as strings just below.
                zz주문시각 = ToolsClass.DateFormatChange(zz주문시각, "yyyy. MM. dd. '('E')' a hh:mm:ss", "yyyy-MM-dd'T'HH:mm:ss");

                // These four elements are appended after the list record, so the final record
                // holds the list fields first and then the popup fields.
                String xml = "<주결제방법>" + p_zz주결제방법 + "</주결제방법>";
                xml += "<픽업주소>" + p_zz픽업주소 + "</픽업주소>";
                xml += "<가게요청사항>" + p_zz가게요청사항 + "</가게요청사항>";
                xml += "<배달요청사항>" + p_zz배달요청사항 + "</배달요청사항>";

                boolean isGoDetail = false;

                // 주문시각이 다르면 목록을 다시 읽음
                String listXml = hmOrderXmlStore_public.containsKey(orderNo) ? hmOrderXmlStore_public.get(orderNo) : "";

                // If the order's time differs from the popup's, the list is read again instead of
                // merging. Orders whose list row lacked a field never got a record; a re-read
                // would not give them one, so they are passed over below without a record.
                if(hmOrderXmlStore_public.containsKey(orderNo) && !ToolsClass.XmlGetValue(listXml, "주문시각", "").equals(zz주문시각)) {
                    isGoDetail = true;
                }

                if(isGoDetail) {

                    // Closes the open sheet, then after two seconds hands the whole page to
                    // getHtml again. That rescans the list and starts the popup pass over.
                    wvBaemin.post(new Runnable() {
                        @Override
                        public void run() {
                            String os = "javascript: setTimeout(function() {var button = document.querySelector('button[type=\"button\"][aria-label=\"페이지시트 닫기\"]');if (button) button.click();}, 300);";
                            os += "setTimeout(function() {window.Android.getHtml(document.getElementsByTagName('body')[0].innerHTML);}, 2000);";
                            wvBaemin.loadUrl(os);
                        }
                    });

                }
                else {
                    // If the order had no list record, listXml is empty, so the popup XML is built
                    // but, as the next line shows, is not stored.
                    xml = listXml + xml;

                    if(!listXml.equals("")) hmOrderXmlStore_public.put(orderNo, xml);

                    // Finds the first index greater than the current one. The loop moves forward
                    // by exactly one, so with 3 orders and the current index at 0 it selects index
                    // 1, and exitLoop runs once the current index reaches 2.
                    int i = -1;
                    for(String orderNo_ : alOrderNoStore_public) {
                        if(++i > iOrerNoCurrentIdx) {
                            iOrerNoCurrentIdx = i;

                            wvBaemin.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The target button is picked by counting 주문 추가 정보 보기 buttons
                                    // in page order, so the N-th button has to belong to the N-th
                                    // scraped order. The index is read when the runnable runs, and
                                    // by then it has already been set above.
                                    String clickInfoButtonJs = "var buttons = document.getElementsByTagName('button'); var infoButtonCount = 0; for (var i = 0; i < buttons.length; i++) { if (buttons[i].innerText === '주문 추가 정보 보기') { infoButtonCount++; if (infoButtonCount === " + String.valueOf(iOrerNoCurrentIdx + 1) + ") { buttons[i].click(); break; } } }";
                                    String os = "javascript: setTimeout(function() {var button = document.querySelector('button[type=\"button\"][aria-label=\"페이지시트 닫기\"]');if (button) button.click();}, 100);";
                                    os += "setTimeout(function() {" + clickInfoButtonJs + "}, 400);";
                                    // The timeouts at 100, 400 and 1800 ms give the old sheet time
                                    // to close, then the click, then the new popup time to render
                                    // before its HTML is read.
                                    os += "setTimeout(function() {window.Android.getDetailPopup(document.getElementsByTagName('body')[0].innerHTML);}, 1800);";
                                    wvBaemin.loadUrl(os);
                                }
                            });

                            return;
                        }
                    }

                    // No later order is left, so the popup pass is over; exitLoop stops the timer
                    // and hands the results to the activity.
                    exitLoop();
                    return;
                }
            }
        }

        /**
         * Main step of the history page. It applies the status filter, expands the list if needed,
         * scrapes order numbers and list fields, then starts the popup pass with the first order.
         * Pages without the history markup are retried or have the terms checkbox accepted.
         */
        @JavascriptInterface
        public void getHtml(final String sHtmlOri) {

            if(showLog) Log.d("TESTTEST", "======== getHtml ========");

            ((BmMainActivity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(showLog) return;

                    mLayout.setVisibility(View.VISIBLE);
                }
            });

            // Jsoup is used only to get the visible text and to run the class-name lookups. Order
            // scraping below works on the raw HTML string with indexOf.
            Document doc = Jsoup.parse(sHtmlOri);
            String sAllText = doc.text();

            Elements select_filter_ = doc.getElementsByClass("FilterContainer-module__NcRB");
            Elements select_order_no_ = doc.getElementsByClass("ShadowContentBox-module__nlt5");
            Elements select_check_ = doc.getElementsByClass("Checkbox-module__sosa");

            if(select_filter_.size() != 0) {
                ToolsClass.Sleep(0);
            }

            // All three markers must be present for the page to count as the loaded order history;
            // otherwise one of the two retry or terms branches at the end runs.
            int idx_history = sHtmlOri.indexOf("주문내역");
            int idx_filter = sHtmlOri.indexOf("FilterContainer-module");
            int idx_xml_ = sHtmlOri.indexOf("ShadowContentBox-module");
            int idx_odIng = sHtmlOri.indexOf(">처리중</span></span><");

            if(idx_history >= 0 && idx_filter >= 0 && idx_xml_ >= 0) {
                // First visit in a pass: the filter has not been applied yet, so it is set up and
                // this method is called again later with the filtered page.
                if(!orderNoState.equals("처리중")) {
                    if (showLog) Log.d("TESTTEST", "orderNoState_FROM : " + orderNoState);

                    // A customer-verification dialog, if present, is closed first; its script is
                    // posted before the filter script, so it runs first on the UI thread.
                    if(sAllText.contains("고객확인의무를 이행하지")) {
                        if (showLog) Log.d("TESTTEST", "고객확인의무 팝업 처리");

                        wvBaemin.post(new Runnable() {
                            @Override
                            public void run() {
                                wvBaemin.loadUrl("javascript: document.querySelector('.dialog .btn-close').click();");
                            }
                        });
                    }

                    if(showLog) Log.d("TESTTEST", "필터 설정");

                    wvBaemin.post(new Runnable() {
                        @Override
                        public void run() {
                            // '배달완료' 항목이 속한 필터 버튼의 클래스명을 찾음
                            int idx_no = sHtmlOri.indexOf("\">배달완료</span></span>");
                            // Fallback class name for the filter button, used when the 배달완료 label
                            // or a class name before it cannot be found in the HTML.
                            String szFtClsEtc = "FilterContainer-module__ZmLA";
                            if(idx_no >= 0) {
                                // Searches backwards from the 배달완료 label to the nearest
                                // FilterContainer-module__ class and takes it up to the next
                                // space, which gives the filter button's own class token.
                                int ft = sHtmlOri.lastIndexOf("FilterContainer-module__", idx_no);
                                if(ft >= 0) {
                                    int ft2 = sHtmlOri.indexOf(" ", ft);
                                    if(ft2 >= 0) {
                                        szFtClsEtc = sHtmlOri.substring(ft, ft2).trim();
                                    }
                                }
                            }

                            // Opens the filter, picks the ACCEPTED option at 500 ms, presses the
                            // last button whose text is 적용 at 800 ms, and re-reads the page at
                            // 1600 ms.
                            String os = "javascript: document.querySelector('." + szFtClsEtc + "').click();";
                            os += "setTimeout(function() {document.querySelector('input[value=\"ACCEPTED\"]').click();";
                            os += "}, 500);";
                            os += "setTimeout(function() {var buttons = document.getElementsByTagName(\"button\"); var applyButton = null; for (var i = 0; i < buttons.length; i++) { if (buttons[i].innerText == \"적용\") { applyButton = buttons[i]; } } if (applyButton != null) { applyButton.click(); }}, 800);";
                            os += "setTimeout(function() {window.Android.getHtml(document.getElementsByTagName('body')[0].innerHTML);}, 1600);";

                            wvBaemin.loadUrl(os);
                            // Set on the UI thread when the script is posted, so the getHtml call
                            // the script makes 1.6 s later takes the scrape branch below.
                            orderNoState = "처리중";
                        }
                    });
                }
                else {
                    tableOrderNo_ = doc.select("table.DesktopVersion-module__ptIC td:first-child.pivoted:not(.ContentItem-module__QLK5)");
                    // Each scrape starts from empty collections. The index is -1 until the first
                    // popup is about to be opened.
                    alOrderNoStore_public = new ArrayList<>();
                    hmOrderXmlStore_public = new HashMap<>();
                    iOrerNoCurrentIdx = -1;

                    // No 처리중 marker at all means there are no in-progress orders; that case is
                    // handled in the final else of this block.
                    if(sHtmlOri.indexOf(">처리중</span></span><") >= 0) {
                        // A collapsed list is expanded first and the page read again, so that
                        // orders hidden behind the button are in the HTML before scraping.
                        if(idx_odIng >= 0 && sHtmlOri.indexOf(">모두 펼쳐보기<") >= 0) {

                            wvBaemin.post(new Runnable() {
                                @Override
                                public void run() {
                                    String os = "javascript: setTimeout(function() {var buttons = document.getElementsByTagName(\"button\"); var applyButton = null; for (var i = 0; i < buttons.length; i++) { if (buttons[i].innerText == \"모두 펼쳐보기\") { applyButton = buttons[i]; } } if (applyButton != null) { applyButton.click(); }}, 400);";
                                    os += "setTimeout(function() {window.Android.getHtml(document.getElementsByTagName('body')[0].innerHTML);}, 2000);";
                                    wvBaemin.loadUrl(os);
                                }
                            });
                        }
                        else {
                            String sXml = sHtmlOri;

                            // 처리중 주문번호 추출 (최대 10건)
                            int ii_ = 0;
                            // Runs at most ten tries, not ten orders. A skipped match uses up a
                            // try, so fewer than ten numbers can come out even when more orders
                            // exist.
                            for(int i=0; i<10; i++) {
                                ii_ = sXml.indexOf(">처리중</span></span><");
                                if(ii_ < 0) break;

                                String sXml_ = sXml.substring(ii_);
                                // An order number is first taken as the text right after the
                                // marker. Only a 10-character result is accepted directly.
                                String sXml_Order = ToolsClass.GetBetweenString(sXml_, "\">", "</");
                                // Otherwise the text between the marker and the next closing tag
                                // is used, cut after its first '>'. With no '>' the match is
                                // skipped by moving one character past it.
                                if(sXml_Order.length() != 10) {
                                    sXml_Order = ToolsClass.GetBetweenString(sXml_, ">처리중</span></span><", "</");
                                    ii_ = sXml_Order.indexOf(">");
                                    if(ii_ >= 0) {
                                        sXml_Order = sXml_Order.substring(ii_ + 1);
                                    }
                                    else {
                                        sXml = sXml_.substring(1);
                                        continue;
                                    }
                                }
                                // Text that still holds markup or the 결제방법 label is not an order
                                // number, so this match is skipped as well.
                                if(sXml_Order.indexOf(">") >= 0 || sXml_Order.indexOf("결제방법") >= 0) {
                                    sXml = sXml_.substring(1);
                                    continue;
                                }

                                if(!sXml_Order.equals("")) {
                                    alOrderNoStore_public.add(sXml_Order);
                                }

                                // Moving 5 characters past the start of the current marker is
                                // enough for the next indexOf to find the following marker,
                                // because the marker is longer than that.
                                sXml = sXml_.substring(5);
                            }

                            aTags = doc.select(".ContentItem-module__n0HG");
                            emptyDiv = doc.select(".Contents-module__NmCS");

                            // Caps the JSON pass at 10 orders. The extraction loop above already
                            // gives at most 10, so this mostly guards the value against the list
                            // size.
                            aTagsMaxSize = (alOrderNoStore_public.size() <= 10) ? alOrderNoStore_public.size() : 10;
                            // Resets orderNoStr to the order at aTagsIndex and sets the phase to
                            // 처리중 for the JSON pass.
                            checkOrderNo_();

                            if(showLog) Log.d("TESTTEST", "orderNoState_NOW: " + orderNoState);

                            if(!orderNoState.equals("처리중")) {
                                wvBaemin.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToolsClass.Sleep(100);
                                        wvBaemin.loadUrl("javascript:window.Android.getHtml(document.getElementsByTagName('body')[0].innerHTML);");
                                    }
                                });

                                return;
                            }


                            // With no order numbers extracted, the page body is sent to getJson.
                            // There it sees a cap of 0 and calls exitLoop, which ends the pass.
                            if(aTagsMaxSize == 0) {
                                // 처리 중인 내역 없음 - 예외 처리
                                if(showLog) GlobalClass.MessageBoxAutoClose("처리 중인 내역 없음 202307251230");
                                else {
                                    wvBaemin.post(new Runnable() {
                                        @Override
                                        public void run() {

                                            BmWebViewInfo.getInstance().setSource("처리 중인 내역 없음");
                                            warningAlert("처리 중인 내역 없음");

                                            String os = "javascript: window.Android.getJson(document.getElementsByTagName('body')[0].innerText);";
                                            wvBaemin.loadUrl(os);
                                        }
                                    });
                                }

                                return;
                            }

                            // Builds the list-side XML record for each order by locating its
                            // number in the HTML and reading the fields that follow it.
                            for(String orderNo_ : alOrderNoStore_public) {
                                int ft = -1;

                                // Matching >number< finds the number as whole element text. An
                                // order whose number does not appear that way gets no record and
                                // is later passed over by the popup merge.
                                ft = sHtmlOri.indexOf(">" + orderNo_ + "<");

                                if(ft >= 0) {
                                    String sOrderHtml = ToolsClass.substring(sHtmlOri, ft);

                                    // Order Info (주문시각, 결제방법, 결제금액)
                                    String p_z주문시각 = "", p_z결제방식 = "", p_z결제금액 = "", p_z주문내역 = "";

                                    String tmp = "";

                                    // The fields are read one after another, each search starting
                                    // from the previous label. If 주문시각, 결제타입 or 결제금액 is missing,
                                    // no record is stored for that order.
                                    ft = sOrderHtml.indexOf("주문시각<");
                                    if(ft >= 0) {
                                        String sFieldHtml = ToolsClass.substring(sOrderHtml, ft);

                                        // A field's value is the first <span> after its label. If
                                        // there is none, the text up to the end of the table row
                                        // is used, with tags stripped.
                                        tmp = ToolsClass.GetBetweenString(sFieldHtml, "<span>", "</span>");
                                        tmp = tmp.equals("") ? ToolsClass.GetBetweenString(sFieldHtml, "주문시각<", "</td></tr>") : tmp;
                                        p_z주문시각 = ToolsClass.HtmlTagRemove(tmp).trim();
                                        p_z주문시각 = ToolsClass.DateFormatChange(p_z주문시각, "yyyy. MM. dd. '('E')' a hh:mm:ss", "yyyy-MM-dd'T'HH:mm:ss");

                                        ft = sFieldHtml.indexOf("결제타입<");
                                        if(ft >= 0) {
                                            sFieldHtml = ToolsClass.substring(sFieldHtml, ft);

                                            tmp = ToolsClass.GetBetweenString(sFieldHtml, "<span>", "</span>");
                                            tmp = tmp.equals("") ? ToolsClass.GetBetweenString(sFieldHtml, "결제타입</span>", "</td></tr>") : tmp;
                                            p_z결제방식 = ToolsClass.HtmlTagRemove(tmp).trim();

                                            ft = sFieldHtml.indexOf("결제금액<");
                                            if(ft >= 0) {
                                                sFieldHtml = ToolsClass.substring(sFieldHtml, ft);

                                                tmp = ToolsClass.GetBetweenString(sFieldHtml, "<span>", "</span>");
                                                tmp = tmp.equals("") ? ToolsClass.GetBetweenString(sFieldHtml, "결제금액</span>", "</td></tr>") : tmp;
                                                // The amount loses its currency suffix and thousands
                                                // separators, so 12,500원 becomes 12500.
                                                p_z결제금액 = ToolsClass.HtmlTagRemove(tmp).trim().replace("원", "").replace(",", "");

                                                // The menu is optional: without a 주문내역 label the
                                                // record is still stored with an empty 메뉴 element.
                                                ft = sFieldHtml.indexOf("주문내역<");
                                                if(ft >= 0) {
                                                    sFieldHtml = ToolsClass.substring(sFieldHtml, ft);

                                                    tmp = ToolsClass.GetBetweenString(sFieldHtml, "<span>", "</span>");
                                                    tmp = tmp.equals("") ? ToolsClass.GetBetweenString(sFieldHtml, "주문내역</span>", "</td></tr>") : tmp;
                                                    p_z주문내역 = ToolsClass.HtmlTagRemove(tmp).trim();
                                                }

                                                String psiXmlStr = "<주문번호>" + orderNo_ + "</주문번호>";
                                                psiXmlStr += "<주문시각>" + p_z주문시각 + "</주문시각>";
                                                psiXmlStr += "<결제타입>" + p_z결제방식 + "</결제타입>";
                                                psiXmlStr += "<결제금액>" + p_z결제금액 + "</결제금액>";
                                                psiXmlStr += "<메뉴>" + p_z주문내역 + "</메뉴>";

                                                // Replaces any earlier record for the same number,
                                                // so a number listed twice keeps only its last
                                                // scrape.
                                                hmOrderXmlStore_public.put(orderNo_, psiXmlStr);
                                            }
                                        }
                                    }
                                }
                            }

                            // The first popup read is for index 0; getDetailPopup moves the index
                            // forward after each popup.
                            iOrerNoCurrentIdx  = 0;

                            // The loop runs at most once because of the break at its end. It acts
                            // as a check that the list is not empty, and opens only the first
                            // order's popup.
                            for(String orderNo_ : alOrderNoStore_public) {

                                // The progress toast is posted to the main looper, since this
                                // method runs on the bridge thread.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            GlobalClass.MessageBoxAutoClose("확인중(" + String.valueOf(iOrerNoCurrentIdx + 1) + ")");
                                        }catch(Exception ex) {}
                                    }
                                });

                                wvBaemin.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Clicks the first 주문 추가 정보 보기 button at 300 ms and passes
                                        // the popup HTML to getDetailPopup at 1800 ms, which
                                        // begins the chain.
                                        String clickInfoButtonJs = "var buttons = document.getElementsByTagName('button'); var infoButtonCount = 0; for (var i = 0; i < buttons.length; i++) { if (buttons[i].innerText === '주문 추가 정보 보기') { infoButtonCount++; if (infoButtonCount === " + String.valueOf(iOrerNoCurrentIdx + 1) + ") { buttons[i].click(); break; } } }";
                                        String os = "javascript: setTimeout(function() {" + clickInfoButtonJs + "}, 300);";
                                        os += "setTimeout(function() {window.Android.getDetailPopup(document.getElementsByTagName('body')[0].innerHTML);}, 1800);";
                                        wvBaemin.loadUrl(os);
                                    }
                                });

                                break;
                            }
                        }
                    }
                    else {
                        // 처리 중인 내역 없음 - 예외 처리
                        aTagsMaxSize = 0;
                        // Same ending as an empty extraction: getJson sees a cap of 0 and calls
                        // exitLoop, unless the debug flag returns before the script is loaded.
                        wvBaemin.post(new Runnable() {
                            @Override
                            public void run() {
                                BmWebViewInfo.getInstance().setSource("처리 중인 내역 없음");
                                warningAlert("처리 중인 내역 없음");

                                if(showLog) return;

                                String os = "javascript: window.Android.getJson(document.getElementsByTagName('body')[0].innerText);";
                                wvBaemin.loadUrl(os);
                            }
                        });
                        return;
                    }
                }
            }
            else if(select_check_.size() == 0) {
                // The page has not finished rendering the history yet and shows no terms checkbox,
                // so it is read again after one second.
                wvBaemin.post(new Runnable() {
                    @Override
                    public void run() {
                        String os = "javascript: setTimeout(function() {window.Android.getHtml(document.getElementsByTagName('body')[0].innerHTML);}, 1000);";
                        wvBaemin.loadUrl(os);
                    }
                });
            }
            else {
                wvBaemin.post(new Runnable() {
                    @Override
                    public void run() {
                        String os = "javascript: document.querySelector('input.Checkbox-module__sosa').click();" +
                                "document.querySelector(\"button[type='submit']\").click();";
                        // After accepting the terms, the footer button is pressed and the page
                        // goes to the history address two seconds later. Its onPageFinished then
                        // calls getHtml.
                        os += "setTimeout(function() {document.querySelector('.footer>.button').click();location.href = '" + BmWebViewInfo.getInstance().getHistoryUrl() + "';}, 2000);";
                        wvBaemin.loadUrl(os);
                    }
                });
            }
        }

        /**
         * Called from page script with a status string. It replaces the phase flag and clears the
         * current JSON order number, so a later getJson call finds no order to continue with.
         */
        @JavascriptInterface
        public void getSelected(String sHtmlOri) {

            if(showLog) Log.d("TESTTEST", "getSelected: " + sHtmlOri);

            orderNoStr = "";
            orderNoState = sHtmlOri;
        }

        /**
         * Handles one order's JSON body: it records the order in BmWebViewInfo and loads the next
         * order's JSON address. The pass ends when the cap is reached or no order number is left.
         * Each loaded address comes back here through onPageFinished, which forms the loop.
         */
        @JavascriptInterface
        public void getJson(final String sJson) {
            if(showLog) Log.d("TESTTEST", "--------- getJson ---------");
            if(showLog) Log.d("TESTTEST", "aTagsIndex: " + String.valueOf(aTagsIndex));
            if(showLog) Log.d("TESTTEST", "aTagsMaxSize: " + String.valueOf(aTagsMaxSize));

            // A body containing errorType is taken as a failed request. The layout is hidden and
            // the chain stops without calling exitLoop.
            if(sJson.indexOf("errorType") >= 0){
                ((BmMainActivity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLayout.setVisibility(View.GONE);
                    }
                });
                return;
            }

            ((BmMainActivity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLayout.setVisibility(View.VISIBLE);
                }
            });

            // Normal end of the JSON pass, and also the exit path used by getHtml when no
            // in-progress orders were found.
            if(aTagsMaxSize == 0 || aTagsIndex >= aTagsMaxSize) {
                exitLoop();
                return;
            }


            // An order already in the history list is not parsed again. The index still moves
            // forward, so the pass cannot stall on a duplicate.
            for(HashMap<String, String> aPair : BmWebViewInfo.getInstance().getHistoryList()) {
                if(orderNoStr.equals(aPair.get("주문번호"))) {
                    if(showLog) Log.d("TESTTEST", "<<<< OVERLAP >>>>");
                    aTagsIndex++;

                    // The next fetch is posted to the UI thread, because loadUrl must not be
                    // called from the bridge thread.
                    wvBaemin.post(new Runnable() {
                        @Override
                        public void run() {
                            checkOrderNo_();

                            if(orderNoStr == null || orderNoStr.equals("")) {
                                exitLoop();
                                return;
                            }

                            wvBaemin.loadUrl(BmWebViewInfo.getInstance().getJsonUrl() + orderNoStr);
                        }
                    });

                    return;
                }
            }

            HashMap<String, String> historyItem = new HashMap<String, String>();
            // JsonParser reads the page's innerText, so the body must be a bare JSON object;
            // anything else throws here, outside the try below.
            JsonElement json = new JsonParser().parse(sJson);
            JsonElement json_paymentMethod = json.getAsJsonObject().get("paymentMethod");
            String jsonOrderNo = orderNoStr;                                                            // 주문번호
            String jsonPickupAddress = "";                                                              // 픽업주소
            String jsonPaymentPurchaseType = "";                                                        // 결제방법

            try {
                // toString gives the JSON form, so string values arrive quoted. Every double quote
                // is removed, including any inside the text.
                jsonPickupAddress = json.getAsJsonObject().get("pickupAddress").toString().replace("\"", "");

                jsonPaymentPurchaseType = json_paymentMethod.getAsJsonObject().get("purchaseType").toString().replace("\"", "");
                // Known purchase-type codes become Korean labels. Any other code is kept as it is.
                switch(jsonPaymentPurchaseType) {
                    case "RIDER":
                        jsonPaymentPurchaseType = "라이더결제";
                        break;
                    case "BARO":
                        jsonPaymentPurchaseType = "바로결제";
                        break;
                    case "MEET":
                        jsonPaymentPurchaseType = "만나서결제";
                        break;
                }

            } catch (Exception e) {
                ((BmMainActivity)mContext).runOnUiThread(new Runnable() {
                    // A missing pickupAddress or paymentMethod field throws inside the try. The
                    // layout is hidden and the order is dropped without moving to the next one.
                    @Override
                    public void run() {
                        mLayout.setVisibility(View.GONE);
                    }
                });

                return;
            }

            // Builds text such as "바로결제 | CARD - 15000 원". The amount is written in its JSON form
            // and is not stripped of quotes.
            String jsonPayment = jsonPaymentPurchaseType + " | " + json_paymentMethod.getAsJsonObject().get("method").toString().replace("\"", "") + " - " + json_paymentMethod.getAsJsonObject().get("amount") + " 원"; // 결제방법
            String jsonStoreMemo = json.getAsJsonObject().get("storeMemo").toString().replace("\"", ""); 							// 가게 요청사항
            String jsonRiderMemo = json.getAsJsonObject().get("riderMemo").toString().replace("\"", ""); 							// 배달 요청사항
            String jsonProgressMessage = json.getAsJsonObject().get("progressMessage").toString().replace("\"", "");				// 처리내역

            // Empty memo and progress fields are stored as "-", so display code never gets an
            // empty string for them.
            if(jsonStoreMemo.equals("")) jsonStoreMemo = "-";
            if(jsonRiderMemo.equals("")) jsonRiderMemo = "-";
            if(jsonProgressMessage.equals("")) jsonProgressMessage = "-";

            String jsonOrderDateTime = json.getAsJsonObject().get("orderDateTime").toString().replace("\"", "");					// 주문시각
            String jsonacceptDateTime = json.getAsJsonObject().get("acceptDateTime").toString().replace("\"", "");					// 접수시각
            String jsondeliveryDateTime = json.getAsJsonObject().get("deliveryDateTime").toString().replace("\"", "");			// 배달시각

            // Each timestamp goes from the ISO-like JSON form to the display form, or to "-" if it
            // cannot be parsed.
            jsonOrderDateTime = changeDateFormat(jsonOrderDateTime);
            jsonacceptDateTime = changeDateFormat(jsonacceptDateTime);
            jsondeliveryDateTime = changeDateFormat(jsondeliveryDateTime);

            if(showLog) Log.d("TESTTEST", "jsonOrderState: " + "ACCEPTED");

            historyItem.put("주문번호", jsonOrderNo);
            historyItem.put("픽업주소", jsonPickupAddress);
            historyItem.put("결제방법", jsonPayment);
            historyItem.put("가게 요청사항", jsonStoreMemo);
            historyItem.put("배달 요청사항", jsonRiderMemo);
            historyItem.put("처리내역", jsonProgressMessage);
            historyItem.put("주문시각", jsonOrderDateTime);
            historyItem.put("접수시각", jsonacceptDateTime);
            historyItem.put("배달시각", jsondeliveryDateTime);


            // Three parallel stores in BmWebViewInfo: the display map, the order number and the
            // raw JSON keyed by number.
            BmWebViewInfo.getInstance().addHistoryList(historyItem);
            BmWebViewInfo.getInstance().addOrders(jsonOrderNo);
            BmWebViewInfo.getInstance().putOrderJson(jsonOrderNo, sJson);

            if(showLog) Log.d("TESTTEST", sJson);

            // Moves to the next order before checkOrderNo_ reads alOrderNoStore_public at the new
            // index.
            aTagsIndex++;

            checkOrderNo_();

            // checkOrderNo_ leaves orderNoStr empty once the index passes the end of the list,
            // which ends the pass here even if the cap has not been reached.
            if(orderNoStr == null || orderNoStr.equals("")) {
                exitLoop();
                return;
            }

            wvBaemin.post(new Runnable() {
                @Override
                public void run() {
                    wvBaemin.loadUrl(BmWebViewInfo.getInstance().getJsonUrl() + orderNoStr);
                }
            });
        }

        /**
         * Receives the body HTML of the main page, or of the login page when it has no login form.
         * It hides the layout and dismisses the ready dialog when the text shows the block or
         * consent message, and otherwise shows the layout.
         */
        @JavascriptInterface
        public void getWebViewFront(String sHtmlOri) {

            if(showLog) Log.d("TESTTEST", "******** getWebViewFront ********");
            Document doc = Jsoup.parse(sHtmlOri);
            String sAllText = doc.text();

            // Either phrase means the flow cannot go on from this page. The layout is hidden and
            // nothing further is injected.
            if(sAllText.contains("비정상적인") || sAllText.contains("서비스/이벤트 정보 제공을")) {
                ((BmMainActivity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLayout.setVisibility(View.GONE);

                        if(rdyProgressDialog != null && rdyProgressDialog.isShowing()) {
                            rdyProgressDialog.dismiss();
                        }
                    }
                });

                return;
            }

            ((BmMainActivity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(showLog)  return;

                    mLayout.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Turns an ISO-like timestamp into the display pattern. Day name and AM/PM follow the default
     * locale. Input that cannot be parsed, such as an empty or "null" string, gives "-".
     */
    private String changeDateFormat(String orgDate) {
        // Input Format = "yyyy-MM-dd'T'HH:mm:ss"
        // Return Format = "yyyy. MM. dd. '('E')' a hh:mm:ss"

        // Step 1: Parse the original time string
        SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat targetFormat = new SimpleDateFormat("yyyy. MM. dd. '('E')' a hh:mm:ss");

        String formattedTime = "";

        try {
            // parse(String) need not read the whole input, so trailing parts such as fractional
            // seconds or an offset are ignored rather than causing a failure.
            Date originalTime = originalFormat.parse(orgDate);

            // Step 2: Format the Date object to the target format
            formattedTime = targetFormat.format(originalTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // formattedTime stays empty only when parsing failed, so "-" marks a bad or missing time.
        return formattedTime.equals("") ? "-" : formattedTime;
    }

    /**
     * Starts one collection pass: it clears the previous results, sets the phase so that getHtml
     * applies the filter, opens the history page and shows a blocking spinner. It runs on the UI
     * thread because it shows a dialog directly.
     */
    public void getOrders() {
        clearOrderInfo();
        orderNoState = "";

        // The history page load is what drives the flow; its onPageFinished calls getHtml.
        wvBaemin.loadUrl(BmWebViewInfo.getInstance().getHistoryUrl());

        progressDialog = new ProgressDialog((Activity)mContext);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle("작업중...");
        progressDialog.setMessage("데이터를 가져오는 중입니다.");

        ((BmMainActivity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLayout.setVisibility(View.GONE);
            }
        });

        progressDialog.setCancelable(false);

        // In debug mode no dialog is shown and no timer is started, so nothing will reload the
        // page after a timeout.
        if(showLog) return;

        progressDialog.show();

        // Deadline 90 seconds from now. If exitLoop does not interrupt the timer before then, the
        // timer reports failure and reloads the history page.
        endTime = System.currentTimeMillis() + 90000;

        HtmlTimer htmlTimer = new HtmlTimer();
        mThread = new Thread(htmlTimer);

        mThread.start();

    }

    /**
     * Stores every address the page router compares against. start calls it before loading the
     * login page, so these values are set before the first onPageFinished.
     */
    private void initUrlInfo() {
        BmWebViewInfo.getInstance().setMainUrl("https://ceo.baemin.com/");
        BmWebViewInfo.getInstance().setLoginUrl("https://biz-member.baemin.com/login?returnUrl=https%3A%2F%2Fceo.baemin.com%2F");
        BmWebViewInfo.getInstance().setLoginFailUrl("https://biz-member.baemin.com/login");
        BmWebViewInfo.getInstance().setHistoryUrl("https://self.baemin.com/orders/history");
        BmWebViewInfo.getInstance().setJsonUrl("https://self.baemin.com/v1/orders/");
        BmWebViewInfo.getInstance().setCheckAuthUrl("https://ceo.baemin.com/check-auth");
        BmWebViewInfo.getInstance().setSelfTermsUrl("https://ceo.baemin.com/self-service/info");
    }

    /**
     * All user messages go through the auto-closing message box.
     */
    private void warningAlert(String sMessage) {
        GlobalClass.MessageBoxAutoClose(sMessage);
    }

    /**
     * Created with no Looper argument, so it posts to the thread that built the singleton. The
     * timer thread uses it to show its retry message on that thread.
     */
    private Handler warningAlertHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 0) {
                warningAlert("다시 시도해 주십시오.");
            }
        }
    };

    /**
     * Timeout watchdog started by getOrders. It wakes once a second until endTime passes. It then
     * closes the spinner, shows the retry message, hides the layout and reloads the history page,
     * which runs the flow again.
     */
    public class HtmlTimer implements Runnable {
        @Override
        public void run() {
            try {
                long aTime = System.currentTimeMillis();

                // The deadline is checked in one-second steps, so the timeout fires up to one
                // second after endTime.
                while(aTime < endTime) {
                    Thread.sleep(1000);

                    if(showLog) Log.d("TESTTEST", "TIMER: " + String.valueOf(((endTime - aTime) / 1000)));

                    aTime = System.currentTimeMillis();
                }

                if(progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                // Message 0 is the only code warningAlertHandler acts on; it shows the retry
                // alert.
                warningAlertHandler.sendEmptyMessage(0);

                ((BmMainActivity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLayout.setVisibility(View.GONE);
                        wvBaemin.loadUrl(BmWebViewInfo.getInstance().getHistoryUrl());
                    }
                });
            } catch (Exception e) {
                // exitLoop's interrupt lands here through Thread.sleep's InterruptedException.
                // That skips the timeout actions and ends the thread.
                e.printStackTrace();
            }
            finally {
                if(showLog) Log.d("TESTTEST", "mThread is terminated.");
            }
        }
    }

    /**
     * Chooses the next order for the JSON pass from aTagsIndex. For a list of 3, index 2 gives the
     * third number and index 3 gives an empty string, which ends the pass. It also sets the phase
     * to 처리중.
     */
    private void checkOrderNo_() {
        orderNoSplit = null;
        orderNoStr = "";

        orderNoState = "처리중";

        if(aTagsIndex < alOrderNoStore_public.size()) {
            orderNoStr = alOrderNoStore_public.get(aTagsIndex);
        }
    }

    private long endTime;
    private Thread mThread;

    /**
     * Ends a pass: it shows the layout, closes the spinner, tells the activity to display the
     * results, resets the JSON index and stops the timeout thread.
     */
    private void exitLoop() {
        // 로그 표시를 끄고 레이아웃을 다시 표시
        if(!(showLog = false)){
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    try{
                        mLayout.setVisibility(View.VISIBLE);
                    }catch(Exception ex) {}
                }
            });
        }

        if(showLog) Log.d("TESTTEST", "The program is closing...");
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        (((BmMainActivity)mContext)).showXML();

        // Reset so that the next pass's getJson calls start from the first order.
        aTagsIndex = 0;
        BmWebViewInfo.getInstance().setSource("");

        // Interrupting the timer keeps it from showing the retry message and reloading the page
        // after the pass has finished.
        if(mThread != null) {
            mThread.interrupt();
        }
    }

    /**
     * Replaces both static collections with new ones and empties BmWebViewInfo's order stores.
     * getOrders calls it before each new pass.
     */
    private void clearOrderInfo() {
        alOrderNoStore_public = new ArrayList<>();
        iOrerNoCurrentIdx = 0;
        hmOrderXmlStore_public = new HashMap<String, String>();

        BmWebViewInfo.getInstance().clearOrders();
        BmWebViewInfo.getInstance().clearOrderJson();
        BmWebViewInfo.getInstance().clearHistoryList();
    }

    /**
     * Gives callers the current spinner; it is null until getOrders has run once.
     */
    public ProgressDialog getProgressDialog() {
        return this.progressDialog;
    }

}
