/*
 * Supplies the app's typefaces from asset files and applies them to text views. Each typeface is
 * created from its asset on first request and cached in a static field for the rest of the
 * process, so later calls reuse it. getFont turns a style code into one of these getters, and the
 * bind overloads apply the result to any number of views.
 */
package com.quaravia.partner.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class FontUtil {

    private static Typeface regular;
    private static Typeface bold;
    private static Typeface medium;
    private static Typeface light;
    private static Typeface bradhitc;
    private static Typeface ultraLight;
    private static Typeface semiBold;
    private static Typeface montserratRegular;

    /**
     * Style codes for bind. The numbers are not in getter order (BRADHITC is 4 and ULTRA_LIGHT is
     * 5), and any code missing from getFont's switch, REGULAR included, gets the regular face.
     */
    public static final int REGULAR = 0;
    public static final int BOLD = 1;
    public static final int MEDIUM = 2;
    public static final int LIGHT = 3;
    public static final int ULTRA_LIGHT = 5;
    public static final int BRADHITC = 4;
    public static final int SEMI_BOLD = 6;
    public static final int MONT_REGULAR = 7;


    private static Typeface getFont(Context context, int font) {
        switch (font) {

            case ULTRA_LIGHT: return getUltraLight(context);
            case LIGHT: return getLight(context);
            case MEDIUM: return getMedium(context);
            case BOLD: return getBold(context);
            case BRADHITC: return getBradhitc(context);
            case SEMI_BOLD: return getSemiBold(context);
            case MONT_REGULAR: return getMontRegular(context);

        }
        // REGULAR and any unknown code, such as 9, land here.
        return getRegular(context);
    }

    /**
     * Looks up the typeface once and sets it on each view. With no views passed, the font is still
     * loaded and cached.
     */
    public static void bind(Context context, int style, TextView... view) {
        Typeface typeface = getFont(context, style);
        for (TextView textView : view) {
            textView.setTypeface(typeface);
        }
    }

    /**
     * EditText and Button are TextView subclasses. These overloads do the same work and are chosen
     * for arguments of those exact types.
     */
    public static void bind(Context context, int style, EditText... view) {
        Typeface typeface = getFont(context, style);
        for (EditText textView : view) {
            textView.setTypeface(typeface);
        }
    }

    public static void bind(Context context, int style, Button... view) {
        Typeface typeface = getFont(context, style);
        for (Button textView : view) {
            textView.setTypeface(typeface);
        }
    }

    public static Typeface getRegular(Context context) {
        if (regular == null) {
            // Loads from the asset root, not the fonts/ folder the others use. createFromAsset
            // throws if the file is missing.
            regular = Typeface.createFromAsset(context.getAssets(), "Montserrat-Regular.ttf");
        }
        return regular;
    }

    public static Typeface getBold(Context context) {
        if (bold == null) {
            bold = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-Bold.otf");
        }
        return bold;
    }

    public static Typeface getLight(Context context) {
        if (light == null) {
            light = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-Light.otf");
        }
        return light;
    }

     public static Typeface getMedium(Context context) {
        if (medium == null) {
            medium = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-Medium.otf");
        }
        return medium;
    }

    public static Typeface getBradhitc(Context context) {
        if (bradhitc == null) {
            bradhitc = Typeface.createFromAsset(context.getAssets(), "fonts/BRADHITC.ttf");
        }
        return bradhitc;
    }
    /**
     * Private, so it is reached only through getFont or bind with ULTRA_LIGHT, as getSemiBold is
     * with SEMI_BOLD.
     */
    private static Typeface getUltraLight(Context context) {
        if (ultraLight == null) {
            ultraLight = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-UltraLight.otf");
        }
        return ultraLight;
    }

    private static Typeface getSemiBold(Context context) {
        if (semiBold == null) {
            semiBold = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-SemiBold.otf");
        }
        return semiBold;
    }

    public static Typeface getMontRegular(Context context) {
        if (montserratRegular == null) {
            // Same asset as getRegular but cached in its own field, so the two return separate
            // Typeface objects.
            montserratRegular = Typeface.createFromAsset(context.getAssets(), "Montserrat-Regular.ttf");
        }
        return montserratRegular;
    }

}
