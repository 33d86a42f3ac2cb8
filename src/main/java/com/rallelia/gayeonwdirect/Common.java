/*
 * Constants shared by the app, plus a mutable static link slot.
 */
package com.rallelia.gayeonwdirect;

public class Common {

	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	public static final String TAG = "gayeonwdirect";

	public static String EventLinkUrl = "";
}
