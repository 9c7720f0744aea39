/*
 * Plain data holder for one contact's name, phone number, id, photo bitmap and photo stream. The
 * constructor fills it and the getters read it back. All fields are also public, so callers can
 * change them directly.
 */
package com.TelviLia.utils;

import android.graphics.Bitmap;

import java.io.InputStream;

public class ContactsInfo
{
	public String username = null;
	public String phonenumber = null;
	public Long contactid = null;
	public Bitmap photo = null;
	/**
	 * Only the stream reference is stored; nothing in this class reads or closes it.
	 */
	public InputStream photoinput = null;
 
	public ContactsInfo(String name,String number,Long id,Bitmap bm,InputStream input)
	{
		setUsername(name);
		phonenumber = number;
		contactid   = id;
		photo = bm;
		setPhotoinput(input);
	}
	
	public void Setphonenumber(String number)
	{
		phonenumber = number;
	}
	
	public String Getphonenumber()
	{
		return phonenumber;
	}
	
	public Long Getcontactid()
	{
		return contactid;
	}
	
	public Bitmap Getphoto()
	{
		return photo;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public InputStream getPhotoinput() {
		return photoinput;
	}

	public void setPhotoinput(InputStream photoinput) {
		this.photoinput = photoinput;
	}
}
