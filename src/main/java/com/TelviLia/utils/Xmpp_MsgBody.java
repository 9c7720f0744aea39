/*
 * Holds one chat message's display data as a mutable record: text, type, direction, timestamp,
 * sender names, ids, media thumbnail and icon bitmaps, and group read counters. Callers either set
 * fields one at a time through the accessors or fill most of them at once with FillBody. The
 * fields are also public, so direct writes skip the setters. Every setter stores the value or
 * reference it is given, with no checks or copying.
 */
package com.TelviLia.utils;

import android.graphics.Bitmap;

public class Xmpp_MsgBody {

	/**
	 * id starts at -1 and stays there unless setId or a direct write changes it, because FillBody
	 * never sets it.
	 */
	public int id=-1;	
	public String sendername = null;
	public String inout = null;
	public String datetime = null;
	public String messagetext = null;
	public String messagetype = null;
	public String sendernamefromphonebook = null;
	public String updateindicator = null;
	public String msgid=null;
	public String msgrec = null;	
	public String groupowner= null;	
	public String thumbnailurl = null;	
	/**
	 * thumbnailjpg and usericon hold Bitmap references, so this object keeps those bitmaps
	 * reachable for as long as it is reachable itself.
	 */
	public Bitmap thumbnailjpg = null;	
	public String celldisplaytype = null;	
    /**
     * actualfilesize and geolocation are kept as plain strings and are not parsed here, so their
     * format is whatever the caller stores.
     */
    public String actualfilesize=null;
    public String geolocation=null;
    public String stickername;
    public Bitmap usericon=null;
    public String unreadmsgacc=null;
    public String isgroup=null;
    public String msgfrom=null;
    public String sendnumber=null;
    
    /**
     * Both counters default to 0 and change only through their setters or direct writes; FillBody
     * leaves them alone.
     */
    public int memberreadnum = 0;
    public int membernum = 0;


	/**
	 * FillBody copies its sixteen arguments into the matching fields through the setters and
	 * always returns 0. A null argument overwrites the stored value with null. It does not touch
	 * id, stickername, isgroup, msgfrom, sendnumber, memberreadnum or membernum, so values already
	 * set there survive a refill.
	 */
	public int FillBody (
        String sendername,
        String inout,
        String datetime,
        String messagetext,
        String messagetype,
        String sendernamefromphonebook,
        String updateindicator,
        String msgid,
        
        String msgrec,         
        String groupowner, 
        String thumbnailurl,
        Bitmap thumbnailjpg, 
        String celldisibutetype,
        String actualfilesize,
        String geolocation,
        Bitmap usericon)
        {
		
        this.setSendername(sendername);
        this.setInout(inout);
        this.setDatetime(datetime);
        this.setMessagetext(messagetext);
        this.setMessagetype(messagetype);
        this.setSendernamefromphonebook(sendernamefromphonebook);
        this.setUpdateindicator(updateindicator);
        this.setMsgid(msgid);
        this.setMsgrec(msgrec);
        this.setGroupowner(groupowner);
        this.setThumbnailurl(thumbnailurl);
        this.setThumbnailjpg(thumbnailjpg);
        // The argument named celldisibutetype is the one stored as celldisplaytype.
        this.setCelldisplaytype(celldisibutetype);
        this.setActualfilesize(actualfilesize);
        this.setGeolocation(geolocation);
        this.setUsericon(usericon);
        // No unreadmsgacc argument exists, so this passes the field's current value back to its
        // own setter, and unreadmsgacc keeps whatever it already held.
        this.setUnreadmsgacc(unreadmsgacc);
		return 0;
	}
	
	/**
	 * The sticker and member-count accessors use the setstickername, Getstickername,
	 * GetMemberreadnum, setmembernum and Getmembernum spellings rather than the usual getX and
	 * setX pattern, so callers must use those exact names.
	 */
	public void setstickername(String stickername)
	{
		this.stickername=stickername;
	}
	public String Getstickername()
	{
		return this.stickername;
	}
	
	public void setMemberreadnum(int memberreadnum) {
		this.memberreadnum = memberreadnum;
	}

	public int GetMemberreadnum() {
		return this.memberreadnum ;
	}
	
	public void setmembernum(int membernum) {
			this.membernum = membernum;
	}
	public int Getmembernum() {
			return this.membernum ;
	}
	public void setSendnumber(String sendnumber){
		this.sendnumber=sendnumber;
	}
	public String getSendnumber()
	{
		return this.sendnumber;
	}
	
	public void setIsgroup(String isgroup)
	{
		this.isgroup=isgroup;
	}
	public void setMsgfrom(String msgfrom)
	{
		this.msgfrom=msgfrom;
	}
	public String getIsgroup()
	{
		return isgroup;
	}
	public String getMsgfrom()
	{
		return msgfrom;
	}
	
	public String getUnreadmsgacc() {
		return unreadmsgacc;
	}
	
	public void setUnreadmsgacc(String unreadmsgacc) {
		this.unreadmsgacc = unreadmsgacc;
	}
	
	public String getSendername() {
		return sendername;
	}

	public void setSendername(String sender) {
		this.sendername = sender;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDatetime() {
		return datetime;
	}
	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}
	public String getInout() {
		return inout;
	}
	public void setInout(String inout) {
		this.inout = inout;
	}
	public String getMessagetext() {
		return messagetext;
	}
	public void setMessagetext(String messagetext) {
		this.messagetext = messagetext;
	}
	public String getMessagetype() {
		return messagetype;
	}
	public void setMessagetype(String messagetype) {
		this.messagetype = messagetype;
	}
	public String getUpdateindicator() {
		return updateindicator;
	}
	public void setUpdateindicator(String updateindicator) {
		this.updateindicator = updateindicator;
	}
	public String getSendernamefromphonebook() {
		return sendernamefromphonebook;
	}
	public void setSendernamefromphonebook(String sendernamefromphonebook) {
		this.sendernamefromphonebook = sendernamefromphonebook;
	}
	public String getMsgid() {
		return msgid;
	}
	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}
	public String getGroupowner() {
		return groupowner;
	}
	public void setGroupowner(String grp_owner) {
		this.groupowner = grp_owner;
	}
	

	public String getCelldisplaytype() {
		return celldisplaytype;
	}

	public void setCelldisplaytype(String celldisplaytype) {
		this.celldisplaytype = celldisplaytype;
	}

	public String getGeolocation() {
		return geolocation;
	}

	public void setGeolocation(String geolocation) {
		this.geolocation = geolocation;
	}

	public Bitmap getThumbnailjpg() {
		return thumbnailjpg;
	}

	public void setThumbnailjpg(Bitmap thumbnailjpg) {
		this.thumbnailjpg = thumbnailjpg;
	}

	public String getThumbnailurl() {
		return thumbnailurl;
	}

	public void setThumbnailurl(String thumbnailurl) {
		this.thumbnailurl = thumbnailurl;
	}

	public String getMsgrec() {
		return msgrec;
	}

	public void setMsgrec(String msgrec) {
		this.msgrec = msgrec;
	}

	public String getActualfilesize() {
		return actualfilesize;
	}

 
	public void setActualfilesize(String actualfilesize) {
		this.actualfilesize = actualfilesize;
	}

	/**
	 * @return the usericon
	 */
	public Bitmap getUsericon() {
		return usericon;
	}

	/**
	 * @param usericon the usericon to set
	 */
	public void setUsericon(Bitmap usericon) {
		this.usericon = usericon;
	}
    
	
}
