/*
 * Downloads the sector list as XML from a service URL and parses it with a SAX reader into a
 * SectorResult. The URL is fixed in the constructor. run calls fetchSectors, which opens an
 * HttpURLConnection, feeds its stream to a SectorXmlHandler and returns that handler's result. run
 * then sends either the result to the SectorHandler or an ErrorCodeException to the ResultHandler,
 * so callers get the outcome as a Message rather than a return value.
 */
package com.evvevik.gui.streamer.sector.loader;

import android.os.Message;

import com.evvevik.d.config.ServiceUrls;
import com.evvevik.gui.exception.ErrorCodeException;
import com.evvevik.gui.handler.ResultHandler;
import com.evvevik.gui.settings.ApiSettings;
import com.evvevik.gui.streamer.sector.handler.SectorHandler;
import com.evvevik.gui.streamer.sector.model.SectorResult;
import com.evvevik.gui.streamer.sector.parser.sax.SectorXmlHandler;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * The Class SectorLoader.
 */
public final class SectorLoader implements Runnable {

    /**
     * The handler.
     */
    private SectorHandler handler = null;

    /**
     * The url.
     */
    private String url = null;

    /**
     * The error handler.
     */
    private ResultHandler errorHandler = null;

    /**
     * Instantiates a new sector loader.
     *
     * @param handler
     *         the handler
     * @param errorHandler
     *         the error handler
     */
    public SectorLoader(SectorHandler handler, ResultHandler errorHandler) {
        // The language is read once here, so a later change to ApiSettings.language does not
        // affect this loader; with a language value of en the URL ends in lang=en.
        this.url =
                ServiceUrls.sectorNameUrl + "lang=" + ApiSettings.language;
        this.handler = handler;
        this.errorHandler = errorHandler;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
        // One Message serves both outcomes; it goes to at most one handler, and msg.obj carries
        // either the SectorResult or the exception.
        Message msg = Message.obtain();
        try {
            SectorResult result = fetchSectors();

            // A null result sends nothing, so neither handler hears about this request.
            if (result != null) {
                msg.obj = result;
                handler.sendMessage(msg);
            }
        } catch (ErrorCodeException e) {
            msg.obj = e;
            errorHandler.sendMessage(msg);
        }
    }

    /**
     * Fetch sectors.
     *
     * @return the sector result
     *
     * @throws ErrorCodeException
     */
    @SuppressWarnings({"deprecation", "unused"})
    private SectorResult fetchSectors() throws ErrorCodeException {
        SectorResult result = null;
        HttpClient httpClient = new DefaultHttpClient();

        httpClient.getParams().setIntParameter(
                HttpConnectionParams.CONNECTION_TIMEOUT, 300000);
        httpClient.getParams().setIntParameter(
                HttpConnectionParams.SO_TIMEOUT, 300000);

        try {
            URL urlSource = new URL(url);

            // create the parser
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // do not resolve external entities
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            SectorXmlHandler handler = new SectorXmlHandler();
            xr.setContentHandler(handler);

            // parse
            HttpURLConnection httpConnection;
            httpConnection = (HttpURLConnection) urlSource.openConnection();
            // Both timeouts are in milliseconds: 300000 ms is five minutes, for connecting and for
            // each read.
            httpConnection.setConnectTimeout(300000);
            httpConnection.setReadTimeout(300000);
            InputSource is =
                    new InputSource(httpConnection.getInputStream());
            // The response bytes are decoded as UTF-8.
            is.setEncoding("UTF-8");
            xr.parse(is);

            // This local handler shadows the field of the same name; it is the SAX handler whose
            // result was filled in during parse.
            result = handler.getResult();
        } catch (ClientProtocolException e) {
            // Every failure, network or parsing, becomes the same ErrorCodeException with code
            // 10001, so the receiver cannot tell them apart.
            throw new ErrorCodeException(10001);
        } catch (IOException e) {
            throw new ErrorCodeException(10001);
        } catch (ParserConfigurationException e) {
            throw new ErrorCodeException(10001);
        } catch (SAXException e) {
            throw new ErrorCodeException(10001);
        }

        return result;
    }

}
