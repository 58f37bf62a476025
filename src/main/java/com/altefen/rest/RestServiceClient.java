/*
 * Sends JSON REST calls through Apache HttpClient and hands back the raw response body as a
 * stream. Each public request method builds a GET, POST or PUT with fixed headers, optionally
 * attaches a UTF-8 body, runs it on a client newly built by createHttpClient, and passes the
 * response to getBinaryContent, which admits only 200 and 400. Most methods rethrow any failure as
 * RestException, after ParseExceptionMessage has turned connection failures into a fixed notice.
 * The returned stream is not read here; the caller consumes it.
 */
package com.altefen.rest;

import android.util.Log;

import java.io.InputStream;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class RestServiceClient
{
    private static final int BUFFER_SIZE = 1024;
    /**
     * These three fields are written only by postBinaryToken2, and each call overwrites them, so
     * they hold the latest request, client and response.
     */
    private HttpClient httpClient = null;
    private HttpResponse response = null;
    private HttpPost request = null;

    
    private String userAgent;
    
    public RestServiceClient(String UserAgent)
    {
        this.userAgent = UserAgent;
    }
    
  /**
   * Sends a PUT with a JSON content type and an Authorization header; the body is attached only
   * when it is non-null and non-empty, so an empty string sends a PUT with no entity.
   */
  public InputStream putBinaryJson(String url, String body, String authorization) throws RestException
    {
      try
      {
          HttpClient httpclient = createHttpClient();
          
          HttpPut loginRequest = new HttpPut(url);
          
          loginRequest.setHeader("Accept", "*/*");
          loginRequest.setHeader("Content-type","application/json");
          loginRequest.setHeader("Authorization", authorization);

          if (body != null && !body.equals(""))
          {
              // The explicit UTF-8 charset applies to this body and overrides the ISO-8859-1
              // default content charset that createHttpClient sets.
              StringEntity input = new StringEntity(body,HTTP.UTF_8);
              loginRequest.setEntity(input);
          }
          
          HttpResponse response = httpclient.execute(loginRequest);

          return this.getBinaryContent(response);
      }
      catch(Exception e)
      {
        throw new RestException(ParseExceptionMessage(e.getMessage()), e);
      }
    }
  
  /**
   * Works like the three-argument postBinaryToken, but adds a timestamp header and an
   * X-Suppress-HttpError header with the value true, and keeps the request, client and response in
   * fields instead of locals.
   */
  public InputStream postBinaryToken2(String url, String body, String authorization, String timestamp) throws RestException
  {
    try
    {
    	request = new HttpPost(url);
        
        request.setHeader("Accept", "*/*");
        request.setHeader("Content-Type", "application/json");
        request.setHeader("Authorization", authorization);
        request.setHeader("timestamp",timestamp);
        request.setHeader("X-Suppress-HttpError", "true");
        
        if (body != null && !body.equals(""))
        {
          StringEntity input = new StringEntity(body,HTTP.UTF_8);
          request.setEntity(input);
        }

        // Logs the request line at debug level before it is sent.
        Log.d("request",request.toString());
        httpClient = RestServiceClient.createHttpClient();
        
        response = httpClient.execute(request);
        
        Log.e("", "");
        
        return this.getBinaryContent(response);
    }
    catch(Exception e)
    {
      throw new RestException(ParseExceptionMessage(e.getMessage()), e);
    }
  }
    
  /**
   * Sends a POST with a JSON content type and an Authorization header; LoggerService calls it with
   * the composed log text as the body and the "Altefen:"-prefixed session ID as the authorization.
   */
  public InputStream postBinaryToken(String url, String body, String authorization) throws RestException
  {
    try
    {
      HttpPost loginRequest = new HttpPost(url);
      
      loginRequest.setHeader("Accept", "*/*");
      loginRequest.setHeader("Content-type","application/json");
      loginRequest.setHeader("Authorization", authorization);

      if (body != null && !body.equals(""))
      {
        StringEntity input = new StringEntity(body,HTTP.UTF_8);
        loginRequest.setEntity(input);
      }

      HttpClient httpclient = createHttpClient();

      HttpResponse response = null;

      response = httpclient.execute(loginRequest);

      return this.getBinaryContent(response);
    }
    catch(Exception e)
    {
      throw new RestException(ParseExceptionMessage(e.getMessage()), e);
    }
  }
    
    /**
     * Same request shape as the three-argument postBinaryToken, but it sends no Authorization
     * header.
     */
    public InputStream postBinary2(String url, String body) throws RestException
    {
        try
        {
            HttpPost loginRequest = new HttpPost(url);
            
            loginRequest.setHeader("Accept", "*/*");
            loginRequest.setHeader("Content-type","application/json");

            if (body != null && !body.equals(""))
            {
                StringEntity input = new StringEntity(body,HTTP.UTF_8);
                loginRequest.setEntity(input);
            }
            
            HttpClient httpclient = createHttpClient();
            
            HttpResponse response = null;
            
            response = httpclient.execute(loginRequest);
            
            return this.getBinaryContent(response);
        }
        catch(Exception e)
        {
            throw new RestException(ParseExceptionMessage(e.getMessage()), e);
        }
    }
    
 /**
  * Sends a GET that accepts application/json; addHeader appends Content-Type instead of replacing
  * an existing one.
  */
 public InputStream getCommonBodyParam(String url, String authCode,String jsonBody) throws RestException
	  {
	    try 
	    {
	      HttpClient cl = createHttpClient();
	      HttpGet loginRequest = new HttpGet(url);

          loginRequest.setHeader("Authorization", authCode);
          loginRequest.setHeader("Accept","application/json");
          loginRequest.addHeader("Content-Type", "application/json");
          
	      HttpResponse response = null;

	      //get the response from the server
	      response = cl.execute(loginRequest);

	      return this.getBinaryContent(response);    
	    }
	    catch (SSLHandshakeException e) 
	    {
	      throw new RestException(ParseExceptionMessage(e.getMessage()), e);
	    }
	    catch(Exception e) 
	    {
	      throw new RestException(ParseExceptionMessage(e.getMessage()), e);
	    }
	  }
 
    public InputStream getCommon(String url, String authCode) throws RestException
    {
        try
        {
            HttpGet loginRequest = new HttpGet(url);
            
            loginRequest.setHeader("Accept", "*/*");
            loginRequest.setHeader("Content-type","application/json");
            loginRequest.setHeader("Authorization", authCode);

            HttpClient httpclient = createHttpClient();
            
            HttpResponse response = null;
            
            response = httpclient.execute(loginRequest);
            
            return this.getBinaryContent(response);
        }
        catch(Exception e) 
        {
            throw new RestException(ParseExceptionMessage(e.getMessage()), e);
        }
    }
    
    
    /**
     * Differs from getCommon only in error handling: an HttpHostConnectException becomes
     * RestException("Unable to connect."). Any other failure, including the RestException that
     * getBinaryContent throws for a bad status, is rewrapped as a plain Exception, so callers must
     * catch Exception.
     */
    public InputStream getCommonForBranchList(String url, String authCode) throws Exception 
    {
    	
        try
            
        {
        	HttpGet loginRequest = new HttpGet(url);
            
            loginRequest.setHeader("Accept", "*/*");
            loginRequest.setHeader("Content-type","application/json");
            loginRequest.setHeader("Authorization", authCode);
            
            HttpClient httpclient = createHttpClient();
            
            HttpResponse response = null;
            
            response = httpclient.execute(loginRequest);
            
            return this.getBinaryContent(response);
        }
        catch (HttpHostConnectException e) 
        {
        	Log.i("getCommon: " ,e.getMessage());
        	throw new RestException("Unable to connect.", e);
        	
		}
        
        catch(Exception e) 
        {
        	throw new Exception ((ParseExceptionMessage(e.getMessage())), e);
        }
    }
    
    /**
     * Same as getCommon, plus a timestamp header that carries timeStamp unchanged.
     */
    public InputStream getCommon2(String url, String authCode,String timeStamp) throws RestException
    {
        try
        {
            HttpGet loginRequest = new HttpGet(url);
            
            loginRequest.setHeader("Accept", "*/*");
            loginRequest.setHeader("Content-type","application/json");
            loginRequest.setHeader("Authorization", authCode);
            loginRequest.setHeader("timestamp", timeStamp);
            
            HttpClient httpclient = createHttpClient();
            
            HttpResponse response = null;
            
            response = httpclient.execute(loginRequest);
            
            return this.getBinaryContent(response);
        }
        catch(Exception e) 
        {
            throw new RestException(ParseExceptionMessage(e.getMessage()), e);
        }
    }
      
    /**
     * Builds a new client with its own thread-safe connection manager on every call, so
     * connections are not shared between clients from separate calls. It uses HTTP 1.1 and Expect:
     * 100-continue, so a request with a body sends its headers and waits for the server's go-ahead
     * before sending the body.
     */
    public static HttpClient createHttpClient()
    {
      HttpParams params = new BasicHttpParams();
      HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
      HttpProtocolParams.setContentCharset(params, HTTP.ISO_8859_1);
      
      HttpProtocolParams.setUseExpectContinue(params, true);
      

      SchemeRegistry schemeRegistry = new SchemeRegistry();
      schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
      // The https scheme uses the library's default SSL socket factory on port 443.
      schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
      
      ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
      // Sets a process-wide system property on every call; it changes state for the whole process,
      // not just for this client.
      System.setProperty("http.keepAlive", "false");
      
      return new DefaultHttpClient(cm,params);
    }
  
  /**
   * Overload with no body and no Accept header that POSTs only the token and a JSON content type;
   * it also prints the translated message to standard output before rethrowing.
   */
  public InputStream postBinaryToken(String url, String token) throws RestException
    {
      try
      {
        HttpPost httpost = new HttpPost(url);
 
        httpost.setHeader("Authorization", token);
        httpost.setHeader("Content-type","application/json");
        
        return this.getBinaryContent(createHttpClient().execute(httpost));
      }
      catch (Exception e)
      {
    	  System.out.println(ParseExceptionMessage(e.getMessage()));
    	  throw new RestException(ParseExceptionMessage(e.getMessage()), e);
      }
    }
  
  /**
   * Treats 200 and 400 alike, so a 400 body reaches the caller as a normal stream and the caller
   * must tell the two apart. Any other status, such as 401 or 500, throws a RestException that
   * carries the code, with the status line in its message.
   */
  protected InputStream getBinaryContent(HttpResponse response) throws RestException, Exception
  {
	StatusLine status = response.getStatusLine();
    if(status.getStatusCode() != HttpStatus.SC_OK && status.getStatusCode() != HttpStatus.SC_BAD_REQUEST)
    {
      throw new RestException("Error response from server: " + status.toString(), status.getStatusCode());
    }
    
    return response.getEntity().getContent();

  }
  
  /**
   * Maps any message containing "Connection to" or "Connection reset" to one fixed notice, so
   * "Connection reset by peer" becomes "Bank not reachable!!!"; null, empty and other messages
   * pass through unchanged.
   */
  private String ParseExceptionMessage(String message)
  {
      if((message != null) && !(message.isEmpty()) && (message.contains("Connection to") || message.contains("Connection reset")))
          return "Bank not reachable!!!";
      else
          return message;
  }
  
  /**
   * Sends a PUT with no body; unlike the other request methods it keeps the raw exception message
   * and skips ParseExceptionMessage.
   */
  public InputStream putBinary(String url, String token) throws RestException
  {
    try
    {
      HttpClient httpclient = createHttpClient();
      HttpPut loginRequest = new HttpPut(url);

      loginRequest.setHeader("Accept", "*/*");
      loginRequest.setHeader("Content-type", "application/json");
      loginRequest.setHeader("Authorization", token);

      HttpResponse response = httpclient.execute(loginRequest);

      return this.getBinaryContent(response);
    }
    catch(Exception e)
    {
      throw new RestException(e.getMessage(), e);
    }
  }
}
