/*
 * Lists the people the current user can chat with and opens a one-to-one room when a row is
 * tapped. On each onResume, _RefreshList rebuilds four parallel lists (name, uid, selected flag,
 * phone) from ChatToolsClass.ChatMakeMemberListToOpenXml, leaving out the current user. It then
 * installs a fresh MyAdapter, which draws each row by reading the same index from those lists. A
 * row tap builds a room key from the two uids and passes it to ChatToolsClass. The phone icon on a
 * row dials that row's number. Every index is shared, so the four lists must always grow and
 * shrink together.
 */
package com.prisarel.callstoreandroid2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class ChatRoomMainPager_WorkerFragment extends Fragment {
    /**
     * The page number travels in the argument bundle, which the framework keeps when it recreates
     * the fragment; onCreate reads it back.
     */
    public static ChatRoomMainPager_WorkerFragment create(int pageNumber) {
        ChatRoomMainPager_WorkerFragment fragment = new ChatRoomMainPager_WorkerFragment();
        Bundle args = new Bundle();
        args.putInt("page", pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is non-null here only for fragments built through create.
        mPageNumber = getArguments().getInt("page");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here (false) because the pager adds it to the container itself.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.chatroomopen2, container, false);
        _rootView = rootView;
        myList = (ListView)(rootView.findViewById(R.id.chatroomopen2_mainlist));
        _Init();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void _Init() {
        _InitTouchHandler();
    }

    private void _CallItemClicked(AdapterView l, int nPosition, String strName, String strUid, String strSelected) {
        // 자신과 대화 상대가 없다는 안내 줄 (uid 없음) 은 열지 않는다
        if (listUid.get(nPosition).equals(ChatToolsClass.GetMyUid()) || listUid.get(nPosition).equals("")) {
            return;
        }
        String strFocusUid = listUid.get(nPosition);
        String strMyUid = ChatToolsClass.GetMyUid();
        // The two uids are joined in ascending order after "*", so both users get the same key: my
        // uid "B" and partner "A" gives "*AB", and my uid "A" with partner "B" also gives "*AB".
        String strRoomKey = "*" + ((strMyUid.compareTo(strFocusUid)>=0)?strFocusUid + strMyUid:strMyUid + strFocusUid);
        // If the key contains "[]", the user is asked to log in again and no room is opened.
        if (strRoomKey.indexOf("[]") >= 0) {
            ToolsClass.MessageBoxAutoClose(getActivity(), "로그인을 다시 해 주십시오");
            return;
        }
        String strRoomName = ChatToolsClass.ChatMakeRoomNickName(strRoomKey);
        // The member XML always puts the current user in uid1 and the partner in uid2.
        String strRoomMemberListXmlToOpen = "<uid1>" + strMyUid + "</uid1><uid2>" + strFocusUid + "</uid2>";
        _CheckOpenChatRoom(strRoomKey, strRoomName, strRoomMemberListXmlToOpen);
    }

    private void _InitTouchHandler() {
    }

    private void _RefreshList() {
        String strXml = ChatToolsClass.ChatMakeMemberListToOpenXml();
        String strNo;
        listName.clear();
        listUid.clear();
        listSelected.clear();
        listTelNo.clear();
        // listName, listUid, listSelected
        int n = 1;
        // Reads the numbered entries name1/uid1/tel1, name2/uid2/tel2, and so on, stopping at the
        // first empty uid. For example, XML with uid1 and uid2 but no uid3 ends the loop at n = 3,
        // and any entry after a gap is never read.
        while (true) {
            strNo = String.valueOf(n);
            String strName = ToolsClass.XmlGetValue(strXml, "name"+strNo);
            String strUid = ToolsClass.XmlGetValue(strXml, "uid" + strNo);
            if (strUid.equals("")) {
                break;
            }
            String strTelNo = ToolsClass.XmlGetValue(strXml, "tel" + strNo);
            if (!strUid.equals(ChatToolsClass.GetMyUid())) {
                listName.add(strName);
                listUid.add(strUid);
                listTelNo.add(strTelNo);
                if (strUid.equals(ChatToolsClass.GetMyUid())) {
                    listSelected.add("1");
                } else {
                    listSelected.add("");
                }
            }
            n++;
        }
        // With no one listed, one placeholder row is added to all four lists. Its empty uid makes
        // taps do nothing, and its empty phone number hides the phone icon.
        if (listName.size() <= 0) {
            listUid.add("");
            listSelected.add("");
            listName.add("현재 대화 참여 가능한 사람이 없습니다");
            listTelNo.add("");
        }
        _adapter = new MyAdapter(getActivity(), listName);
        try {
            // The first visible row is captured before setAdapter resets the list, then restored,
            // so a refresh keeps the scroll position.
            int n2 = myList.getFirstVisiblePosition();
            myList.setAdapter(_adapter);
            myList.setSelection(n2);
        } catch (Exception e) { }
        myList.setDividerHeight(0);
        _adapter.notifyDataSetChanged();
        // The listener is replaced on every refresh. Rows whose name equals either of the two
        // group labels are ignored when tapped.
        myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView l, View v, int nPosition, long id) {
                String txt = listName.get(nPosition);
                if (txt.equals("대리점전체") || txt.equals("전체기사")) {
                } else {
                    _CallItemClicked(l, nPosition, listName.get(nPosition), listUid.get(nPosition), listSelected.get(nPosition));
                }
            }
        });
    }

    private int mPageNumber;
    private ListView myList;
    private ArrayList<String> listName = new ArrayList<String>();
    private ArrayList<String> listUid = new ArrayList<String>();
    private ArrayList<String> listSelected = new ArrayList<String>();
    private ArrayList<String> listTelNo = new ArrayList<String>();
    private MyAdapter _adapter = null;
    private EditText _etRoomName = null;
    private ViewGroup _rootView = null;

    @Override
    public void onResume() {
        super.onResume();
        _RefreshList();
        ToolsClass.KeypadHide(getActivity(), _etRoomName);
    }

    /**
     * Numbers the selected uids one after another from 1, whatever their list index. For example,
     * if rows 0 and 2 are selected, the result is <uid1>(row 0 uid)</uid1><uid2>(row 2
     * uid)</uid2>.
     */
    private String _ChatRoomMakeMemberListXml() {
        String strResult = "";
        String strNo = "";
        int n2 = 1;
        for (int n = 1; n <= listSelected.size(); n++) {
            if (listSelected.get(n-1).equals("1")) {
                try {
                    strNo = String.valueOf(n2);
                    strResult += "<uid"+strNo+">" + listUid.get(n-1) + "</uid"+strNo+">";
                    n2++;
                } catch (Exception e) {
                    break;
                }
            }
        }
        return strResult;
    }

    private void _ChatRoomOpen() {
        String strRoomNameTemp = _etRoomName.getText().toString();
        // An empty room name falls back to ChatToolsClass.GetDefaultRoomName.
        if (strRoomNameTemp.equals("")) {
            strRoomNameTemp = ChatToolsClass.GetDefaultRoomName();
        }
        ChatToolsClass.ChatMakeRoom(strRoomNameTemp, _ChatRoomMakeMemberListXml());
    }

    /**
     * Marks every row with "1", the flag that _ChatRoomMakeMemberListXml collects.
     */
    private void _SelectAllMember() {
        for (int i = 1; i <= listSelected.size(); i++) {
            listSelected.set(i-1, "1");
        }
    }

    public void onClickSelectAllMember(View view) {
        _SelectAllMember();
        // The adapter must be notified so the rows redraw with the new selection.
        _adapter.notifyDataSetChanged();
    }

    public void onClickChatAgency1(View view) {
    }

    private void _CallPhone(int nPosition) {
        // A negative or out-of-range position, for instance from a tag that no longer matches the
        // lists, returns without dialing.
        if (listTelNo.size() <= nPosition || nPosition < 0) {
            return;
        } else {
            String strTelNo;
            try {
                strTelNo = listTelNo.get(nPosition);
            } catch (Exception e) {
                return;
            }
            ToolsClass.CallDialShowDialScreenOnly(getActivity(), strTelNo);
        }
    }

    public void _CheckOpenChatRoom(String strRoomId, String strRoomName, String strRoomMemberXmlListToOpen) {
        ChatToolsClass.CheckOpenChatRoomNoFinish(getActivity(), strRoomId, strRoomName, strRoomMemberXmlListToOpen);
    }

    /**
     * Caches a row's subviews in the row's tag, so a recycled row skips the findViewById lookups.
     */
    private static class ViewHolder {
        public ImageView ivIconPhone;
        public ImageView ivIconProfile;
        public TextView tvName;
    }

    private class MyAdapter extends ArrayAdapter<String> {
        public MyAdapter(Context context, List<String> objects) {
            super(context, R.layout.chatroomopen2_line, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 현재 position 위치 아이템의 View 얻기
            View v = convertView;
            ViewHolder viewHolder;
            // A new row is inflated only when there is no recycled view to reuse.
            if (convertView == null) {
                LayoutInflater linflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = linflater.inflate(R.layout.chatroomopen2_line, null);
                viewHolder = new ViewHolder();
                viewHolder.ivIconProfile = (ImageView) v.findViewById(R.id.chatroomopen2_line_iconprofile);
                viewHolder.tvName = (TextView) v.findViewById(R.id.chatroomopen2_line_name);
                viewHolder.ivIconPhone = (ImageView)v.findViewById(R.id.chatroomopen2_line_iconphone);
                v.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) v.getTag();
            }
            String strUid = listUid.get(position);
            // The icon is chosen by uid prefix. "A[" is tested first, then "S[", and anything else
            // gets the default icon, so a uid containing both prefixes gets the first icon.
            if (strUid.indexOf("A[") >= 0) {
                ToolsClass.ImageViewShowBig(GlobalClass.oThisChatRoomMainPagerActivity, viewHolder.ivIconProfile, R.drawable.icon_chat_none);
            } else if (strUid.indexOf("S[") >= 0) {
                ToolsClass.ImageViewShowBig(GlobalClass.oThisChatRoomMainPagerActivity, viewHolder.ivIconProfile, R.drawable.icon_chat_store);
            } else {
                ToolsClass.ImageViewShowBig(GlobalClass.oThisChatRoomMainPagerActivity, viewHolder.ivIconProfile, R.drawable.icon_chat_man);
            }
            String strName = listName.get(position);
            viewHolder.tvName.setText(strName);
            // 전화표시 보이기/감추기
            if (listTelNo.get(position).equals("")) {
                // INVISIBLE hides the icon but keeps its space, so names stay aligned across rows.
                viewHolder.ivIconPhone.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.ivIconPhone.setVisibility(View.VISIBLE);
            }
            // The position is stored as a String tag on the icon each time the row is drawn. A
            // recycled icon therefore always holds its current row, and the click listener turns
            // the tag back into an int with ToolsClass.ToInt.
            viewHolder.ivIconPhone.setTag(String.valueOf(position));
            viewHolder.ivIconPhone.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    _CallPhone(ToolsClass.ToInt(view.getTag().toString()));
                }
            });
            return v;
        }
    }
}
