/*
 * Sends a GET that can carry a request body, unlike the stock HttpGet, by using an
 * entity-enclosing base and reporting GET as its method.
 */
package com.altefen.rest;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

public class HttpGetWithEntity extends HttpEntityEnclosingRequestBase
{
	public HttpGetWithEntity()
	{
		super();
	}

	public HttpGetWithEntity(final URI uri)
	{
		super();
		setURI(uri);
	}

	/**
	 * @throws IllegalArgumentException if the uri is invalid.
	 */
	public HttpGetWithEntity(final String uri)
	{
		super();
		setURI(URI.create(uri));
	}

	@Override
	public String getMethod()
	{
		return "GET";
	}
}
