package com.evvevik.chart.xml.handler;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler base: parse fetches a document, runs this handler over it and returns the result
 * the subclass set. The parser is namespace-aware, so subclasses match on localName.
 */
public abstract class BaseXmlHandler extends DefaultHandler
{
  /** Which element's text a subclass is collecting; 0 for none. */
  protected int currentElement = 0;
  protected Object result = null;

  /**
   * GETs url and parses the body. Throws on any network or XML error, and on a status outside
   * 2xx.
   */
  public final Object parse(String url) throws Exception
  {
    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
    conn.setConnectTimeout(60000);
    conn.setReadTimeout(60000);
    try
    {
      if (conn.getResponseCode() < 200 || conn.getResponseCode() >= 300) {
        throw new java.io.IOException("HTTP " + conn.getResponseCode() + " from " + url);
      }
      InputStream in = conn.getInputStream();
      return parse(new InputSource(in));
    }
    finally
    {
      conn.disconnect();
    }
  }

  public final Object parse(InputSource source) throws Exception
  {
    this.result = null;
    this.currentElement = 0;
    SAXParserFactory factory = SAXParserFactory.newInstance();
    factory.setNamespaceAware(true);
    try {
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    } catch (Exception e) {
      // A parser without these features reads no external entities anyway.
    }
    SAXParser parser = factory.newSAXParser();
    parser.parse(source, this);
    return this.result;
  }
}
