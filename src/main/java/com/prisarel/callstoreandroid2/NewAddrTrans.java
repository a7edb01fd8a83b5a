/*
 * Turns free-text Korean addresses into road-name and lot-number (jibun) form, addresses into
 * coordinates, coordinates into addresses, and keywords into nearby places. Most paths first POST
 * to an address server through AddrSearch2022. When that server returns nothing usable, they fall
 * back to scraping the Naver or Daum mobile search pages, the Naver geocode REST API, or the Kakao
 * local REST API. Results come back either through refString holders or as flat tag strings built
 * by concatenation. Naver REST keys are cached in static fields, loaded on first use and rotated
 * on every later call.
 */
package com.prisarel.callstoreandroid2;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class NewAddrTrans {

    /**
     * Mutable holder used as an output parameter, because a Java method cannot reassign a caller's
     * String. Callers pass one in and read sValue after the call.
     */
    public static class refString {
        /**
         * Starts empty, so a holder that no parser writes reads as "" rather than null.
         */
        String sValue = "";
    }

    /**
     * Chooses the portal order used only when the address server finds nothing. The BOTH values
     * try both portals with the named one first, while NAVER and DAUM try a single portal.
     */
    public enum ADDRTRANPORTAL {
        BOTHNAVERFIRST, BOTHDAUMFIRST, NAVER, DAUM
    }

    /**
     * Returns true once both holders are filled, either from the server's 도로명주소 and 지번주소 plus
     * 기타주소부분, or from a portal scrape. On a miss it may call itself again with a shorter address,
     * so one call can make several server and portal requests.
     */
    public static Boolean AddressTrans(String available_addr_, ADDRTRANPORTAL iTranType,
                                       refString rsRoadAddr, refString rsJibunAddr) {
        String availble_addr_ = available_addr_;
        int iBR = availble_addr_.indexOf('\n');
        // Only the first line is searched. The test is iBR > 0, so a newline at index 0 leaves the
        // text uncut. Example: "서울 중구 31\n메모" becomes "서울 중구 31".
        if (iBR > 0) availble_addr_ = availble_addr_.substring(0, iBR);
        // Only the address is sent to the server; the hint fields and the GPS fields are all left
        // empty.
        String jsSearchResult = AddrSearch2022(availble_addr_, "", "", "",
                "", "", "");

        // The result counts as a miss only when both 지번주소 and 도로명주소 come back empty, whether the
        // server answered with no match or sent no text at all.
        String sResultJibunBonbeon = ToolsClass.SimpleJsonGet(jsSearchResult, "지번주소", "");
        String sResultRoadName = ToolsClass.SimpleJsonGet(jsSearchResult, "도로명주소", "");
        String sResultEtcAddr = ToolsClass.SimpleJsonGet(jsSearchResult, "기타주소부분", "");

        // 네이버 || 다음 주소 리턴
        if (sResultJibunBonbeon.equals("") && sResultRoadName.equals("")) {
            // 주소 검색 서버에서 결과가 없으면 네이버/다음 검색으로 변환한다

            switch (iTranType) {
                // In each case a portal that parses successfully returns true at once. A break
                // leads on to the trailing-number retry below.
                case BOTHNAVERFIRST:
                    if (_AddrTransNaver(availble_addr_, rsRoadAddr, rsJibunAddr)) { return true; }
                    if (_AddrTransDaum(availble_addr_, rsRoadAddr, rsJibunAddr)) { return true; }
                    break;
                case NAVER:
                    if (_AddrTransNaver(availble_addr_, rsRoadAddr, rsJibunAddr)) { return true; }
                    break;
                case BOTHDAUMFIRST:
                    if (_AddrTransDaum(availble_addr_, rsRoadAddr, rsJibunAddr)) { return true; }
                    if (_AddrTransNaver(availble_addr_, rsRoadAddr, rsJibunAddr)) { return true; }
                    break;
                case DAUM:
                    if (_AddrTransDaum(availble_addr_, rsRoadAddr, rsJibunAddr)) { return true; }
                    break;
            }
            // 실패한 경우 맨 뒤에 붙은 호수를 잘라 재검색한다
            // 마지막 두 토큰이 숫자일 때만 가능하다.
            String[] aAddr = availble_addr_.split(" ");
            // Drops the last token only when the last two space-separated tokens are both digits.
            // Example: "태평로 31 1203" is retried as "태평로 31". Each retry is shorter, so the
            // recursion ends, and a double space yields an empty token that stops it.
            if (aAddr.length > 1  && aAddr[aAddr.length-1].matches("\\d+") && aAddr[aAddr.length-2].matches("\\d+"))
            {
                return AddressTrans(availble_addr_.substring(0, availble_addr_.lastIndexOf(" ")), iTranType, rsRoadAddr, rsJibunAddr);
            }
            return false;
        }
        else {

            // 도로명/지번 주소 뒤에 기타주소 부분을 붙인다
            rsRoadAddr.sValue = (sResultRoadName + " " + sResultEtcAddr).trim();
            // The extra part goes after both forms, and trim removes the joining space when it is
            // empty. Example: "세종대로 110" + " " + "" gives "세종대로 110".
            rsJibunAddr.sValue = (sResultJibunBonbeon + " " + sResultEtcAddr).trim();
        }
        return true;
    }

    /**
     * Scrapes the Naver search page text, cutting sHtml forward at each marker so that later
     * lookups only see text after it. Each value is the text between a key and the next comma,
     * with every quote and colon removed. Example: `fullAddress": "A",` yields `": "A"`, which
     * becomes A. Any colon inside the address is removed too.
     */
    private static boolean _ParseAddrNaver(String sHtml, refString rsRoadAddr,
                                           refString rsJibunAddr) {
        refString rsGetBetweenResult = new refString();

        // To get jibun address
        int iPos = sHtml.indexOf("var addressBean");
        if (iPos < 0) return false;
        sHtml = sHtml.substring(iPos);

        // fullAddress is searched only after "var addressBean", so an earlier occurrence elsewhere
        // in the page is ignored.
        iPos = sHtml.indexOf("fullAddress");
        if (iPos < 0) return false;
        sHtml = sHtml.substring(iPos);

        rsGetBetweenResult.sValue = ""; // "fullAddress",","
        if (!_GetBetweenString(sHtml, "fullAddress", ",", rsGetBetweenResult))
            return false;
        rsJibunAddr.sValue = rsGetBetweenResult.sValue.replace("\"", "")
                .replace(":", "").trim();

        // To get road address
        iPos = sHtml.indexOf("mappedAddress");
        if (iPos < 0) return false;
        sHtml = sHtml.substring(iPos);

        // The road form is read from abbrAddress, and that key is found only after mappedAddress.
        iPos = sHtml.indexOf("abbrAddress");
        if (iPos < 0) return false;
        sHtml = sHtml.substring(iPos);

        // "abbrAddress",","
        rsGetBetweenResult.sValue = "";
        if (!_GetBetweenString(sHtml, "abbrAddress", ",", rsGetBetweenResult))
            return false;
        rsRoadAddr.sValue = rsGetBetweenResult.sValue.replace("\"", "")
                .replace(":", "").trim();

        // When the page marks the result as a jibun address, the two values read above are swapped
        // so each holder gets the matching form. The flag is checked only in the text from
        // abbrAddress onward.
        if (sHtml.indexOf("isJibunAddress\": true") >= 0) {
            String sTemp = rsRoadAddr.sValue;
            rsRoadAddr.sValue = rsJibunAddr.sValue;
            rsJibunAddr.sValue = sTemp;
        }
        String sBuildingName = "";
        rsGetBetweenResult.sValue = ""; // "buildName",","
        // Looks for buildName first and falls back to buildingName only when the first is absent
        // or empty. The substring "null" is removed anywhere inside the name.
        if (_GetBetweenString(sHtml, "buildName", ",", rsGetBetweenResult)) {
            sBuildingName = rsGetBetweenResult.sValue.replace("\"", "")
                    .replace(":", "").replace("null", "").trim();
        }
        if (sBuildingName.equals("")) {
            rsGetBetweenResult.sValue = ""; // "buildingName",","
            if (_GetBetweenString(sHtml, "buildingName", ",", rsGetBetweenResult)) {
                sBuildingName = rsGetBetweenResult.sValue.replace("\"", "")
                        .replace(":", "").replace("null", "").trim();
            }
        }
        // A found building name is appended to both the road and the jibun form.
        if (!sBuildingName.equals("")) {
            rsJibunAddr.sValue = (rsJibunAddr.sValue + " " + sBuildingName)
                    .trim();
            rsRoadAddr.sValue = (rsRoadAddr.sValue + " " + sBuildingName)
                    .trim();
        }

        // Only a value that is exactly "null" fails here. The holder is cleared before returning
        // false, but the other holder keeps what was written to it.
        if (rsRoadAddr.sValue.equals("null")) {
            rsRoadAddr.sValue = "";
            return false;
        }
        if (rsJibunAddr.sValue.equals("null")) {
            rsJibunAddr.sValue = "";
            return false;
        }
        return true;
    }

    /**
     * Scrapes the Daum search page, narrowing to the address list after search_result_place_body.
     * It reads the data-mainaddress and data-reladdress attributes, each ending at a quote
     * followed by a space. If "[도로명]" appears, the related address is the road form; otherwise the
     * main address is.
     */
    private static boolean _ParseAddrDaum(String sHtml, refString rsRoadAddr,
                                          refString rsJibunAddr) {
        refString rsGetBetweenResult = new refString();
        int iPos = sHtml.indexOf("search_result_place_body");
        if (iPos < 0)
            return false;
        sHtml = sHtml.substring(iPos);
        iPos = sHtml.indexOf("addressList");
        if (iPos < 0)
            return false;
        sHtml = sHtml.substring(iPos);
        iPos = sHtml.indexOf("extra_info");
        // Cuts the text at the first extra_info so the attribute lookups stay inside the address
        // list. When the marker is absent, the rest of the page is kept.
        if (0 < iPos)
            sHtml = sHtml.substring(0, iPos);
        String sResultMainAddr = "";
        String sResultRelAddr = "";
        rsGetBetweenResult.sValue = ""; // "data-mainaddress=\"","\" "
        if (!_GetBetweenString(sHtml, "data-mainaddress=\"", "\" ",
                rsGetBetweenResult))
            return false;
        sResultMainAddr = rsGetBetweenResult.sValue;
        rsGetBetweenResult.sValue = ""; // "data-reladdress=\"","\" "
        if (!_GetBetweenString(sHtml, "data-reladdress=\"", "\" ",
                rsGetBetweenResult))
            return false;
        sResultRelAddr = rsGetBetweenResult.sValue;
        if (0 <= sHtml.indexOf("[도로명]")) {
            rsRoadAddr.sValue = sResultRelAddr;
            rsJibunAddr.sValue = sResultMainAddr;
        } else {
            rsRoadAddr.sValue = sResultMainAddr;
            rsJibunAddr.sValue = sResultRelAddr;
        }
        // Strips the [지번] and [도로명] tags, quotes and '=' from both values after they have been
        // assigned.
        rsRoadAddr.sValue = rsRoadAddr.sValue.replace("[지번]", "")
                .replace("[도로명]", "").replace("\"", "").replace("=", "").trim();
        rsJibunAddr.sValue = rsJibunAddr.sValue.replace("[지번]", "")
                .replace("[도로명]", "").replace("\"", "").replace("=", "").trim();
        return true;
    }

    //////////////////////// NAVER ADDRESS TRANS
    private static ArrayList<String> mstrArrNaverRestKey = new ArrayList<String>();
    /**
     * One-based index of the key handed out last. -1 means keys are not loaded yet, and 0 means
     * they are loaded but none has been handed out. The key list above holds the keys in id order.
     */
    private static int miNaverRestKeyUsePosition = -1; // 사용된 카운터 값 (음수면 키를 아직 로딩하지 않음)


    /**
     * Reads id1, id2 and so on from the XML, stopping at the first empty value, so a gap ends the
     * list. It sets the position to 0 even when no key was found.
     */
    private static void _NaverRestKeysSetKeysWithXml(String sResultXml) {
        mstrArrNaverRestKey.clear();
        miNaverRestKeyUsePosition = -1;
        for (int i = 1; true; i++) {
            String restKey = ToolsClass.XmlGetValue(sResultXml, "id" + String.valueOf(i));
            if (restKey.equals("")) {
                break;
            }
            mstrArrNaverRestKey.add(restKey);
        }
        miNaverRestKeyUsePosition = 0;
    }

    /**
     * Tries the keys for the current user group first. Only when that yields none does it load the
     * default group "".
     */
    private static void _NaverRestKeysLoad() {
        mstrArrNaverRestKey.clear();
        miNaverRestKeyUsePosition = -1;
        // 사용자 그룹에 해당하는 key 들을 읽어 시도
        String sResult = DataClass.NaverMapRestKeysGet(GlobalClass.sUserGroup);
        // After this call the position is 0, so a list with no keys is not reloaded on later calls
        // and NaverMapGetRestKey keeps returning "".
        _NaverRestKeysSetKeysWithXml(sResult);
        if (1 <= mstrArrNaverRestKey.size()) return;
        // 그룹 key 가 없을 경우 기본 그룹("")의 key 를 읽어 시도
        sResult = DataClass.NaverMapRestKeysGet("");
        _NaverRestKeysSetKeysWithXml(sResult);
    }

    /**
     * Returns the next key in round-robin order, or "" when no keys are loaded or any step throws.
     * The first pick starts from a position offset by RandomGetInt.
     */
    private static String NaverMapGetRestKey() {
        // 설정 된 REST KEY 가 없다면 로딩을 하고
        try {
            if (miNaverRestKeyUsePosition < 0)
                _NaverRestKeysLoad();
            // 만일 1개도 로딩 된 키가 없다면 ==> 공백 리턴
            if (mstrArrNaverRestKey.size() <= 0)
                return "";
            // 카운터가 설정되어 있지 않으면 키가 1개일 때는 1, 아니면 랜덤 위치에서 시작하고
            // 이후 호출마다 다음 키로 순환한다
            int iRestKeyCount = mstrArrNaverRestKey.size();
            // Example with 3 keys: if RandomGetInt returns 1, the position becomes 2, is
            // incremented to 3, and the third key is returned. On the next call 4 exceeds 3, so
            // the position wraps to 1 and the first key is returned. With one key, the position 1
            // goes to 2 and wraps to 1 on every call.
            if (miNaverRestKeyUsePosition <= 0) {
                if (iRestKeyCount == 1)
                    miNaverRestKeyUsePosition = 1;
                else {
                    miNaverRestKeyUsePosition = 1;
                    int iRandom = ToolsClass.RandomGetInt(iRestKeyCount - 1);
                    miNaverRestKeyUsePosition = 1 + iRandom;
                }
            }
            miNaverRestKeyUsePosition++;
            if (iRestKeyCount < miNaverRestKeyUsePosition)
                miNaverRestKeyUsePosition = 1;
            return mstrArrNaverRestKey.get(miNaverRestKeyUsePosition - 1);
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Geocodes an address that the caller has already URL-encoded, because sEncodedAddr is
     * appended to the query as is. It returns the converted tag string, or "" when that string has
     * no x value.
     */
    public static String NaverAddr2Coord_(String sEncodedAddr) {
        StringBuffer response = new StringBuffer();
        try {
            String restKey = NaverMapGetRestKey();
            // Client ID 와 API Key
            String clientId = "NAVER_CLIENT_ID_PLACEHOLDER";
            // REST API URL
            String apiURL = "https://maps.apigw.ntruss.com/map-geocode/v2/geocode?query=" + sEncodedAddr;

            // The key from NaverMapGetRestKey may be "" and is still sent in the header.
            URL url = new URL(apiURL);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            // 발급받은 클라이언트 아이디와 키를 헤더에 세팅.
            con.setRequestProperty("X-NCP-APIGW-API-KEY-ID", clientId);
            con.setRequestProperty("X-NCP-APIGW-API-KEY", restKey);
            con.setRequestProperty("Accept", "application/json");

            BufferedReader br;
            // On a non-200 status the error body is read instead, so it still reaches the
            // converter. Lacking an x value, that body makes the method return "".
            int responseCode = con.getResponseCode();
            if (responseCode == 200) {
                br = new BufferedReader(new InputStreamReader(con
                        .getInputStream()));
            } else {
                // 오류발생
                br = new BufferedReader(new InputStreamReader(con
                        .getErrorStream()));
            }

            String inputLine;
            while ((inputLine = br.readLine()) != null) {
                response.append(inputLine);
            }
            br.close();
        } catch (Exception ex) {
        }
        // Also runs after an exception, on whatever text was read before it.
        String sXml = _NaverGeocodeJsonToXml(response.toString());
        if (ToolsClass.XmlGetValue(sXml, "x").equals(""))
            return "";
        return sXml;
    }

    /**
     * Rebuilds the geocode JSON as fixed-shape XML. Top-level values are read from the whole body
     * with SimpleJsonGet. Each address element is read from the slice between its
     * `"types":["NAME"]` marker and the following `"code":"`, so its longName and shortName come
     * from that element only. Every code tag is left empty.
     */
    private static String _NaverGeocodeJsonToXml(String sJson) {
        String sXml = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><addressResponse>";
        sXml += "<status>" + ToolsClass.SimpleJsonGet(sJson, "status", "") + "</status>";
        sXml += "<meta/>";

        sXml += "<addresses>";
        sXml += "<roadAddress>" + ToolsClass.SimpleJsonGet(sJson, "roadAddress", "") + "</roadAddress>";
        sXml += "<jibunAddress>" + ToolsClass.SimpleJsonGet(sJson, "jibunAddress", "") + "</jibunAddress>";
        sXml += "<englishAddress>" + ToolsClass.SimpleJsonGet(sJson, "englishAddress", "") + "</englishAddress>";

        String sJson2;
        // If the marker is missing, the slice is whatever GetBetweenString returns, and the
        // element's names are read from that.
        sJson2 = ToolsClass.GetBetweenString(sJson, "\"types\":[\"SIDO\"]", "\"code\":\"");
        sXml += "<addressElements>";
        sXml += "<types>SIDO</types>";
        sXml += "<longName>" + ToolsClass.SimpleJsonGet(sJson2, "longName", "") + "</longName>";
        sXml += "<shortName>" + ToolsClass.SimpleJsonGet(sJson2, "shortName", "") + "</shortName>";
        sXml += "<code></code>";
        sXml += "</addressElements>";

        sJson2 = ToolsClass.GetBetweenString(sJson, "\"types\":[\"SIGUGUN\"]", "\"code\":\"");
        sXml += "<addressElements>";
        sXml += "<types>SIGUGUN</types>";
        sXml += "<longName>" + ToolsClass.SimpleJsonGet(sJson2, "longName", "") + "</longName>";
        sXml += "<shortName>" + ToolsClass.SimpleJsonGet(sJson2, "shortName", "") + "</shortName>";
        sXml += "<code></code>";
        sXml += "</addressElements>";

        sJson2 = ToolsClass.GetBetweenString(sJson, "\"types\":[\"DONGMYUN\"]", "\"code\":\"");
        sXml += "<addressElements>";
        sXml += "<types>DONGMYUN</types>";
        sXml += "<longName>" + ToolsClass.SimpleJsonGet(sJson2, "longName", "") + "</longName>";
        sXml += "<shortName>" + ToolsClass.SimpleJsonGet(sJson2, "shortName", "") + "</shortName>";
        sXml += "<code></code>";
        sXml += "</addressElements>";

        sJson2 = ToolsClass.GetBetweenString(sJson, "\"types\":[\"RI\"]", "\"code\":\"");
        sXml += "<addressElements>";
        sXml += "<types>RI</types>";
        sXml += "<longName>" + ToolsClass.SimpleJsonGet(sJson2, "longName", "") + "</longName>";
        sXml += "<shortName>" + ToolsClass.SimpleJsonGet(sJson2, "shortName", "") + "</shortName>";
        sXml += "<code></code>";
        sXml += "</addressElements>";

        sJson2 = ToolsClass.GetBetweenString(sJson, "\"types\":[\"ROAD_NAME\"]", "\"code\":\"");
        sXml += "<addressElements>";
        sXml += "<types>ROAD_NAME</types>";
        sXml += "<longName>" + ToolsClass.SimpleJsonGet(sJson2, "longName", "") + "</longName>";
        sXml += "<shortName>" + ToolsClass.SimpleJsonGet(sJson2, "shortName", "") + "</shortName>";
        sXml += "<code></code>";
        sXml += "</addressElements>";

        sJson2 = ToolsClass.GetBetweenString(sJson, "\"types\":[\"BUILDING_NUMBER\"]", "\"code\":\"");
        sXml += "<addressElements>";
        sXml += "<types>BUILDING_NUMBER</types>";
        sXml += "<longName>" + ToolsClass.SimpleJsonGet(sJson2, "longName", "") + "</longName>";
        sXml += "<shortName>" + ToolsClass.SimpleJsonGet(sJson2, "shortName", "") + "</shortName>";
        sXml += "<code></code>";
        sXml += "</addressElements>";

        sJson2 = ToolsClass.GetBetweenString(sJson, "\"types\":[\"BUILDING_NAME\"]", "\"code\":\"");
        sXml += "<addressElements>";
        sXml += "<types>BUILDING_NAME</types>";
        sXml += "<longName>" + ToolsClass.SimpleJsonGet(sJson2, "longName", "") + "</longName>";
        sXml += "<shortName>" + ToolsClass.SimpleJsonGet(sJson2, "shortName", "") + "</shortName>";
        sXml += "<code></code>";
        sXml += "</addressElements>";

        sJson2 = ToolsClass.GetBetweenString(sJson, "\"types\":[\"LAND_NUMBER\"]", "\"code\":\"");
        sXml += "<addressElements>";
        sXml += "<types>LAND_NUMBER</types>";
        sXml += "<longName>" + ToolsClass.SimpleJsonGet(sJson2, "longName", "") + "</longName>";
        sXml += "<shortName>" + ToolsClass.SimpleJsonGet(sJson2, "shortName", "") + "</shortName>";
        sXml += "<code></code>";
        sXml += "</addressElements>";

        sJson2 = ToolsClass.GetBetweenString(sJson, "\"types\":[\"POSTAL_CODE\"]", "\"code\":\"");
        sXml += "<addressElements>";
        sXml += "<types>POSTAL_CODE</types>";
        sXml += "<longName>" + ToolsClass.SimpleJsonGet(sJson2, "longName", "") + "</longName>";
        sXml += "<shortName>" + ToolsClass.SimpleJsonGet(sJson2, "shortName", "") + "</shortName>";
        sXml += "<code></code>";
        sXml += "</addressElements>";

        sXml += "<x>" + ToolsClass.SimpleJsonGet(sJson, "x", "") + "</x>";
        sXml += "<y>" + ToolsClass.SimpleJsonGet(sJson, "y", "") + "</y>";
        sXml += "<distance>" + ToolsClass.SimpleJsonGet(sJson, "distance", "") + "</distance>";
        sXml += "</addresses>";
        sXml += "<errorMessage>" + ToolsClass.SimpleJsonGet(sJson, "errorMessage", "") + "</errorMessage>";
        sXml += "</addressResponse>";
        return sXml;
    }

    /**
     * A blank address returns false without a request. Otherwise it fetches the Naver mobile
     * search page for the UTF-8 encoded text and returns whether _ParseAddrNaver found both forms.
     */
    private static boolean _AddrTransNaver(String available_addr_,
                                           refString rsRoadAddr, refString rsJibunAddr) {
        String addr_ = available_addr_.trim();
        if (addr_.equals(""))
            return false;
        String sNaverApiCallUrl = "https://m.map.naver.com/search.nhn?query="
                + ToolsClass.HttpUrlEncodeUtf8(addr_)
                + "&sm=hty";
        String resultSearchPage = ToolsClass.HttpGetStringResultUtf8(
                sNaverApiCallUrl, "");
        if (!_ParseAddrNaver(resultSearchPage, rsRoadAddr, rsJibunAddr)) {
            return false;
        }
        return true;
    }

// DAUM ADDRESS TRANS
    private static boolean _AddrTransDaum(String available_addr_,
                                          refString rsRoadAddr, refString rsJibunAddr) {
        // Same flow as the Naver variant, but against the Daum mobile search page. The extra query
        // parameters are sent unchanged.
        String addr_ = available_addr_.trim();
        if (addr_.equals(""))
            return false;
        String sDaumApiCallUrl = "http://m.map.daum.net/actions/searchView?q="
                + ToolsClass.HttpUrlEncodeUtf8(addr_)
                + "&wxEnc=LVSLOM&wyEnc=QNLTSON&lvl=4&rcode=I10230700&sort=2&viewmap=false";
        String resultSearchPage = ToolsClass.HttpGetStringResultUtf8(
                sDaumApiCallUrl, "");
        if (!_ParseAddrDaum(resultSearchPage, rsRoadAddr, rsJibunAddr)) {
            return false;
        }
        return true;
    }

    /**
     * The coordinates go to the server with gpsx set to longitude and gpsy set to latitude. The
     * result is a bare sequence of tags with no root element. If 지번주소 comes back empty, the Kakao
     * lookup is used instead.
     */
    public static String GetAddressFromCoord(String sLatitude, String sLongitude) {
        String jsSearchResult = AddrSearch2022("", "", "",
                "", sLongitude, sLatitude, "");

        if (!ToolsClass.SimpleJsonGet(jsSearchResult, "지번주소", "").equals("")) {
            String sOldFtp = ToolsClass.SimpleJsonGet(jsSearchResult, "시도명", "");
            // The province is copied before sOldFtp grows, so both full addresses start with 시도명.
            // Example: "서울특별시" + " 중구" + " 태평로1가 31" gives the old form.
            String sNewFtp = "" + sOldFtp;
            sOldFtp += " " + ToolsClass.SimpleJsonGet(jsSearchResult, "시군구명", "");
            sOldFtp += " " + ToolsClass.SimpleJsonGet(jsSearchResult, "지번주소", "");
            sNewFtp += " " + ToolsClass.SimpleJsonGet(jsSearchResult, "시군구명", "");
            sNewFtp += " " + ToolsClass.SimpleJsonGet(jsSearchResult, "도로명주소", "");
            String sOldBunji = ToolsClass.SimpleJsonGet(jsSearchResult, "지번본번", "");
            String sOldHo = ToolsClass.SimpleJsonGet(jsSearchResult, "지번부번", "");
            String sNewShortAddr = ToolsClass.SimpleJsonGet(jsSearchResult, "도로명주소", "");
            String sNewRoad = ToolsClass.SimpleJsonGet(jsSearchResult, "도로명", "");
            String sNewBunji = ToolsClass.SimpleJsonGet(jsSearchResult, "도로명건물본번", "");
            String sNewHo = ToolsClass.SimpleJsonGet(jsSearchResult, "도로명건물부번", "");

            String sXml = "<oldfulladdr>" + sOldFtp + "</oldfulladdr>";
            sXml += "<newfulladdr>" + sNewFtp + "</newfulladdr>";
            sXml += "<oldbunji>" + sOldBunji + "</oldbunji>";
            sXml += "<oldho>" + sOldHo + "</oldho>";
            sXml += "<newroad>" + sNewRoad + "</newroad>";
            sXml += "<newbunji>" + sNewBunji + "</newbunji>";
            sXml += "<newho>" + sNewHo + "</newho>";
            sXml += "<newshortaddr>" + sNewShortAddr + "</newshortaddr>";
            return sXml;
        }

        // 주소 검색에 실패하거나 없을 경우 카카오 주소 얻기 사용
        return GetAddressFromCoord_Kakao(sLatitude, sLongitude);

    }

    /**
     * Asks Kakao coord2address (x is longitude, y is latitude) and fills the same tags as the
     * server path. Both full-address tags take the jibun address_name, newroad and newshortaddr
     * both take road_name, and newbunji and newho stay empty. On failure every tag is still
     * present but empty.
     */
    public static String GetAddressFromCoord_Kakao(String sLatitude, String sLongitude) {
        StringBuffer response = new StringBuffer();
        try {
            String apiURL = "https://dapi.kakao.com/v2/local/geo/coord2address.xml";
            apiURL += "?x=" + sLongitude;
            apiURL += "&y=" + sLatitude;
            URL url = new URL(apiURL);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            con.setRequestProperty("Authorization", "KakaoAK " + GlobalClass.KakaoMapApiKey_REST());

            BufferedReader br;
            int responseCode = con.getResponseCode();
            if (responseCode == 200) {
                br = new BufferedReader(new InputStreamReader(con
                        .getInputStream()));
            } else {
                // 오류발생
                br = new BufferedReader(new InputStreamReader(con
                        .getErrorStream()));
            }

            String inputLine;
            while ((inputLine = br.readLine()) != null) {
                response.append(inputLine);
            }
            br.close();
        } catch (Exception ex) {
        }
        String sResult = response.toString();
        // Only the first <address> block and the first <road_address> block are used.
        String sAddressFromCoord = ToolsClass.GetBetweenString(sResult,
                "<address>", "</address>");
        String sRoadAddressFromCoord = ToolsClass.GetBetweenString(sResult,
                "<road_address>", "</road_address>");
        String sXml = "<oldfulladdr>" + ToolsClass.XmlGetValue(sAddressFromCoord, "address_name") + "</oldfulladdr>";
        sXml += "<newfulladdr>" + ToolsClass.XmlGetValue(sAddressFromCoord, "address_name") + "</newfulladdr>";
        sXml += "<oldbunji>" + ToolsClass.XmlGetValue(sAddressFromCoord, "main_address_no") + "</oldbunji>";
        sXml += "<oldho>" + ToolsClass.XmlGetValue(sAddressFromCoord, "sub_address_no") + "</oldho>";
        String sRoadNameFtp = ToolsClass.XmlGetValue(sRoadAddressFromCoord,
                "road_name").trim();
        sXml += "<newroad>" + sRoadNameFtp + "</newroad>";
        sXml += "<newbunji></newbunji>";
        sXml += "<newho></newho>";
        sXml += "<newshortaddr>" + sRoadNameFtp + "</newshortaddr>";
        return sXml;
    }

    /**
     * Copies the text between the first sStartPart and the next sEndPart after it. A missing start
     * makes iValueStart equal to length - 1, which fails the check. Example: "k: v," with start
     * "k" and end "," gives ": v". An end right after the start gives "" and still returns true.
     */
    private static boolean _GetBetweenString(String sOriginalString,
                                             String sStartPart, String sEndPart, refString rsRetString) {
        rsRetString.sValue = "";
        try {
            int iValueStart = sOriginalString.indexOf(sStartPart)
                    + sStartPart.length();
            int iValueEnd = 0;
            // The end is searched only once the start has been found; otherwise iValueEnd stays 0.
            if (sStartPart.length() <= iValueStart)
                iValueEnd = sOriginalString.indexOf(sEndPart, iValueStart);
            if (iValueStart < sStartPart.length() || iValueEnd < 0
                    || iValueEnd < iValueStart) {
                rsRetString.sValue = "";
                return false;
            }
            rsRetString.sValue = sOriginalString.substring(iValueStart,
                    (iValueEnd - iValueStart) + iValueStart);
        } catch (Exception exGetBetweenString) {
        }
        return true;
    }

    /**
     * Calls the Kakao address search, not a Daum endpoint. The query must already be URL-encoded.
     * The result is reduced to lat and lng tags.
     */
    public static String DaumAddr2Coord_(String sEncodedAddr) {
        StringBuffer response = new StringBuffer();
        try {
            String apiURL = "https://dapi.kakao.com/v2/local/search/address.xml";
            apiURL += "?query=" + sEncodedAddr;
            URL url = new URL(apiURL);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            con.setRequestProperty("Authorization", "KakaoAK " + GlobalClass.KakaoMapApiKey_REST());
            BufferedReader br;
            int responseCode = con.getResponseCode();
            if (responseCode == 200) {
                br = new BufferedReader(new InputStreamReader(con
                        .getInputStream()));
            } else {
                // 오류발생
                br = new BufferedReader(new InputStreamReader(con
                        .getErrorStream()));
            }
            String inputLine;
            while ((inputLine = br.readLine()) != null) {
                response.append(inputLine);
            }
            br.close();
        } catch (Exception ex) {
        }
        String sResult = response.toString();
        return KakaoGetLatLngFromApiCall(sResult);
    }

    /**
     * When a road_address value exists, the text is cut at its opening tag, so y and x come from
     * the road-address block. Otherwise the first y and x in the whole response are used.
     */
    private static String KakaoGetLatLngFromApiCall(String sResult) {
        String sLatitude = "";
        String sLongitude = "";

        String sRoadAddress = ToolsClass.XmlGetValue(sResult, "road_address");
        if (sRoadAddress.equals("")) // 도로명 주소가 없을경우..
        {
            sLatitude = ToolsClass.XmlGetValue(sResult, "y");
            sLongitude = ToolsClass.XmlGetValue(sResult, "x");
            return "<lat>" + sLatitude + "</lat><lng>" + sLongitude + "</lng>";
        }
        int iPos = sResult.indexOf("<road_address>");
        // If the literal opening tag is not in the text, it falls back to the first y and x in the
        // whole response.
        if (iPos < 0) {
            sLatitude = ToolsClass.XmlGetValue(sResult, "y");
            sLongitude = ToolsClass.XmlGetValue(sResult, "x");
            return "<lat>" + sLatitude + "</lat><lng>" + sLongitude + "</lng>";
        }
        sResult = sResult.substring(iPos);
        sLatitude = ToolsClass.XmlGetValue(sResult, "y");
        sLongitude = ToolsClass.XmlGetValue(sResult, "x");
        return "<lat>" + sLatitude + "</lat><lng>" + sLongitude + "</lng>";
    }

    /**
     * Takes the building-centre WGS84 coordinates from the server, with the y value as latitude
     * and the x value as longitude. Only an empty latitude triggers the fallbacks. Addresses
     * containing "청주" try Naver geocoding first; all others try Kakao first.
     */
    public static String Addr2Coord(String sAddrSearch) {
        String resultLat = "";
        String resultLng = "";

        String jsSearchResult = AddrSearch2022(sAddrSearch, "", "", "",
                "", "", "");

        resultLat = ToolsClass.SimpleJsonGet(jsSearchResult, "건물중심점_y좌표_WGS84", "");
        resultLng = ToolsClass.SimpleJsonGet(jsSearchResult, "건물중심점_x좌표_WGS84", "");

        if (resultLat.equals("")) {
            String sEncodeAddr1 = ToolsClass.HttpUrlEncodeUtf8(sAddrSearch);
            if (sAddrSearch.indexOf("청주") >= 0) {
                String sXmlAddrTrans_Naver = NaverAddr2Coord_(sEncodeAddr1);
                resultLat = ToolsClass.XmlGetValue(sXmlAddrTrans_Naver, "y");
                resultLng = ToolsClass.XmlGetValue(sXmlAddrTrans_Naver, "x");

                // The second source is tried when either coordinate is still empty. Its values
                // replace both coordinates, even if they are empty.
                if (resultLat.equals("") || resultLng.equals("")) {
                    String sXmlAddrTrans_Daum = DaumAddr2Coord_(sEncodeAddr1);
                    resultLat = ToolsClass.XmlGetValue(sXmlAddrTrans_Daum, "lat");
                    resultLng = ToolsClass.XmlGetValue(sXmlAddrTrans_Daum, "lng");
                }
            } else {
                String sXmlAddrTrans_Daum = DaumAddr2Coord_(sEncodeAddr1);
                resultLat = ToolsClass.XmlGetValue(sXmlAddrTrans_Daum, "lat");
                resultLng = ToolsClass.XmlGetValue(sXmlAddrTrans_Daum, "lng");

                if (resultLat.equals("") || resultLng.equals("")) {
                    String sXmlAddrTrans_Naver = NaverAddr2Coord_(sEncodeAddr1);
                    resultLat = ToolsClass.XmlGetValue(sXmlAddrTrans_Naver, "y");
                    resultLng = ToolsClass.XmlGetValue(sXmlAddrTrans_Naver, "x");
                }
            }
        }
        return "<lat>" + resultLat + "</lat><lng>" + resultLng + "</lng>";
    }

    /**
     * Backslashes are escaped before quotes. The reverse order would double the backslash just
     * added for a quote: `a"b` would become `a\\"b` and end the JSON string early. No other
     * characters are escaped.
     */
    private static String _JsonString(String addr_) {
        return addr_.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Builds the JSON body by hand and POSTs it to port 216 of the current call server. It returns
     * the response lines joined with no separator. On any exception it prints the error and
     * returns whatever was read so far, often "".
     */
    public static String AddrSearch2022(String available_addr_, String sAddrHintMainArea,
                                        String sAddrHintInclude, String sAddrHintExclude, String gpsx, String gpsy, String gpsalloweddistance) {
        String resultTxt = "";
        String body = "";

        body = "{\"dummy\":\"\",\"address\":\"" + _JsonString(available_addr_) + "\"";
        body += ",\"addrhintmainarea\":\"" + _JsonString(sAddrHintMainArea) + "\"";
        body += ",\"addrhintinclude\":\"" + _JsonString(sAddrHintInclude) + "\"";
        body += ",\"addrhintexclude\":\"" + _JsonString(sAddrHintExclude) + "\"";
        body += ",\"gpsx\":\"" + _JsonString(gpsx) + "\"";
        body += ",\"gpsy\":\"" + _JsonString(gpsy) + "\"";
        body += ",\"gpsalloweddistance\":\"" + _JsonString(gpsalloweddistance) + "\"";
        body += ",\"authkey\":\"" + "ADDR_SEARCH_AUTHKEY_PLACEHOLDER" + "\"";
        body += "}";


        HttpURLConnection connection = null;
        try {
            String sAddrServerUrl = "https://" + GlobalClass.GetCurrentCallServerIp() + ":216/addr/search";
            ToolsClass.SSLConnectClass sslClass = new ToolsClass.SSLConnectClass();
            sslClass.postHttps(sAddrServerUrl, 1000, 1000);
            URL url = new URL(sAddrServerUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/json");

            connection.setDoOutput(true);
            BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream()));
            wr.write(body);
            wr.flush();
            wr.close();

            // HttpURLConnection throws from getInputStream on an error status, so the catch blocks
            // handle error responses and no error body is returned.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            for (String line; (line = reader.readLine()) != null; ) {
                resultTxt += line;
            }
            connection.getResponseCode();

        } catch (IOException e) {
            System.out
                    .println("IOException " + e.getCause());
            e.printStackTrace();
        } catch (Exception e) {
            System.out
                    .println("Exception " + e.getCause());
            e.printStackTrace();
        } finally {
            // disconnect runs in finally, so the connection is released on success and on failure
            // alike.
            if (connection != null) connection.disconnect(); // 소켓과 스트림을 닫는다
        }

        return resultTxt;
    }

    // radius 최대 값 = 20000 m
    // sort 는 무조건 정확도 서비스.. ==> 최대한 high 한정보를 얻는다
    public static String KakaoPlaceSearch(String address_, String sLatitude,
                                          String sLongitude, int iMeter) {
        // The radius is capped at 20000 m. It is sent empty when either coordinate is empty or
        // iMeter is 0 or less, though x and y are still appended after conversion by
        // MapCoord520ToCoord.
        if (20000 < iMeter)
            iMeter = 20000;
        String sMeter = String.valueOf(iMeter);
        if (sLatitude.equals("") || sLongitude.equals("") || iMeter <= 0)
            sMeter = "";

        String longitude = ToolsClass.MapCoord520ToCoord(sLongitude);
        String latitude = ToolsClass.MapCoord520ToCoord(sLatitude);

        String sResultRet = "";
        StringBuffer response = new StringBuffer();
        try {
            String apiURL = "https://dapi.kakao.com/v2/local/search/keyword.xml";
            apiURL += "?y=" + latitude + "&x=" + longitude + "&radius="
                    + sMeter + "&sort=accuracy"; // sort : accuracy,distance
            // The query is encoded here, unlike the geocode methods, which expect encoded input.
            apiURL += "&query="
                    + URLEncoder.encode(address_, "UTF-8"); // query 필수
            URL url = new URL(apiURL);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            con.setRequestProperty("Authorization", "KakaoAK " + GlobalClass.KakaoMapApiKey_REST());
            BufferedReader br;
            int responseCode = con.getResponseCode();
            if (responseCode == 200) {
                br = new BufferedReader(new InputStreamReader(con
                        .getInputStream()));
            } else {
                // 오류발생
                br = new BufferedReader(new InputStreamReader(con
                        .getErrorStream()));
            }
            String inputLine;
            while ((inputLine = br.readLine()) != null) {
                response.append(inputLine);
            }
            br.close();
        } catch (Exception ex) {
            ex.getMessage();
        }
        sResultRet = response.toString();
        return _KakaoPoiResultToXml(sResultRet);
    }

    /**
     * Repeatedly takes the first documents block and removes it. Replace drops every identical
     * copy, so duplicate blocks count once. Blank blocks are skipped without counting, and at most
     * 101 blocks are read. Example: two places give tags suffixed 1 and 2 plus <전체갯수>2</전체갯수>,
     * while none gives only <전체갯수>0</전체갯수>.
     */
    private static String _KakaoPoiResultToXml(String sResultRet) {
        String sRetXml = "";
        String sXml = sResultRet;
        int iCount = 0;
        for (int i = 0; i <= 100; i++) {
            String sSubXml = ToolsClass.GetBetweenString(sXml, "<documents>",
                    "</documents>");
            if (sSubXml.equals(""))
                break;
            sXml = sXml.replace("<documents>" + sSubXml + "</documents>",
                    "");
            sSubXml = sSubXml.trim();
            if (sSubXml.equals(""))
                continue;
            iCount++;
            sRetXml += "<장소명" + iCount + ">"
                    + ToolsClass.GetBetweenString(sSubXml, "<place_name>",
                    "</place_name>") + "</장소명" + iCount + ">";
            sRetXml += "<지번주소" + iCount + ">"
                    + ToolsClass.GetBetweenString(sSubXml,
                    "<address_name>", "</address_name>") + "</지번주소"
                    + iCount + ">";
            sRetXml += "<도로명주소" + iCount + ">"
                    + ToolsClass.GetBetweenString(sSubXml,
                    "<road_address_name>", "</road_address_name>")
                    + "</도로명주소" + iCount + ">";
            sRetXml += "<위도" + iCount + ">"
                    + ToolsClass.GetBetweenString(sSubXml, "<y>", "</y>")
                    + "</위도" + iCount + ">";
            sRetXml += "<경도" + iCount + ">"
                    + ToolsClass.GetBetweenString(sSubXml, "<x>", "</x>")
                    + "</경도" + iCount + ">";
            sRetXml += "<거리" + iCount + ">"
                    + ToolsClass.GetBetweenString(sSubXml, "<distance>",
                    "</distance>") + "</거리" + iCount + ">";
            sRetXml += "<전화" + iCount + ">"
                    + ToolsClass.GetBetweenString(sSubXml, "<phone>",
                    "</phone>") + "</전화" + iCount + ">";
            sRetXml += "<지도" + iCount + ">"
                    + ToolsClass.GetBetweenString(sSubXml, "<place_url>",
                    "</place_url>") + "</지도" + iCount + ">";
        }
        sRetXml += "<전체갯수>" + iCount + "</전체갯수>";
        return sRetXml;
    }

}
