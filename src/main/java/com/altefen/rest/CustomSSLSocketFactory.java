/*
 * Adapts the Apache HttpClient SSLSocketFactory so that both socket-creation overrides take their
 * sockets from a held SSLContext instead of the parent's setup. That context is either initialised
 * here with a CustomX509TrustManager or handed in by the caller.
 */
package com.altefen.rest;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class CustomSSLSocketFactory extends SSLSocketFactory
{
    /**
     * A TLS context is created here; the first constructor initialises it, and the second replaces
     * the reference with the caller's context.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");
    
    public CustomSSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException
    {
        super(truststore);
        
        CustomX509TrustManager tm = new CustomX509TrustManager();
        
        // Only the trust manager is supplied; null key managers and a null random source leave
        // those to the installed provider's defaults.
        sslContext.init(null, new TrustManager[] { tm }, null);
    }
    
    public CustomSSLSocketFactory(SSLContext context) throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, UnrecoverableKeyException {
        super((KeyStore) null);
        sslContext = context;
    }
    
    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }
    
    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }
}
