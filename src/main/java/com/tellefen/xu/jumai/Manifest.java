/*
 * Holds permission name strings as public constants in a nested permission class, so other code
 * can refer to each one by field name.
 */
package com.tellefen.xu.jumai;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.hyphenate.chatuidemo.permission.C2D_MESSAGE";
		public static final String JPUSH_MESSAGE = "com.tellefen.xu.jumai.permission.JPUSH_MESSAGE";
		public static final String MIPUSH_RECEIVE = "com.hyphenate.chatuidemo.permission.MIPUSH_RECEIVE";
	}
}
