package com.TelviLia.ui;

/**
 * The call screen that ForegroundService's incoming-call notification opens (receivecall "1"
 * answer, "2" reject, none for the full-screen intent). It is incall_main_wait's screen.
 */
public class InCallActivity2 extends incall_main_wait {

	/** 3 while a call screen is up; SipHome then does not ask for the call screen again. */
	public static int isactive = 0;
}
