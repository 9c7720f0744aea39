/*
 * Declares an empty public class in this package with no members.
 */
package com.TelviLia.ui;

public class chat_maplocation {
}
