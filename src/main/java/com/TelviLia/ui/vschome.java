package com.TelviLia.ui;

import android.widget.TextView;

/**
 * What is left of the old home screen: the flags and the balance view other classes set.
 */
public class vschome {
	public static int havestart = 0;
	public static TextView getuserBal = null;
}
