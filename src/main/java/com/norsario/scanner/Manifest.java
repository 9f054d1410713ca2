/*
 * Declares the flashlight permission name as a constant for code to reference.
 */
package com.norsario.scanner;

public final class Manifest {
	public static final class permission {
		public static final String FLASHLIGHT="android.permission.FLASHLIGHT";
	}
}
