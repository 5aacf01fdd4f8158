/*
 * Parses a change-trading-password reply from XML into status, error and errorCode strings.
 * startElement picks the open tag from a label table, and characters appends that tag's trimmed
 * text to its field, so split text is joined in order. resetState must have filled the table
 * before parsing, since both callbacks read it. The constructor parses immediately and swallows IO
 * and SAX errors, leaving any unread field as an empty string.
 */
package com.evvevik.ayers.response;

import com.evvevik.ayers.message.ResponseParser;

import java.io.IOException;
import java.util.HashMap;

import com.evvevik.ayers.labels.Labeled;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class ChangeTradingPasswordResponse extends ResponseParser {
   /**
    * Built lazily and shared by every instance; a slot holding 0 selects the default branch.
    */
   private static int[] elementSwitchMap;
   private String status = "";
   private String error = "";
   private String errorCode = "";

   // Lazily maps each element's ordinal to the case label used in characters().
   private static int[] buildSwitchMap() {
      int[] map = elementSwitchMap;
      if(elementSwitchMap != null) {
         return map;
      } else {
         // One slot per enum constant; NIL gets 1 and MESSAGE 2, and characters ignores both.
         map = new int[ChangeTradingPasswordResponse.ChangeTradingPasswordElement.values().length];

         try {
            map[ChangeTradingPasswordResponse.ChangeTradingPasswordElement.ERROR.ordinal()] = 4;
         } catch (NoSuchFieldError e) {
            ;
         }

         try {
            map[ChangeTradingPasswordResponse.ChangeTradingPasswordElement.ERROR_CODE.ordinal()] = 5;
         } catch (NoSuchFieldError e) {
            ;
         }

         try {
            map[ChangeTradingPasswordResponse.ChangeTradingPasswordElement.MESSAGE.ordinal()] = 2;
         } catch (NoSuchFieldError e) {
            ;
         }

         try {
            map[ChangeTradingPasswordResponse.ChangeTradingPasswordElement.NIL.ordinal()] = 1;
         } catch (NoSuchFieldError e) {
            ;
         }

         try {
            map[ChangeTradingPasswordResponse.ChangeTradingPasswordElement.STATUS.ordinal()] = 3;
         } catch (NoSuchFieldError e) {
            ;
         }

         // Cached so later calls skip the rebuild and return this same array.
         elementSwitchMap = map;
         return map;
      }
   }

   public ChangeTradingPasswordResponse(InputSource source) {
      super(source);
      this.messageCode = 1201;
      // Text seen before the first recognised tag lands in NIL and is dropped.
      this.current = ChangeTradingPasswordResponse.ChangeTradingPasswordElement.NIL;

      try {
         this.parse();
      } catch (IOException e) {
         ;
      } catch (SAXException e) {
         ;
      }

   }

   @Override
   public final void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
      // A tag not in the table resets current to NIL, so text inside an unknown element is not
      // appended to the last known field.
      if(this.elementHandlers.get(localName) != null) {
         this.current = this.elementHandlers.get(localName);
         if(this.current == ChangeTradingPasswordResponse.ChangeTradingPasswordElement.MESSAGE) {
            this.readAttributes(uri, attributes);
         }
      } else {
         this.current = ChangeTradingPasswordResponse.ChangeTradingPasswordElement.NIL;
      }

   }

   @Override
   public final void characters(char[] chars, int start, int length) {
      if(this.current != null) {
         // The label lookup returns the same constant as current, because every label maps to
         // exactly one element.
         ChangeTradingPasswordResponse.ChangeTradingPasswordElement element = (ChangeTradingPasswordResponse.ChangeTradingPasswordElement)this.elementHandlers.get(this.current.getLabel());
         // Whitespace between tags trims to an empty string, so it adds nothing to the
         // still-current field; for "<status> OK </status>" status becomes "OK".
         String text = (new String(chars, start, length)).trim();
         switch(buildSwitchMap()[element.ordinal()]) {
         // MESSAGE and NIL carry no text worth keeping; the message's attributes are read in
         // startElement instead.
         case 2:
         default:
            break;
         case 3: {
            String oldStatus = this.status;
            this.status = (new StringBuilder(String.valueOf(oldStatus))).append(text).toString();
            break;
         }
         case 4: {
            String oldError = this.error;
            this.error = (new StringBuilder(String.valueOf(oldError))).append(text).toString();
            break;
         }
         case 5: {
            String oldErrorCode = this.errorCode;
            this.errorCode = (new StringBuilder(String.valueOf(oldErrorCode))).append(text).toString();
         }
         }
      }

   }

   @Override
   public final String toString() {
      // Includes all three parsed fields in one line for logging or debugging.
      return (new StringBuilder("ChangeClientTradingPasswordResponse ["))
              .append("staus=").append(this.status).append(", ")
              .append("error=").append(this.error).append(", ")
              .append("errorCode=").append(this.errorCode).append("]")
              .toString();
   }

   @Override
   public final void resetState() {
      // Only the first call builds the map; NIL's empty label is a key like any other.
      if(this.elementHandlers == null) {
         this.elementHandlers = new HashMap<>();
         ChangeTradingPasswordResponse.ChangeTradingPasswordElement[] elements;
         int count = (elements = ChangeTradingPasswordResponse.ChangeTradingPasswordElement.values()).length;

         for(int index = 0; index < count; ++index) {
            ChangeTradingPasswordResponse.ChangeTradingPasswordElement element = elements[index];
            this.elementHandlers.put(element.getLabel(), element);
         }
      }

   }

   private static enum ChangeTradingPasswordElement implements Labeled {
      NIL(""),
      MESSAGE("message"),
      STATUS("status"),
      ERROR("error"),
      ERROR_CODE("errorCode");

      private String tag;

      private ChangeTradingPasswordElement(String tag) {
         this.tag = tag;
      }

      @Override
      public final String getLabel() {
         return this.tag;
      }
   }
}
