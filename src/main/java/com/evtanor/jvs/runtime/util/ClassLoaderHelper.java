package com.evtanor.jvs.runtime.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;

/**
 * Provides a bit more lenient classloading
 *
 */
public final class ClassLoaderHelper
{
    private static final int BUFFER_SIZE = 1024;

    private ClassLoaderHelper()
    {
    }

    /**
     * Tries to load the specified class.
     *
     * <p>The classloader looks like this, in strictly precedening order:
     * <ol>
     * <li>{@link java.lang.Thread#getContextClassLoader()}
     * <li>{@link Class#forName(String)}
     *
     * </ol>
     *
     * @param className class name
     *
     * @return the loaded class that corresponds to the given name
     * @throws ClassNotFoundException if the specified class is not found
     */
    public static Class<?> classForName(String className) throws ClassNotFoundException
    {
        // The context loader is tried first so classes visible only to the calling thread resolve.
        // A null context loader makes Class.forName use the bootstrap loader, and the fallback
        // then applies.
        try
        {
            return Class.forName(className, true, getThreadContextClassLoader());
        }
        catch (ClassNotFoundException cnfe)
        {
            // Any ClassNotFoundException thrown here propagates to the caller.
            return Class.forName(className, true, getClassLoader());
        }
    }

    /**
     * Returns the named resource as an InputStream, if found. Returns null if the file is not found.
     *
     * <p>Uses the same class loader rules as {@link #classForName(String)}
     *
     * @param name resource name
     * @return the named resource as an InputStream, if found
     */
    public static InputStream getResourceAsStream(String name)
    {
        // A resource found by the context loader wins, even if this class's loader also has one.
        ClassLoader contextLoader = getThreadContextClassLoader();
        InputStream resource = contextLoader == null ? null : contextLoader.getResourceAsStream(name);
        if (resource == null)
        {
            return getClassLoader().getResourceAsStream(name);
        }
        else
        {
            return resource;
        }
    }

    /**
     * Returns the contents of the named resource as a String, if the file is found.
     *
     * <p>Uses the same class loader rules as {@link #classForName(String)}
     *
     * @param name resource name
     * @return a String representation of the named resource
     * @throws IOException if the resource cannot be loaded
     */
    public static String getResourceAsString(String name) throws IOException
    {
        InputStream stream = getResourceAsStream(name);
        if (stream == null)
        {
            throw new IOException("Resource not found: " + name);
        }
        // The text is decoded with the platform default charset.
        try (Reader reader = new InputStreamReader(stream))
        {
            StringWriter sw = new StringWriter();
            char[] buffer = new char[BUFFER_SIZE];
            int n;
            // read returns -1 only at end of stream, so copy exactly n chars each pass.
            while ((n = reader.read(buffer)) != -1)
            {
                sw.write(buffer, 0, n);
            }
            return sw.toString();
        }
    }

    public static URL getResource(String name)
    {
        ClassLoader contextLoader = getThreadContextClassLoader();
        URL resource = contextLoader == null ? null : contextLoader.getResource(name);

        if (resource == null)
        {
            return getClassLoader().getResource(name);
        }
        else
        {
            return resource;
        }
    }

    public static Enumeration<URL> getResources(String name) throws IOException
    {
        // The two loaders' results are never merged. This class's loader is asked only when the
        // context loader finds nothing.
        ClassLoader contextLoader = getThreadContextClassLoader();
        Enumeration<URL> resources = contextLoader == null ? Collections.<URL>emptyEnumeration()
                : contextLoader.getResources(name);

        if (!resources.hasMoreElements())
        {
            return getClassLoader().getResources(name);
        }

        return resources;
    }

    public static ClassLoader getThreadContextClassLoader()
    {
        return Thread.currentThread().getContextClassLoader();
    }

    public static ClassLoader getClassLoader()
    {
        return ClassLoaderHelper.class.getClassLoader();
    }
}
