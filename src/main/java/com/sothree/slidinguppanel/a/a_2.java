/*
 * Holds compile-time int constants in two nested classes: a_3 with two single values, and b_2 with
 * twelve scalars plus two int arrays of five and twelve entries.
 */
package com.sothree.slidinguppanel.a;

public final class a_2 {
    public static final class a_3 {
    	public static final int a = 0x7f02004b;
    	public static final int b = 0x7f020091;
    }
    
    public static final class b_2 {

    	/**
    	 * The twelve scalars take each value from 0 to 11 exactly once, so each one is a valid
    	 * position in the twelve-entry array b.
    	 */
    	public static final int c = 9;
    	public static final int d = 8;
    	public static final int e = 5;
    	public static final int f = 3;
    	public static final int g = 4;
    	public static final int h = 10;
    	public static final int i = 7;
    	public static final int j = 0;
    	public static final int k = 2;
    	public static final int l = 11;
    	public static final int m = 6;
    	public static final int n = 1;

        /**
         * Only five entries, so only the values 0 to 4 are valid positions in this array.
         */
        public static final int[] a = {
        	0x010100c4,
        	0x7f010105,
        	0x7f010106,
        	0x7f010107,
        	0x7f010108
        };

        public static final int[] b = {
        	0x7f01011b,
        	0x7f01011c,
        	0x7f01011d,
        	0x7f01011e,
        	0x7f01011f,
        	0x7f010120,
        	0x7f010121,
        	0x7f010122,
        	0x7f010123,
        	0x7f010124,
        	0x7f010125,
        	0x7f010126
        };
    }
}
