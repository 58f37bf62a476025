/*
 * Wraps a transport failure as its cause, or records the HTTP status of a rejected response;
 * statusCode stays 0 when the cause constructor is used.
 */
package com.altefen.rest;

public class RestException extends Exception
{
    private static final long serialVersionUID = 27;
    private int statusCode;
    
    public RestException(String message, Throwable inner)
    {
      super(message, inner);
    }
    
    public RestException(String message, int statusCode)
    {
      super(message);
      this.statusCode = statusCode;
    }
    
    public int getStatusCode()
    {
      return this.statusCode;
    }
}
