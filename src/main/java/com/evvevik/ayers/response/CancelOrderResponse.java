/*
 * Parses a cancel-order reply from XML into string fields as the SAX callbacks fire. startElement
 * records which known tag is open, characters appends that tag's trimmed text to the matching
 * field, and the information text is checked for an order status of CAN to set the success flag.
 * Both callbacks read the label table that resetState fills, so that table must exist before any
 * element arrives. The constructor parses at once and discards IO and SAX errors, so a broken
 * document leaves only the fields read so far, the rest staying empty strings.
 */
package com.evvevik.ayers.response;

import com.evvevik.ayers.message.ResponseParser;

import java.io.IOException;
import java.util.HashMap;

import com.evvevik.ayers.labels.Labeled;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class CancelOrderResponse extends ResponseParser {
   /**
    * Shared by all instances and filled on first use; a slot left unset stays 0 and falls to the
    * default branch.
    */
   private static int[] elementSwitchMap;
   private String status = "";
   private String information = "";
   private String error = "";
   private String errorCode = "";
   private String orderStatus = "";
   /**
    * Set only in the information branch and never cleared, so once CAN has matched it stays true.
    */
   private boolean success = false;

   // Lazily maps each element's ordinal to the case label used in characters().
   private static int[] buildSwitchMap() {
      int[] map = elementSwitchMap;
      if(elementSwitchMap != null) {
         return map;
      } else {
         // Sized to the enum so every ordinal is a valid index; each constant gets its own try so
         // one failed lookup leaves only that slot at 0.
         map = new int[CancelOrderResponse.CancelOrderElement.values().length];

         try {
            map[CancelOrderResponse.CancelOrderElement.ERROR.ordinal()] = 5;
         } catch (NoSuchFieldError e) {
            ;
         }

         try {
            map[CancelOrderResponse.CancelOrderElement.ERROR_CODE.ordinal()] = 6;
         } catch (NoSuchFieldError e) {
            ;
         }

         try {
            map[CancelOrderResponse.CancelOrderElement.INFORMATION.ordinal()] = 4;
         } catch (NoSuchFieldError e) {
            ;
         }

         try {
            map[CancelOrderResponse.CancelOrderElement.MESSAGE.ordinal()] = 2;
         } catch (NoSuchFieldError e) {
            ;
         }

         try {
            map[CancelOrderResponse.CancelOrderElement.NIL.ordinal()] = 1;
         } catch (NoSuchFieldError e) {
            ;
         }

         try {
            map[CancelOrderResponse.CancelOrderElement.STATUS.ordinal()] = 3;
         } catch (NoSuchFieldError e) {
            ;
         }

         elementSwitchMap = map;
         return map;
      }
   }

   public CancelOrderResponse(InputSource source) {
      super(source);
      this.messageCode = 1203;
      // Starting at NIL means text before the first known tag is ignored.
      this.current = CancelOrderResponse.CancelOrderElement.NIL;

      // Failures are swallowed here, so callers get a partly filled object instead of an
      // exception.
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
      // Matches on localName only; any unlisted tag switches to NIL, so its text is dropped rather
      // than added to the previous field.
      if(this.elementHandlers.get(localName) != null) {
         this.current = this.elementHandlers.get(localName);
         if(this.current == CancelOrderResponse.CancelOrderElement.MESSAGE) {
            this.readAttributes(uri, attributes);
         }
      } else {
         this.current = CancelOrderResponse.CancelOrderElement.NIL;
      }

   }

   @Override
   public final void characters(char[] chars, int start, int length) {
      if(this.current != null) {
         // Maps current back to its constant through its label; labels are unique, so this yields
         // the same element.
         CancelOrderResponse.CancelOrderElement element = (CancelOrderResponse.CancelOrderElement)this.elementHandlers.get(this.current.getLabel());
         // Trimming turns whitespace between tags into an empty append: current is never reset on
         // a closing tag, so the newline after </status> still reaches the status branch but adds
         // nothing.
         String text = (new String(chars, start, length)).trim();
         switch(buildSwitchMap()[element.ordinal()]) {
         // MESSAGE (2) and NIL (1, via default) add no text; the message data is taken from its
         // attributes in startElement.
         case 2:
         default:
            break;
         case 3: {
            String oldStatus = this.status;
            this.status = (new StringBuilder(String.valueOf(oldStatus))).append(text).toString();
            break;
         }
         case 4: {
            String oldInformation = this.information;
            this.information = (new StringBuilder(String.valueOf(oldInformation))).append(text).toString();
            // Information is expected as "order_status=<code>"; "CAN" means the order was cancelled.
            String[] parts = this.information.split("=");
            if(parts != null && parts.length == 2 && parts[0].equals("order_status")) {
               this.orderStatus = parts[1];
               if(this.orderStatus.equals("CAN")) {
                  this.success = true;
               }
            }
            break;
         }
         case 5: {
            String oldError = this.error;
            this.error = (new StringBuilder(String.valueOf(oldError))).append(text).toString();
            break;
         }
         case 6: {
            String oldErrorCode = this.errorCode;
            this.errorCode = (new StringBuilder(String.valueOf(oldErrorCode))).append(text).toString();
         }
         }
      }

   }

   /**
    * Holds the code after "order_status=", or an empty string if the information never matched
    * that form.
    */
   public final String getOrderStatus() {
      return this.orderStatus;
   }

   @Override
   public final String toString() {
      return (new StringBuilder("CancelOrderResponse ["))
              .append("staus=").append(this.status).append(", ")
              .append("infomation=").append(this.information).append(", ")
              .append("error=").append(this.error).append(", ")
              .append("errorCode=").append(this.errorCode).append(", ")
              .append("orderStatus=").append(this.orderStatus).append(", ")
              .append("success=").append(this.success).append("]")
              .toString();
   }

   @Override
   public final void resetState() {
      // Builds the label table once and keeps it on later calls; NIL is keyed by the empty string.
      if(this.elementHandlers == null) {
         this.elementHandlers = new HashMap<>();
         CancelOrderResponse.CancelOrderElement[] elements;
         int count = (elements = CancelOrderResponse.CancelOrderElement.values()).length;

         for(int index = 0; index < count; ++index) {
            CancelOrderResponse.CancelOrderElement element = elements[index];
            this.elementHandlers.put(element.getLabel(), element);
         }
      }

   }

   private static enum CancelOrderElement implements Labeled {
      NIL(""),
      MESSAGE("message"),
      STATUS("status"),
      INFORMATION("information"),
      ERROR("error"),
      ERROR_CODE("errorCode");

      private String tag;

      private CancelOrderElement(String tag) {
         this.tag = tag;
      }

      @Override
      public final String getLabel() {
         return this.tag;
      }
   }
}
