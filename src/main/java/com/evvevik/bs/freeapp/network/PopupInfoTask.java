/*
 * Fetches popup details from a fixed HTTPS address and reports them to an Android Handler, running
 * as a Runnable. run sends one message at its end: what holds the HTTP status, and obj holds a
 * two-element String array of the display link and the click link when the status is 200. An
 * exception anywhere during setup, connection or parsing is reported as 404 with no obj.
 */
package com.evvevik.bs.freeapp.network;

import android.os.Handler;
import android.os.Message;

import com.evvevik.bs.freeapp.config.PopupXmlHandler;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public final class PopupInfoTask implements Runnable {
    
    //=========================================================
    // Fields
    //=========================================================
    
    private Handler     handler  = null;
    private String      popupInfoUrl =  "https://mobile.service.example/mobile.web/GetMobilePopupInfo.aspx";
    /**
     * Starts at 404 and is overwritten on each run, either with the server's status or with 404
     * after an exception.
     */
    private int         responseCode = 404;
    
    //=========================================================
    // Constructor
    //=========================================================
    

    public PopupInfoTask(final Handler handler) {
        this.handler  = handler;
    }
    
    //=========================================================
    // Overridden method
    //=========================================================

    @Override
    public final void run() {
        final Message message = Message.obtain();
        
        try {
            
            URL                         url              = new URL(popupInfoUrl);
            SAXParserFactory            parserFactory    = SAXParserFactory.newInstance();
            SAXParser                   parser           = parserFactory.newSAXParser();
            XMLReader                   xmlReader        = parser.getXMLReader();
            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            final PopupXmlHandler       popupHandler     = new PopupXmlHandler();
            
            xmlReader.setContentHandler(popupHandler);
            
            // The cast succeeds only for an https address; any other scheme throws
            // ClassCastException, which the catch reports as 404.
            HttpsURLConnection      connection = (HttpsURLConnection) url.openConnection();
            // Connect and read each give up after 30000 ms, that is, 30 seconds.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            
            responseCode = connection.getResponseCode();
            
            // A status other than 200, such as 500, is still sent in what, with obj left null.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // Get the XML stream and parse it with SAX
                InputSource is = new InputSource(connection.getInputStream());
                is.setEncoding("UTF-8");
                xmlReader.parse(is);    
                
                // The array is built only after parse returns, so a parse exception leaves obj
                // unset.
                String[] results = new String[] {popupHandler.getDisplayLink(), popupHandler.getClickLink()};
                message.obj = results;
            }
        }
        catch(Exception e) {
            responseCode = HttpURLConnection.HTTP_NOT_FOUND;
        }
        
        // Return the HTTP response code
        message.what = responseCode;
        
        handler.sendMessage(message);
    }
}
