/*
 * Holds seven public static final int arrays of fixed values, with one to twelve entries each. The
 * class has no methods and exposes the arrays only as fields.
 */
package com.zenrivel.mobile;

public final class StyleableIds {

    public static final int[] attrsFirst = new int[]{2130968705};
    public static final int[] attrsSecond = new int[]{2130968878, 2130968981, 2130969114, 2130969316, 2130969439, 2130969440, 2130969492};
    public static final int[] attrsThird = new int[]{2130968895};
    public static final int[] attrsFourth = new int[]{2130968833};
    /**
     * This is the largest array, holding twelve consecutive values.
     */
    public static final int[] attrsFifth = new int[]{
            2130969220, 2130969221, 2130969222, 2130969223, 2130969224, 2130969225,
            2130969226, 2130969227, 2130969228, 2130969229, 2130969230, 2130969231
    };
    public static final int[] attrsSixth = new int[]{2130969029};
    public static final int[] attrsSeventh = new int[]{2130969470, 2130969471, 2130969472};

}
