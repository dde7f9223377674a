/*
 * Static helpers that resolve SDK resources by name at runtime through ResourceLookup, using the
 * application context from the BQMM singleton, and return a caller-given default when the lookup
 * throws. When the current language is English, strings are looked up with an "_en" suffix. Colour
 * defaults can come from DefaultResValues constants found by reflection. applyStyleable resolves a
 * styleable and its attribute indexes by name, then hands the obtained TypedArray to a callback
 * before recycling it. Every method reads BQMM's application context, so it must be available when
 * any of them is called.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.KJLoger;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.DefaultResValues;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.ResourceLookup;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.LanguageConfig;

import java.lang.reflect.Field;
import java.util.Locale;

public class ResourceUtils {

    /**
     * styleableIds holds the attribute indexes in the order the property names were passed. The
     * TypedArray is recycled as soon as onObtained returns, so it must not be kept.
     */
    public interface StyleableCallback {
        void onObtained(TypedArray properties, int[] styleableIds);
    }

    public static String getString(String resourceName, String defaultValueFormat, Object... formatArgs) {
        String value;
        Context context = BQMM.getInstance().getApplicationContext();
        Resources resources = context.getResources();
        try {
            int stringResourceId;
            // Only the English setting switches to the suffixed name. Example: "title" becomes
            // "title_en", and every other language uses "title".
            if("English".equals(LanguageConfig.getCurrentLanguage())) {
                stringResourceId = ResourceLookup.getResourceId(context, "string", resourceName + "_en");
            }
            else {
                stringResourceId = ResourceLookup.getResourceId(context, "string", resourceName);
            }
            value = resources.getString(stringResourceId, formatArgs);
        } catch (ClassNotFoundException | Resources.NotFoundException ignored) {
            // The fallback formats defaultValueFormat with the same arguments, using the locale of
            // the current configuration.
            KJLoger.debug("String \"" + resourceName + "\" was not found among resources. Using default value.");
            Configuration config = resources.getConfiguration();
            value = String.format(config.locale, defaultValueFormat, formatArgs);
        }
        return value;
    }

    /**
     * Builds the constant name from the resource name, so "background" reads
     * DEFAULT_COLOR_BACKGROUND, and a colour resource of the same name then overrides it. A
     * missing constant returns 0, which is fully transparent, and skips the resource lookup. An
     * inaccessible constant returns opaque black.
     */
    public static int getDefaultColor(String resourceName)
    {
        int value = 0;
        try
        {
            Field field = DefaultResValues.class.getDeclaredField("DEFAULT_COLOR_" + resourceName.toUpperCase(Locale.ROOT));
            value = field.getInt(null);

            value = getColor(resourceName, value);
        }
        catch (NoSuchFieldException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
            value = 0xFF000000;
        }

        return value;
    }

    public static int getColor(String resourceName, int defaultValue) {
        int value;
        Context context = BQMM.getInstance().getApplicationContext();
        Resources resources = context.getResources();
        try {
            int id = ResourceLookup.getResourceId(context, "color", resourceName);
            // The colour is read without a theme, through Resources.getColor(int).
            value = resources.getColor(id);
        } catch (ClassNotFoundException | Resources.NotFoundException ignored) {
            KJLoger.debug("Color \"" + resourceName + "\" was not found among resources. Using default value.");
            value = defaultValue;
        }
        return value;
    }

    public static int getDimension(String resourceName, int defaultValue) {
        int value;
        Context context = BQMM.getInstance().getApplicationContext();
        Resources resources = context.getResources();
        try {
            int id = ResourceLookup.getResourceId(context, "dimen", resourceName);
            // getDimensionPixelSize rounds the dimension to whole pixels, while the default is
            // returned unchanged as pixels.
            value = resources.getDimensionPixelSize(id);
        } catch (ClassNotFoundException | Resources.NotFoundException ignored) {
            KJLoger.debug("Dimension \"" + resourceName + "\" was not found among resources. Using default value.");
            value = defaultValue;
        }
        return value;
    }

    public static Drawable getDrawable(String resourceName, Drawable defaultDrawable) {
        Drawable value;
        Context context = BQMM.getInstance().getApplicationContext();
        try {
            int id = ResourceLookup.getResourceId(context, "drawable", resourceName);
            value = ContextCompat.getDrawable(context, id);
        } catch (ClassNotFoundException | Resources.NotFoundException e) {
            // Unlike the other getters, this one prints the stack trace rather than logging a
            // debug line.
            value = defaultDrawable;
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Returns 0 as the failure marker when the lookup throws ClassNotFoundException.
     */
    public static int getResourceId(String type, String resourceName) {
        int id = 0;
        try {
            Context context = BQMM.getInstance().getApplicationContext();
            id = ResourceLookup.getResourceId(context, type, resourceName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return id;
    }

    public static void applyStyleable(AttributeSet attrs, String name, StyleableCallback callback, String... properties) {
        Context context = BQMM.getInstance().getApplicationContext();
        TypedArray array = null;
        try {
            int[] propertiesIds = new int[properties.length];

            for(int i = 0; i < properties.length; i++) {
                // Each entry is the index of one attribute within the styleable. Example: name
                // "GifMoviewView" and property "gif" look up "GifMoviewView_gif".
                propertiesIds[i] = ResourceLookup.getResourceId(context, "styleable", name + "_" + properties[i]);
            }

            int[] styleableIds = ResourceLookup.getResourceIds(context, "styleable", name);

             // When attrs is null, as from GifMovieView's one-argument constructor, the array
             // holds no XML values, so the callback reads its own defaults.
             array = context.obtainStyledAttributes(attrs, styleableIds);
            if(array != null) {
                callback.onObtained(array, propertiesIds);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            // Recycling in finally returns the TypedArray even when the callback throws.
            if(array != null) {
                array.recycle();
            }
        }
    }
}
