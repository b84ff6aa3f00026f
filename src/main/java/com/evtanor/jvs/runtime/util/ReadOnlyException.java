/*
 * Unchecked exception signalling a rejected change to read-only data, with its message optionally
 * taken from the offending object.
 */
package com.evtanor.jvs.runtime.util;

public class ReadOnlyException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public ReadOnlyException()
    {
    }

    public ReadOnlyException(final Object object)
    {
        // The message is the object's toString result, so a null object throws
        // NullPointerException here instead.
        super(object.toString());
    }

    public ReadOnlyException(final String message)
    {
        super(message);
    }
}
