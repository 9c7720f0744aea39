/* Stand-in for the native pjsua library's callback object (see pjsua.java): the stack calls it back. */
package org.pjsip.pjsua;

public class MyPjsuaAppCallback {
}
