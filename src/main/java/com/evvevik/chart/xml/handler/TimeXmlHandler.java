/*
 * SAX handler that reads the text of the TimeMillis and IP elements. startElement clears the
 * buffer and sets the inherited state to 1 for TimeMillis, 2 for IP and 0 otherwise. characters
 * appends trimmed text only in states 1 and 2. endElement stores the TimeMillis text as the
 * inherited result and in timeMillis, and the IP text in ip.
 */
package com.evvevik.chart.xml.handler;

import com.evvevik.d.xml.BaseXmlHandler;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public final class TimeXmlHandler extends BaseXmlHandler
{
  private StringBuffer textBuffer = null;
  private String ip = null;
  private String timeMillis = null;

  public final void startDocument()
  {
    // The buffer is created per document and must exist before startElement clears it.
    this.textBuffer = new StringBuffer();
  }

  public final void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
  {
    // Clearing on every start tag keeps only the current element's text, so sibling or parent text
    // never joins it.
    this.textBuffer.setLength(0);
    if ("TimeMillis".equals(localName)) {
      this.state = 1;
    } else if ("IP".equals(localName)) {
      this.state = 2;
    } else {
      this.state = 0;
    }
  }

  public final void characters(char[] ch, int start, int length) {
    if (this.state == 1) {
      // Each chunk is trimmed, so " 123 " becomes "123", but whitespace where a value is split
      // across calls is also dropped.
      String str = new String(ch, start, length).trim();
      this.textBuffer.append(str);
    } else if (this.state == 2) {
      String str = new String(ch, start, length).trim();
      this.textBuffer.append(str);
    }
  }

  public final void endElement(String uri, String localName, String qName) throws SAXException
  {
    if (localName.equals("TimeMillis"))
    {
      // The TimeMillis text becomes the handler's result and is also kept in its own field.
      this.result = this.textBuffer.toString();
      this.timeMillis = this.textBuffer.toString();
    } else if (localName.equals("IP"))
    {
      this.ip = this.textBuffer.toString();
    }
  }

  public final void endDocument()
  {
  }
}
