/*
 * Shows delivery orders fetched through a WebView session and lets the user turn one into a call
 * registration. onCreate reads the saved use flag, id and pw. Only when all three are set does it
 * configure the WebView and hand it, with the id, pw and menu layout, to the ClsBaeminConnect
 * singleton; otherwise onResume shows a notice and finishes. The start button asks that singleton
 * for orders, and showXML rebuilds the list from the singleton's static order-number list and text
 * map, binding each BaeMinOrderClass through _BmOrderAdapter on the UI thread. Tapping a row's
 * register view passes the order number held in its tag to _BmRegCall, which blocks duplicates,
 * logs the order and opens the call registration screen with the order in static GlobalClass
 * fields.
 */
package com.prisarel.callstoreandroid2;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class BmMainActivity extends AppCompatActivity {
    private WebView wvBaemin;
    private TextView textView;
    private TextView topHeaderStatus;
    private Button btn_start;
    private LinearLayout _llMenuLayer;

    private ListView _lvOrderList = null;
    /**
     * Filled by _GetBaeminSettings; onCreate and onResume both require the flag to be true and the
     * id and pw to be non-empty, so these must be loaded before either check runs.
     */
    private boolean _chkBaeminConnectUseFlag = false;
    private String _sBaeminId = "";
    private String _sBaeminPw = "";

    /**
     * Replaced by a new list on each showXML call and searched by _SearchBmOrder; the adapter is
     * rebuilt in the same call so it never keeps pointing at an old list.
     */
    private ArrayList<BaeMinOrderClass> _arBmOrderClass = new ArrayList<BaeMinOrderClass>();
    private _BmOrderAdapter m_adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bmactivity_main);

        wvBaemin = findViewById(R.id.mWebView);
        textView = findViewById(R.id.textView);
        topHeaderStatus = findViewById(R.id.topHeaderStatus);
        btn_start = findViewById(R.id.btn_start);
        _llMenuLayer = findViewById(R.id.baeminmenulayout);

        // Only the start button is wired here; the per-row register views reach onClickRegCall by
        // its public View signature.
        OnClickListener click = new OnClickListener();
        btn_start.setOnClickListener(click);

        _GetBaeminSettings();

        // On missing settings the WebView stays unconfigured and the connection is never started;
        // onResume, which runs after onCreate, then shows the notice and closes the activity.
        if (!_chkBaeminConnectUseFlag || _sBaeminId.equals("") || _sBaeminPw.equals(""))
            return;

        // JavaScript, DOM storage, pop-up windows, file and content access and network loads are
        // all enabled before the WebView is handed over, so the settings are in place before the
        // first page loads.
        wvBaemin.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 12; SM-G981N) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/104.0.0.0 Mobile Safari/537.36");
        wvBaemin.getSettings().setDomStorageEnabled(true);
        wvBaemin.getSettings().setJavaScriptEnabled(true);
        wvBaemin.getSettings().setSupportMultipleWindows(true);
        wvBaemin.getSettings().setAllowFileAccess(true);
        wvBaemin.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wvBaemin.getSettings().setAllowContentAccess(true);
        wvBaemin.getSettings().setBlockNetworkImage(false);
        wvBaemin.getSettings().setGeolocationEnabled(true );
        wvBaemin.getSettings().setAllowFileAccess(true);
        wvBaemin.getSettings().setBlockNetworkLoads(false);
        ClsBaeminConnect.getInstance().start(_sBaeminId, _sBaeminPw, wvBaemin, this, _llMenuLayer);
    }

    /**
     * When the use flag is off, id and pw are cleared so a value left from an earlier call cannot
     * pass the checks in onCreate and onResume.
     */
    private void _GetBaeminSettings() {
        _chkBaeminConnectUseFlag = GlobalClass.BaeminConnectUseFlagGet(this);    // 사용자 설정 배민연결 사용여부
        if (!_chkBaeminConnectUseFlag) {
            _sBaeminId = "";
            _sBaeminPw = "";
            return;
        }
        // The stored id and pw come back as one markup string, and each is pulled out by its tag
        // name.
        String sBmIdPw = GlobalClass.BaeminConnectUseIdPwGet(this);
        _sBaeminId = ToolsClass.XmlGetValue(sBmIdPw, "id");
        _sBaeminPw = ToolsClass.XmlGetValue(sBmIdPw, "pw");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!_chkBaeminConnectUseFlag || _sBaeminId.equals("") || _sBaeminPw.equals("")) {
            GlobalClass.MessageBoxAutoClose("배민 아이디, 사용여부 설정을 먼저 확인해주십시오");
            finish();
            return;
        }
    }

    @Override
    protected void onDestroy() {
        // The progress dialog belongs to the singleton, so it is dismissed here before
        // super.onDestroy to keep a still-showing dialog from staying attached to this activity's
        // window.
        ProgressDialog progressDialog = ClsBaeminConnect.getInstance().getProgressDialog();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * One order parsed from the stored text; the payment flags are the strings "0" and "1", not
     * booleans, and every field starts as an empty string except the two flags.
     */
    public class BaeMinOrderClass {
        public BaeMinOrderClass() {
            _sOrderNo = "";
            _sDateTime = "";
            _sPrice = "";
            _sAddrJibun = "";
            _sAddrStreet = "";
            _sAddrEtc = "";
            _sMenuCount = "";
            _sMenu0 = "";
            _sPrepayFlag = "0";
            _sCardFlag = "0";
            _sMemo = "";
            _sJson = "";
        }

        /**
         * Resets every field to its default and then parses, so fields the text lacks keep those
         * defaults.
         */
        public BaeMinOrderClass(String sJson) {
            _sOrderNo = "";
            _sDateTime = "";
            _sPrice = "";
            _sAddrJibun = "";
            _sAddrStreet = "";
            _sAddrEtc = "";
            _sMenuCount = "";
            _sMenu0 = "";
            _sPrepayFlag = "0";
            _sCardFlag = "0";
            _sMemo = "";

            _sJson = sJson;
            _ParseXml();
        }

        private String _sJson = "";
        private String _sOrderNo = "";
        private String _sDateTime = "";
        private String _sPrice = "";
        private String _sAddrJibun = "";
        private String _sAddrStreet = "";
        private String _sAddrEtc = "";
        private String _sMenuCount = "";
        private String _sMenu0 = "";
        private String _sPrepayFlag = "0";
        private String _sCardFlag = "0";
        private String _sMemo = "";
        
        /**
         * Any exception is caught and printed, so fields set before the failure keep their parsed
         * values and the rest keep what they held.
         */
        private void _ParseXml() {

            try {
                _sOrderNo = ToolsClass.XmlGetValue(_sJson, "주문번호");
                _sDateTime = ToolsClass.XmlGetValue(_sJson, "주문시각");
                _sPrice = ToolsClass.XmlGetValue(_sJson, "결제금액");

                String sPgType = ToolsClass.XmlGetValue(_sJson, "결제타입");
                // Marked prepaid when the payment-type value contains either marker, for example a
                // value containing BARO gives "1".
                _sPrepayFlag = ((sPgType.indexOf("바로") >= 0 || sPgType.indexOf("BARO") >= 0) ? "1" : "0");

                // Card is the default; the checks below scan the whole text, not a single field,
                // and each later match overrides an earlier one. Text holding both the cash and
                // card words gives "1", and adding MEET_CASH alone turns it back to "0".
                _sCardFlag = "1";
                ToolsClass.XmlGetValue(_sJson, "결제타입");
                ToolsClass.XmlGetValue(_sJson, "주결제방법");
                if (_sJson.indexOf("현금") >= 0) {
                    _sCardFlag = "0";
                }
                if (_sJson.indexOf("카드") >= 0) {
                    _sCardFlag = "1";
                }
                if (_sJson.indexOf("MEET_CASH") >= 0 || _sJson.indexOf("만나서 현금결제") >= 0) {
                    _sCardFlag = "0";
                }
                if (_sJson.indexOf("MEET_CARD") >= 0 || _sJson.indexOf("만나서 카드결제") >= 0) {
                    _sCardFlag = "1";
                }

                // Only the pickup address is kept, as the street address; the lot-number and extra
                // parts stay empty.
                _sAddrStreet = ToolsClass.XmlGetValue(_sJson, "픽업주소");           // 도로명주소
                _sAddrJibun = "";                                                    // 지번주소
                _sAddrEtc = "";

                _sMemo = ToolsClass.XmlGetValue(_sJson, "가게요청사항");
                // Store and delivery requests are joined with a space, the fixed phrase is removed
                // and the result trimmed, so an empty store request plus a delivery request equal
                // to that phrase leaves the memo empty.
                _sMemo = _sMemo + " " + ToolsClass.XmlGetValue(_sJson, "배달요청사항");
                _sMemo = _sMemo.replace("조심히 안전하게 와주세요 :)", "");
                _sMemo = _sMemo.trim();

                _sMenuCount = "";
                _sMenu0 = ToolsClass.XmlGetValue(_sJson, "메뉴");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Collects the trailing words two addresses share, comparing them last word first and
         * stopping at the first mismatch, when either side has no space left, or after 100 rounds.
         * Example: "Seoul Gu 3F" and "Busan Gu 3F" match on "3F", then on "Gu", then stop because
         * "Seoul" and "Busan" contain no space, returning "Gu 3F". The first word of either
         * address is never compared.
         */
        private String _GetAddrEtcPart(String sAddr1, String sAddr2) {
            sAddr1 = sAddr1.trim();
            sAddr2 = sAddr2.trim();
            String sRv = "";
            try {
                for (int i = 0; i < 100; i++) {
                    int iPos1 = sAddr1.lastIndexOf(" ");
                    int iPos2 = sAddr2.lastIndexOf(" ");
                    if (iPos1 < 0 || iPos2 < 0) {
                        break;
                    }
                    String sAddr1Part = sAddr1.substring(iPos1);
                    sAddr1Part = sAddr1Part.trim();
                    String sAddr2Part = sAddr2.substring(iPos2);
                    sAddr2Part = sAddr2Part.trim();
                    if (!sAddr1Part.equals(sAddr2Part)) {
                        break;
                    }
                    sRv = sAddr1Part + " " + sRv;
                    sRv = sRv.trim();
                    sAddr1 = sAddr1.substring(0, iPos1).trim();
                    sAddr2 = sAddr2.substring(0, iPos2).trim();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return sRv;
        }

        public String getJson() {
            return _sJson;
        }

        /**
         * Setting new text re-parses it and overwrites every parsed field, including any value set
         * earlier through the setters.
         */
        public void setXml(String sJson) {
            _sJson = sJson;
            _ParseXml();
        }

        public String getOrderNo() {
            return _sOrderNo;
        }
        public void setOrderNo(String sOrderNo) {
            _sOrderNo = sOrderNo;
        }

        public String getDateTime() {
            return _sDateTime;
        }
        public void setDateTime(String sDateTime) {
            _sDateTime = sDateTime;
        }

        public String getPrice() {
            return _sPrice;
        }
        public void setPrice(String sPrice) {
            _sPrice = sPrice;
        }

        public String getAddrJibun() {
            return _sAddrJibun;
        }
        public void setAddrJibun(String sAddrJibun) {
            _sAddrJibun = sAddrJibun;
        }

        public String getAddrStreet() {
            return _sAddrStreet;
        }
        public void setAddrStreet(String sAddrStreet) {
            _sAddrStreet = sAddrStreet;
        }

        public String getAddrEtc() {
            return _sAddrEtc;
        }
        public void setAddrEtc(String sAddrEtc) {
            _sAddrEtc = sAddrEtc;
        }

        public String getMenuCount() {
            return _sMenuCount;
        }
        public void setMenuCount(String sMenuCount) {
            _sMenuCount = sMenuCount;
        }

        public String getMenu0() {
            return _sMenu0;
        }
        public void setMenu0(String sMenu0) {
            _sMenu0 = sMenu0;
        }

        public String getPrepayFlag() {
            return _sPrepayFlag;
        }
        public void setPrepayFlag(String sPrepayFlag) {
            _sPrepayFlag = sPrepayFlag;
        }

        public String getCardFlag() {
            return _sCardFlag;
        }
        public void setCardFlag(String sCardFlag) {
            _sCardFlag = sCardFlag;
        }

        public String getMemo() {
            return _sMemo;
        }
        public void setMemo(String sMemo) {
            _sMemo = sMemo;
        }
    }

    /**
     * Reads the static order-number list and order-text map held by ClsBaeminConnect and keeps the
     * list's order; numbers with no stored text or empty text are skipped.
     */
    public void showXML() {
        ArrayList<String> alOrderNoStore = ClsBaeminConnect.alOrderNoStore_public;
        String sOrderNo;
        String sXml;

        _arBmOrderClass = new ArrayList<BaeMinOrderClass>();
        for (int i=0; i < alOrderNoStore.size(); i++) {
            sOrderNo = alOrderNoStore.get(i);
            sXml = "";
            if (ClsBaeminConnect.hmOrderXmlStore_public.containsKey(sOrderNo)) {
                sXml = ClsBaeminConnect.hmOrderXmlStore_public.get(sOrderNo);
            }
            if (sXml.equals("")) {
                continue;
            }
            // Inserts an orderNo field before every pickupAddress key; text without that key is
            // passed on unchanged.
            sXml = sXml.replace(",\"pickupAddress", ",\"orderNo\":\"" + sOrderNo + "\",\"pickupAddress");
            BaeMinOrderClass oBmOrderClass = new BaeMinOrderClass(sXml);
            _arBmOrderClass.add(oBmOrderClass);
        }

        // The list view and adapter are only touched on the main thread, whichever thread calls
        // showXML.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToolsClass.TextViewSet(BmMainActivity.this, R.id.topHeaderStatus, "콜등록할 주문을 선택해주십시오");
                m_adapter = new BmMainActivity._BmOrderAdapter(BmMainActivity.this, R.layout.bmactivity_main_list_line, _arBmOrderClass);
                _lvOrderList = (ListView) BmMainActivity.this.findViewById(R.id.bmactivity_main_list);
                _lvOrderList.setAdapter(m_adapter);
                m_adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The view stays disabled while the call is registered, so a second tap cannot start a second
     * registration on the same view.
     */
    public void onClickRegCall(View oView) {
        oView.setEnabled(false);
        // The tag is the order number that getView stored on the row's register view.
        String sOrderNo = oView.getTag().toString();
        if (sOrderNo.equals("")) {
            GlobalClass.MessageBoxAutoClose("주문번호가 없습니다");
            oView.setEnabled(true);
            return;
        }
        _BmRegCall(sOrderNo);
        oView.setEnabled(true);
    }

    /**
     * Linear search returning the first order with an equal number, or null when none matches or
     * the list is empty.
     */
    private BaeMinOrderClass _SearchBmOrder(String sOrderNo) {
        for (int i = 0; i < _arBmOrderClass.size(); i++) {
            if (_arBmOrderClass.get(i).getOrderNo().equals(sOrderNo)) {
                return _arBmOrderClass.get(i);
            }
        }
        return null;
    }

    private void _BmRegCall(String sOrderNo) {
        // Every early return below closes this wait box before showing its message.
        ToolsClass.WaitboxShow(BmMainActivity.this, "콜등록", "잠시만 기다려주십시오");

        // 주문찾아서 콜등록하기
        BaeMinOrderClass oBmOrderClass = _SearchBmOrder(sOrderNo);
        if (oBmOrderClass == null) {
            ToolsClass.WaitboxClose();
            GlobalClass.MessageBoxAutoClose("해당 주문이 주문 확인을 다시 해주십시오");
            return;
        }

        // 현재 등록된 콜 중에 같은 코드로 배차된 콜이 있는지 확인
        // 중복콜 등록 방지!
        boolean bExistsNow = DataClass.CallCheckBaeminExists(sOrderNo);
        // A match in the current calls stops the registration, so the same order number is not
        // registered twice.
        if (bExistsNow == true) {
            ToolsClass.WaitboxClose();
            GlobalClass.MessageBoxAutoClose("이미 콜등록된 주문입니다");
            return;
        }

        ToolsClass.WaitboxClose();

        DataClass.SavePosLogTableBaemin(oBmOrderClass);      // 주문정보 임시저장
        
        // 콜등록 페이지로 보내고
        // 주문 데이터를 넘길때 static 변수 사용
        GlobalClass._oBmOrderClassArg = oBmOrderClass;
        GlobalClass.bBaeminConnectionCallFlag = true;
        GlobalClass.ShowCallRegActivity(BmMainActivity.this);
    }

    /**
     * Binds each order to one list row; it holds the list passed to it, the same one showXML
     * assigns to _arBmOrderClass.
     */
    private class _BmOrderAdapter extends ArrayAdapter<BaeMinOrderClass> {
        private ArrayList<BaeMinOrderClass> _oaBmOrderClass;

        public _BmOrderAdapter (Context c, int id, ArrayList<BaeMinOrderClass> arBmOrderClass) {
            super (c, id, arBmOrderClass);
            this._oaBmOrderClass = arBmOrderClass;
        }

        @Override
        public View getView (int position, View convertView, ViewGroup parent) {
            View v = convertView;

            // Recycled row views are reused, so every field below is set on each call, including
            // the memo visibility.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.bmactivity_main_list_line, null);
            }

            BaeMinOrderClass oOrderClass = _oaBmOrderClass.get(position);

            if (oOrderClass != null) {

                TextView txtStatus = (TextView) v.findViewById(R.id.txtStatus);
                TextView txtDateTime = (TextView) v.findViewById(R.id.txtDateTime);
                TextView txtPrice = (TextView) v.findViewById(R.id.txtPrice);
                TextView txtAddr = (TextView) v.findViewById(R.id.txtAddr);
                TextView txtMenu = (TextView) v.findViewById(R.id.txtMenu);
                TextView txtMemo = (TextView) v.findViewById(R.id.txtMemo);
                TextView txtRegCall = (TextView) v.findViewById(R.id.bmactivity_main_list_line_regcallbtn);

                String sCardFlag = "0";
                String sPrepayFlag = "0";

                txtStatus.setText("처리중");
                String sOrderNo = "";
                String sDateTime = "";
                String sPrice = "";
                String sAddrJibun = "";
                String sAddrStreet = "";
                String sAddrEtc = "";
                String sMenu0 = "";
                String sMenuCount = "";
                String sMemo = "";
                try {
                    sOrderNo = oOrderClass.getOrderNo();
                    sDateTime = oOrderClass.getDateTime();
                    sPrice = oOrderClass.getPrice();
                    sAddrJibun = oOrderClass.getAddrJibun();
                    sAddrStreet = oOrderClass.getAddrStreet();
                    sAddrEtc = oOrderClass.getAddrEtc();
                    sMenu0 = oOrderClass.getMenu0();
                    sMenuCount = oOrderClass.getMenuCount();
                    sPrepayFlag = oOrderClass.getPrepayFlag();
                    sCardFlag = oOrderClass.getCardFlag();
                    sMemo = oOrderClass.getMemo();
                } catch (Exception ex) {
                }

                txtDateTime.setText("주문일시: " + sDateTime);
                // Prepaid wins over the card flag, and only when both are "0" is the row shown as
                // cash; for example prepay "1" with card "1" shows the prepaid label.
                String sPriceString = ToolsClass.Num2CommaString(sPrice) + "원(";
                if (sPrepayFlag.equals("1")) {
                    sPriceString += "선결";
                }
                else if (sCardFlag.equals("1")) {
                    sPriceString += "카드";
                }
                else {
                    sPriceString += "현금";
                }
                sPriceString += ")";
                txtPrice.setText(sPriceString);

                // The extra address part is only trimmed and is appended directly to both lines;
                // with parsing leaving the lot number and extra part empty, the first line is
                // blank and the second is the pickup address.
                sAddrEtc = (" " + sAddrEtc);
                sAddrEtc = sAddrEtc.trim();
                txtAddr.setText(sAddrJibun + sAddrEtc + "\n" + sAddrStreet + sAddrEtc);

                txtMenu.setText(sMenu0 + " ...");

                // Visibility is set in both branches because a recycled row may still carry the
                // state of another order.
                if (sMemo.equals("")) {
                    txtMemo.setVisibility(View.GONE);
                }
                else {
                    txtMemo.setText(sMemo);
                    txtMemo.setVisibility(View.VISIBLE);
                }

                // The register view's tag carries the order number that onClickRegCall later
                // reads.
                txtRegCall.setTag(sOrderNo);
            }
            return v;
        }
    }

    private class OnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            // A click on the start button asks the singleton to fetch orders; clicks from any
            // other view are ignored.
            if (viewId == R.id.btn_start) {
                ClsBaeminConnect.getInstance().getOrders();
            }

        }
    }
}
