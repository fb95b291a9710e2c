package com.ralnoro.jobmonitor.logparser.dijob;

import java.io.IOException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Holds one shared properties bundle for the whole program; callers must handle a null return when
 * reading fails.
 */
public final class PropertyBundle
{

    /**
     * The resource bundle containing the properties;
     */
    private static ResourceBundle bundle;

    private PropertyBundle()
    {
        /**
         * Private constructor, no objects of this class. All the methods are
         * static.
         */
    }

    /**
     * Returns the property bundle, loading it on first use
     *
     * @return the resource bundle, or null if it could not be read
     */
    public static ResourceBundle getBundle()
    {
        /**
         * avoid reloading
         */
        if (bundle != null)
        {
            return bundle;
        }

        /**
         * configuration is read from the classpath root
         */
        try
        {
            bundle = new PropertyResourceBundle(PropertyBundle.class.getResourceAsStream("/PropertyBundle.properties"));
            return bundle;
        } catch (IOException e)
        {
        }
        // The failure leaves bundle null, so every later call tries to load the file again.
        return null;
    }
}
