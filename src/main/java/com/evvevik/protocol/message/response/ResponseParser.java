/*
 * Parses the XML input as soon as it is constructed, through SAX callbacks. Text is collected only
 * inside message elements whose type attribute maps to code 1000, and at the end of such a message
 * the collected text becomes the Session id. I/O and SAX errors are swallowed, so the parser may
 * hold partial text.
 */
package com.evvevik.protocol.message.response;

import com.evvevik.protocol.message.XmlParserBase;
import com.evvevik.protocol.messagetypes.MessageTypes;
import com.evvevik.protocol.session.Session;

import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class ResponseParser extends XmlParserBase
{
  private String text = "";
  private boolean inMessage = false;

  public ResponseParser(InputSource inputSource)
  {
    this.inputSource = inputSource;
    this.sessionKeyCode = 1000;
    try
    {
      parse();
    }
    catch (IOException e)
    {
    }
    catch (SAXException e)
    {
    }
  }

  @Override
  public final void characters(char[] ch, int start, int length)
  {
    if (this.inMessage)
    {
      // Each chunk is trimmed before joining, so whitespace at chunk edges is lost. For example, "
      // ab" and "c " join to "abc".
      String chunk = new String(ch, start, length).trim();
      this.text += chunk;
    }
  }

  // Only the text of session key messages is collected
  @Override
  public final void startElement(String uri, String localName, String qName, Attributes attributes)
    throws SAXException
  {
    if ("message".equalsIgnoreCase(localName))
    {
      // The type attribute is looked up in MessageTypes.messageCodes, where 1000 is the value
      // stored for session_key.
      switch (((Integer)MessageTypes.messageCodes.get(attributes.getValue(uri, "type"))).intValue())
      {
      case 1000:
        this.inMessage = true;
        break;
      default:
        this.inMessage = false;
        break;
      }
    }
    else
    {
      // Any child element turns collection off for good, so a message containing a child element
      // never sets the session id.
      this.inMessage = false;
    }
  }

  @Override
  public final void endElement(String uri, String localName, String qName)
    throws SAXException
  {
    if (("message".equalsIgnoreCase(localName)) && (this.inMessage))
      Session.getInstance().setSessionId(this.text);
  }

  public final String getText()
  {
    return this.text;
  }
}
