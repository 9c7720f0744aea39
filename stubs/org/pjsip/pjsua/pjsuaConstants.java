/* Stand-in for the constants of the native pjsua library (see pjsua.java). */
package org.pjsip.pjsua;

public interface pjsuaConstants {
	int PJ_SUCCESS = 0;
	int PJ_TRUE = 1;
	int PJ_FALSE = 0;
}
