/*
 * Bundles a contact's name, phone number, contact id, photo id and photo stream. All five values
 * are set once in the constructor and read back through getters. The boxed ids and the stream may
 * be null.
 */
package com.TelviLia.utils;

import java.io.InputStream;

public class userInfo {
	  public String username=null;
	  public String phonenumber=null;
	  /**
	   * A boxed Long lets an absent id stay null instead of holding a number.
	   */
	  public Long contactid=null;
	  public Long photoid=null;
	  public InputStream photoinput=null;
	  public userInfo(String name,String number,Long contactidx,Long photo,InputStream photoinput){
		  this.username=name;
		  this.phonenumber=number;
		  this.contactid=contactidx;
		  this.photoid=photo;
		  this.photoinput=photoinput;
	  }
	  
	  public String  GetuserName(){
		  return username;
	  }
	  public String  Getusernumber(){
		  return  phonenumber;
	  }
	  public Long    Getusercontactid(){
		  return  contactid;
	  }
	  public InputStream  Getuserphotoinput(){
		  return  photoinput;
	  }
	  public Long  Getuserphotoid(){
		  return  photoid;
	  }
}
