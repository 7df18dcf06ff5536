/*
 * Six int constant codes, 0 through 5, available to any class that implements or references this
 * interface.
 */
package se.zalredex.assist.position;

public interface CorrectionType {
	public static final int CT_UNKNOWN = 0;
	public static final int CT_NONE    = 1;
	public static final int CT_RTK     = 2;
	public static final int CT_NTRIP   = 3;
	public static final int CT_LBAND   = 4;
	public static final int CT_SBAS    = 5;
}
