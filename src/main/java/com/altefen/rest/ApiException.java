/*
 * Carries an optional array of Error objects with its message, and reports through isNetworkDown
 * whether the failure came from a RestException that was itself caused by an IOException.
 */
package com.altefen.rest;

import java.io.IOException;

public class ApiException extends Exception
{
    private static final long serialVersionUID = 719227397;

    private Error[] errors;
    
    
    public ApiException(String message, Throwable inner)
    {
        super(message, inner);
    }
    
    public ApiException(String message, Error[] errors)
    {
        super(message);
        this.errors = errors;
    }
    
    public Error[] getErrors()
    {
        return this.errors;
    }
    
    public boolean isNetworkDown()
    {
        // True only for a two-level chain such as ApiException caused by RestException caused by
        // IOException; an IOException as the direct cause gives false.
        return (this.getCause() != null && this.getCause() instanceof RestException && this.getCause().getCause() != null && this.getCause().getCause() instanceof IOException);
        
    }
}
