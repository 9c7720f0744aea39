/*
 * Declares only a single public string constant, LOG_TAG.
 */
package com.TelviLia.utils;

public class ContactStruct {
	public static final String LOG_TAG = "ContactStruct";
}
