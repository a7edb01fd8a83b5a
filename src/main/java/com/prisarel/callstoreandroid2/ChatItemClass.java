/*
 * Holds one chat message as plain string fields: ids, room link, sender and receiver ids and
 * names, text, multimedia id, a status code and three date-times. Every field starts as an empty
 * string, except the status, which starts unread. Each getter and setter reads or writes one field
 * inside a try block whose catch falls back to the empty string. ChatActivity reads the sender id,
 * sender name, message and insert time to draw a row.
 */
package com.prisarel.callstoreandroid2;

public class ChatItemClass {
	/**
	 * Status codes are compared as strings, so a status read elsewhere must use these exact
	 * values.
	 */
	final public static String STATUS_UNREAD = "1";
	final public static String STATUS_READ = "2";
	final public static String STATUS_DELETE = "3";
	private String _sMsgId = "";
	/**
	 * New items count as unread until setStatus changes them.
	 */
	private String _sStatus = STATUS_UNREAD;
	/**
	 * Read by ChatActivity as "yyyy-MM-dd HH:mm:ss", and characters 11 to 16 are cut out as the
	 * time, so other formats show the wrong part.
	 */
	private String _sDateTimeInserted = "";
	private String _sDateTimeRead = "";
	private String _sDateTimeDeleted = "";
	private String _sMsgRoomIdLink = "";
	/**
	 * ChatActivity compares this with the current user's id to choose the right or left side of a
	 * row.
	 */
	private String _sSenderUid = "";
	private String _sReceiverUid = "";
	private String _sMultimediaId = "";
	private String _sMessage = "";
	/**
	 * Shown as the writer name only on rows from other users.
	 */
	private String _sSenderNameStore = "";
	private String _sReceiverNameStore = "";
	
	public String getMsgId(){
		try{
			return _sMsgId;
		}catch(Exception e){
			return "";
		}
	}
	/**
	 * The argument is stored as given, so a null passes through to the getter; the empty-string
	 * fallback applies only if the assignment throws.
	 */
	public void setMsgId(String msgId){
		try{
			_sMsgId = msgId;
		}catch(Exception e){
			_sMsgId = "";
		}
	}
	
	public String getStatus(){
		try{
			return _sStatus;
		}catch(Exception e){
			return "";
		}
	}
	/**
	 * Any string is accepted here; nothing checks it against the three status codes.
	 */
	public void setStatus(String status){
		try{
			_sStatus = status;
		}catch(Exception e){
			_sStatus = "";
		}
	}
	
	public String getDateTimeInserted(){
		try{
			return _sDateTimeInserted;
		}catch(Exception e){
			return "";
		}
	}
	public void setDateTimeInserted(String sDateTimeInserted){
		try{
			_sDateTimeInserted = sDateTimeInserted;
		}catch(Exception e){
			_sDateTimeInserted = "";
		}
	}
	
	public String getDateTimeRead(){
		try{
			return _sDateTimeRead;
		}catch(Exception e){
			return "";
		}
	}
	public void setDateTimeRead(String sDateTimeRead){
		try{
			_sDateTimeRead = sDateTimeRead;
		}catch(Exception e){
			_sDateTimeRead = "";
		}
	}
	
	public String getDateTimeDeleted(){
		try{
			return _sDateTimeDeleted;
		}catch(Exception e){
			return "";
		}
	}
	public void setDateTimeDeleted(String sDateTimeDeleted){
		try{
			_sDateTimeDeleted = sDateTimeDeleted;
		}catch(Exception e){
			_sDateTimeDeleted = "";
		}
	}
	
	public String getMsgRoomIdLink(){
		try{
			return _sMsgRoomIdLink;
		}catch(Exception e){
			return "";
		}
	}
	public void setMsgRoomIdLink(String sMsgRoomIdLink){
		try{
			_sMsgRoomIdLink = sMsgRoomIdLink;
		}catch(Exception e){
			_sMsgRoomIdLink = "";
		}
	}
	
	public String getSenderUid(){
		try{
			return _sSenderUid;
		}catch(Exception e){
			return "";
		}
	}
	public void setSenderUid(String sSenderUid){
		try{
			_sSenderUid = sSenderUid;
		}catch(Exception e){
			_sSenderUid = "";
		}
	}
	
	public String getSenderNameStore(){
		try{
			return _sSenderNameStore;
		}catch(Exception e){
			return "";
		}
	}
	public void setSenderNameStore(String sSenderNameStore){
		try{
			_sSenderNameStore = sSenderNameStore;
		}catch(Exception e){
			_sSenderNameStore = "";
		}
	}
	
	public String getReceiverUid(){
		try{
			return _sReceiverUid;
		}catch(Exception e){
			return "";
		}
	}
	public void setReceiverUid(String sReceiverUid){
		try{
			_sReceiverUid = sReceiverUid;
		}catch(Exception e){
			_sReceiverUid = "";
		}
	}
	
	public String getReceiverNameStore(){
		try{
			return _sReceiverNameStore;
		}catch(Exception e){
			return "";
		}
	}
	public void setReceiverNameStore(String sReceiverNameStore){
		try{
			_sReceiverNameStore = sReceiverNameStore;
		}catch(Exception e){
			_sReceiverNameStore = "";
		}
	}
	
	public String getMultimediaId(){
		try{
			return _sMultimediaId;
		}catch(Exception e){
			return "";
		}
	}
	public void setMultimediaId(String sMultimediaId){
		try{
			_sMultimediaId = sMultimediaId;
		}catch(Exception e){
			_sMultimediaId = "";
		}
	}
	
	public String getMessage(){
		try{
			return _sMessage;
		}catch(Exception e){
			return "";
		}
	}
	public void setMessage(String sMessage){
		try{
			_sMessage = sMessage;
		}catch(Exception e){
			_sMessage = "";
		}
	}
}
