/*
 * Holds three fixed integer arrays of attribute identifiers. The arrays are public and mutable, so
 * every user shares and can change the same instances.
 */
package app.ui.attrs;

public final class StyleableIds {
    public static final int[] flowLayoutAttrs = {2130969047, 2130969131, 2130969330};
    public static final int[] buttonAttrs = {2130968997, 2130969294, 2130969295};
    public static final int[] themeAttrs = {16842994, 16843062, 2130968614, 2130969189, 2130969305, 2130969325, 2130969503};
}
