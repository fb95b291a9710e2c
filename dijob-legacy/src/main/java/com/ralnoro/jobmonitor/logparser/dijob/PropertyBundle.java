package com.ralnoro.jobmonitor.logparser.dijob;

import java.io.IOException;
import java.io.InputStream;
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
        try (InputStream in = PropertyBundle.class.getResourceAsStream("/PropertyBundle.properties"))
        {
            if (in != null)
            {
                bundle = new PropertyResourceBundle(in);
            }
            return bundle;
        } catch (IOException e)
        {
        }
        // A file that is missing or cannot be read leaves bundle null, so every later call tries
        // to load it again.
        return null;
    }
}
