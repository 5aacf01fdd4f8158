/*
 * Posts an encoded payload to a fixed HTTPS server-list address and reports the resulting primary
 * and backup servers to a MessageDispatcher. run calls requestServers, which lower-cases the
 * payload, passes its bytes through ByteEncoder.encode and then through encodeParam's character
 * table, and sends the result as the form field info. A 200 reply is parsed with
 * ServerConfigHandler. The dispatcher gets one message whose what is the HTTP status and whose obj
 * is the host map only when that map is not null.
 */
package com.evvevik.bs.freeapp.network;

import android.os.Message;

import com.evvevik.bs.freeapp.handler.MessageDispatcher;
import com.evvevik.bs.freeapp.config.ServerConfigHandler;
import com.evvevik.bs.freeapp.util.ByteEncoder;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public final class ServerListTask implements Runnable {

    //=========================================================
    // Fields
    //=========================================================

    private MessageDispatcher handler  = null;
    private final String            serverListUrl =  "https://mobile.service.example/mobile.web/GetMobileServerListByPost_S.aspx";
    /**
     * Changes only when a response code is read, so an IOException raised before that point leaves
     * the previous value, and a first failing run sends 404.
     */
    private       int               responseCode = 404;
    private final String            payload;
    //=========================================================
    // Constructor
    //=========================================================


    public ServerListTask(final MessageDispatcher handler, final String payload) {
        this.handler  = handler;
        this.payload = payload;
    }

    //=========================================================
    // Overridden method
    //=========================================================

    @Override
    public final void run() {
        final Message message = Message.obtain();

        HashMap<String, String> servers = requestServers();
        
        // When parsing throws after a 200, what is 200 and obj stays null, so a 200 in what alone
        // does not mean obj holds a map.
        message.what = responseCode;
        if (servers != null) {
        	message.obj= servers;
        	handler.sendMessage(message);        	
        } else {
        	handler.sendMessage(message);
        }
    }

    /**
     * Joins the pairs as name=value separated by &, with each side URL-encoded in UTF-8; for
     * example, (info, "a b") and (x, "1") give info=a+b&x=1, and an empty list gives an empty
     * string.
     */
    private static String buildQuery(List<NameValuePair> params) throws UnsupportedEncodingException {
    	StringBuilder result = new StringBuilder();
    	boolean first = true;

    	for (NameValuePair param : params)
    	{
    		if (first)    			first = false;
    		else    			result.append("&");

    		result.append(URLEncoder.encode(param.getName(), "UTF-8"));    		
    		result.append("=");    		
    		result.append(URLEncoder.encode(param.getValue(), "UTF-8"));
    	}

    	return result.toString();
    }
    
    
    private HashMap<String, String> requestServers() {
        HashMap<String, String> serverList = null;
        
        HttpClient httpClient = new DefaultHttpClient();
        HttpParams httpParam = httpClient.getParams();
        httpParam.setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 300000); 			// 300k ms
        httpParam.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 300000); 					// 300k ms
        
        try {
            URL                     url              = new URL(serverListUrl);
            SAXParserFactory        parserFactory    = SAXParserFactory.newInstance();
            SAXParser               parser           = parserFactory.newSAXParser();
            XMLReader               xmlReader        = parser.getXMLReader();
            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            ServerConfigHandler     configHandler    = new ServerConfigHandler();
            xmlReader.setContentHandler(configHandler);
            
            HttpsURLConnection      connection = (HttpsURLConnection) url.openConnection();
            // POST with doOutput lets the body be written through getOutputStream, and both
            // timeouts are 300000 ms, that is, 5 minutes.
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(300000);
            connection.setReadTimeout(300000);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // toLowerCase runs before encoding, so payloads that differ only in letter case are
            // sent identically.
            nameValuePairs.add(new BasicNameValuePair("info", encodeParam(ByteEncoder.encode(payload.toLowerCase().getBytes()))));
            
            OutputStream os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(buildQuery(nameValuePairs));
            writer.flush();
            // The body is written and closed before getResponseCode, so the whole request is sent
            // before the reply status is read.
            writer.close();
            os.close();
            
            responseCode = connection.getResponseCode();
            
            if (responseCode == HttpURLConnection.HTTP_OK) {          
                // Get the XML stream and parse it with SAX
                InputSource is = new InputSource(connection.getInputStream());
                is.setEncoding("UTF-8");
                xmlReader.parse(is);
                // The map holds a primary key, a backup key or both, each with trimmed host:port
                // text.
                serverList = configHandler.getSettings();
            }
            
            return serverList;
        }
        catch(ClientProtocolException e) {
            e.printStackTrace();
        }
        catch(IOException e) {
            e.printStackTrace();
        } 
        catch (ParserConfigurationException e) {
            e.printStackTrace();
        } 
        catch (SAXException e) {
            e.printStackTrace();
        }
        // Each of the four checked exceptions above prints its stack trace and falls through to
        // this null; runtime exceptions are not caught here and leave run before any message is
        // sent.
        return null;
    }

    /**
     * Replaces each character found in DICTIONARY with the character at the same index in
     * OBSCURE_DICTIONARY; both tables have 63 entries, so every index found has a partner.
     * Characters outside the table, such as + or /, are copied unchanged, so the output always has
     * the same length as the input.
     */
    private static String encodeParam(String rawData) {

        StringBuilder retVal = new StringBuilder();
        final String DICTIONARY = "=0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        final String OBSCURE_DICTIONARY = ")ijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRST0123456789UVWXYZabcdefgh";
        
        for( int i=0; i < rawData.length(); i++ ) {
            // indexOf returns -1 for a character that is not in the table, which selects the
            // pass-through branch.
            int pos = DICTIONARY.indexOf( rawData.charAt(i) );
            if (pos < 0) {
                retVal.append(rawData.charAt(i));
            }
            else {
                retVal.append(  OBSCURE_DICTIONARY.charAt(pos));
            }
        }
        
        return retVal.toString();
    }
}
