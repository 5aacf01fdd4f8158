/*
 * Parses an order-list reply from XML into a list of Order objects, each holding its own list of
 * Trade objects. startElement tracks the open tag and creates a fresh Order or Trade when one
 * begins, characters appends trimmed text into the field that tag names on whichever object is
 * current, and endElement attaches a finished trade to its order and a finished order to the list.
 * An inTrade flag decides whether the shared price, qty and create_time tags fill the trade or the
 * order. Trades must be nested in an order, since closing a trade adds it to the current order.
 * The constructor parses at once and discards IO and SAX errors, so getOrders returns whatever
 * orders had closed by then.
 */
package com.evvevik.ayers.response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import com.evvevik.ayers.labels.Labeled;
import com.evvevik.ayers.message.ResponseParser;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class OrderListResponse extends ResponseParser {
   /**
    * Built once and shared by all instances; a slot left at 0 falls to the default branch.
    */
   private static int[] elementSwitchMap;
   /**
    * Replaced at each <trade> start; later trade-level text goes to this object until the next
    * trade begins.
    */
   private OrderListResponse.Trade currentTrade;
   /**
    * Replaced at each <order> start; it stays set after </order>, so only a new order start moves
    * text to another object.
    */
   private OrderListResponse.Order currentOrder;
   /**
    * True between <trade> and </trade>; it routes the price, qty and create_time tags to the trade
    * instead of the order.
    */
   private boolean inTrade;
   /**
    * Filled in document order as each </order> closes.
    */
   private ArrayList<OrderListResponse.Order> orders;

   // Lazily maps each element's ordinal to the case label used in characters().
   private static int[] buildSwitchMap() {
      int[] map = elementSwitchMap;
      if(elementSwitchMap != null) {
         return map;
      } else {
         // Labels 5 to 7 go to the trade, 8 to 10 and 14 to 33 to the order, and 11 to 13 to
         // either one, depending on inTrade.
         map = new int[OrderListResponse.OrderElement.values().length];

         try {
            map[OrderListResponse.OrderElement.BS_FLAG.ordinal()] = 24;
         } catch (NoSuchFieldError e) {
            ;
         }

         try {
            map[OrderListResponse.OrderElement.CCY.ordinal()] = 33;
         } catch (NoSuchFieldError e) {
            ;
         }

         try {
            map[OrderListResponse.OrderElement.CLIENT_ACC_CODE.ordinal()] = 25;
         } catch (NoSuchFieldError e) {
            ;
         }

         try {
            map[OrderListResponse.OrderElement.CREATE_TIME.ordinal()] = 11;
         } catch (NoSuchFieldError e) {
            ;
         }

         try {
            map[OrderListResponse.OrderElement.CR_ACTION_CODE.ordinal()] = 19;
         } catch (NoSuchFieldError e) {
            ;
         }

         try {
            map[OrderListResponse.OrderElement.CR_AMEND_STATUS.ordinal()] = 20;
         } catch (NoSuchFieldError e) {
            ;
         }

         try {
            map[OrderListResponse.OrderElement.EXCHANGE_CODE.ordinal()] = 26;
         } catch (NoSuchFieldError e) {
            ;
         }

         try {
            map[OrderListResponse.OrderElement.EXEC_PRICE.ordinal()] = 16;
         } catch (NoSuchFieldError e) {
            ;
         }

         try {
            map[OrderListResponse.OrderElement.EXEC_QTY.ordinal()] = 15;
         } catch (NoSuchFieldError e) {
            ;
         }

         try {
            map[OrderListResponse.OrderElement.HOLD_RELEASE_CONDITION.ordinal()] = 30;
         } catch (NoSuchFieldError e) {
            ;
         }

         try {
            map[OrderListResponse.OrderElement.INPUT_CHANNEL.ordinal()] = 29;
         } catch (NoSuchFieldError e) {
            ;
         }

         try {
            map[OrderListResponse.OrderElement.LAST_ORDER_ACTION_CODE.ordinal()] = 21;
         } catch (NoSuchFieldError e) {
            ;
         }

         try {
            map[OrderListResponse.OrderElement.MESSAGE.ordinal()] = 2;
         } catch (NoSuchFieldError e) {
            ;
         }

         try {
            map[OrderListResponse.OrderElement.NIL.ordinal()] = 1;
         } catch (NoSuchFieldError e) {
            ;
         }

         // ORDER and TRADE (3 and 4) only start objects in startElement; characters ignores their
         // own text.
         try {
            map[OrderListResponse.OrderElement.ORDER.ordinal()] = 3;
         } catch (NoSuchFieldError e) {
            ;
         }

         try {
            map[OrderListResponse.OrderElement.ORDER_EXPIRY_DATE.ordinal()] = 32;
         } catch (NoSuchFieldError e) {
            ;
         }

         try {
            map[OrderListResponse.OrderElement.ORDER_NO.ordinal()] = 22;
         } catch (NoSuchFieldError e) {
            ;
         }

         try {
            map[OrderListResponse.OrderElement.ORDER_STATUS.ordinal()] = 17;
         } catch (NoSuchFieldError e) {
            ;
         }

         try {
            map[OrderListResponse.OrderElement.ORDER_SUB_STATUS.ordinal()] = 18;
         } catch (NoSuchFieldError e) {
            ;
         }

         try {
            map[OrderListResponse.OrderElement.ORDER_TYPE.ordinal()] = 28;
         } catch (NoSuchFieldError e) {
            ;
         }

         try {
            map[OrderListResponse.OrderElement.ORDER_VALIDITY.ordinal()] = 31;
         } catch (NoSuchFieldError e) {
            ;
         }

         try {
            map[OrderListResponse.OrderElement.OUTSTANDING_QTY.ordinal()] = 14;
         } catch (NoSuchFieldError e) {
            ;
         }

         try {
            map[OrderListResponse.OrderElement.PRICE.ordinal()] = 12;
         } catch (NoSuchFieldError e) {
            ;
         }

         try {
            map[OrderListResponse.OrderElement.PRODUCT_CODE.ordinal()] = 27;
         } catch (NoSuchFieldError e) {
            ;
         }

         try {
            map[OrderListResponse.OrderElement.QTY.ordinal()] = 13;
         } catch (NoSuchFieldError e) {
            ;
         }

         try {
            map[OrderListResponse.OrderElement.REFERENCE.ordinal()] = 8;
         } catch (NoSuchFieldError e) {
            ;
         }

         try {
            map[OrderListResponse.OrderElement.REFERENCE1.ordinal()] = 9;
         } catch (NoSuchFieldError e) {
            ;
         }

         try {
            map[OrderListResponse.OrderElement.REJECT_REASON.ordinal()] = 23;
         } catch (NoSuchFieldError e) {
            ;
         }

         try {
            map[OrderListResponse.OrderElement.TRADE.ordinal()] = 4;
         } catch (NoSuchFieldError e) {
            ;
         }

         try {
            map[OrderListResponse.OrderElement.TRADE_CHARGE.ordinal()] = 7;
         } catch (NoSuchFieldError e) {
            ;
         }

         try {
            map[OrderListResponse.OrderElement.TRADE_EXCH_TRADE_REF.ordinal()] = 6;
         } catch (NoSuchFieldError e) {
            ;
         }

         try {
            map[OrderListResponse.OrderElement.TRADE_ID.ordinal()] = 5;
         } catch (NoSuchFieldError e) {
            ;
         }

         try {
            map[OrderListResponse.OrderElement.UPDATED_TIME.ordinal()] = 10;
         } catch (NoSuchFieldError e) {
            ;
         }

         // Later calls return this cached array instead of building it again.
         elementSwitchMap = map;
         return map;
      }
   }

   public OrderListResponse(InputSource source) {
      super(source);
      // currentOrder stays null until the first <order>, so trade or order text that comes before
      // it has no object to hold it.
      this.currentTrade = null;
      this.currentOrder = null;
      this.inTrade = false;
      this.messageCode = 1304;
      this.current = OrderListResponse.OrderElement.NIL;
      // Created before parse so endElement can add to it during parsing.
      this.orders = new ArrayList<>();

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
      // Only localName is matched; an unknown tag sets NIL so its text is discarded instead of
      // being appended to the previous field.
      if(this.elementHandlers.get(localName) != null) {
         this.current = this.elementHandlers.get(localName);
         if(this.current == OrderListResponse.OrderElement.MESSAGE) {
            this.readAttributes(uri, attributes);
         } else if(this.current == OrderListResponse.OrderElement.TRADE) {
            this.inTrade = true;
            // A new Trade at each opening tag keeps two trades in one order from merging their
            // fields.
            this.currentTrade = new OrderListResponse.Trade();
         } else if(this.current == OrderListResponse.OrderElement.ORDER) {
            this.currentOrder = new OrderListResponse.Order();
         }
      } else {
         this.current = OrderListResponse.OrderElement.NIL;
      }

   }

   @Override
   public final void endElement(String uri, String localName, String qName) throws SAXException {
      // Looks the closing tag up in the same table; both lookups give null for unknown tags, so
      // these match only trade and order.
      if(this.elementHandlers.get(localName) == OrderListResponse.OrderElement.TRADE) {
         this.inTrade = false;
         // Attaches the trade to the order still open; a trade that closes before any order has
         // started would find currentOrder null.
         this.currentOrder.trades.add(this.currentTrade);
      } else if(this.elementHandlers.get(localName) == OrderListResponse.OrderElement.ORDER) {
         // The order is added only when it closes, so an order whose closing tag never arrives is
         // not listed.
         this.orders.add(this.currentOrder);
      }

   }

   @Override
   public final void characters(char[] chars, int start, int length) {
      if(this.current != null) {
         // Returns the same constant as current, because each label belongs to exactly one
         // element.
         OrderListResponse.OrderElement element = (OrderListResponse.OrderElement)this.elementHandlers.get(this.current.getLabel());
         // current is not cleared on closing tags, so whitespace after </price> still reaches the
         // price branch; trimming makes that an empty append.
         String text = (new String(chars, start, length)).trim();
         switch(buildSwitchMap()[element.ordinal()]) {
         // MESSAGE, ORDER and TRADE (2 to 4) and NIL (via default) carry no text to keep.
         case 2:
         case 3:
         case 4:
         default:
            break;
         // Trade-only fields write to currentTrade whatever inTrade says, so they rely on a trade
         // having started.
         case 5: {
            OrderListResponse.Trade trade = this.currentTrade;
            String value = trade.tradeId;
            trade.tradeId = (new StringBuilder(String.valueOf(value))).append(text).toString();
            break;
         }
         case 6: {
            OrderListResponse.Trade trade = this.currentTrade;
            String value = trade.exchTradeRef;
            trade.exchTradeRef = (new StringBuilder(String.valueOf(value))).append(text).toString();
            break;
         }
         case 7: {
            OrderListResponse.Trade trade = this.currentTrade;
            String value = trade.charge;
            trade.charge = (new StringBuilder(String.valueOf(value))).append(text).toString();
            break;
         }
         case 8: {
            OrderListResponse.Order order = this.currentOrder;
            String value = order.reference;
            order.reference = (new StringBuilder(String.valueOf(value))).append(text).toString();
            break;
         }
         case 9: {
            OrderListResponse.Order order = this.currentOrder;
            String value = order.reference1;
            order.reference1 = (new StringBuilder(String.valueOf(value))).append(text).toString();
            break;
         }
         case 10: {
            OrderListResponse.Order order = this.currentOrder;
            String value = order.updatedTime;
            order.updatedTime = (new StringBuilder(String.valueOf(value))).append(text).toString();
            break;
         }
         case 11:
            // create_time, price and qty appear both inside a trade and directly in an order
            if(this.inTrade) {
               OrderListResponse.Trade trade = this.currentTrade;
               String value = trade.createTime;
               trade.createTime = (new StringBuilder(String.valueOf(value))).append(text).toString();
            } else {
               OrderListResponse.Order order = this.currentOrder;
               String value = order.createTime;
               order.createTime = (new StringBuilder(String.valueOf(value))).append(text).toString();
            }
            break;
         case 12:
            if(this.inTrade) {
               OrderListResponse.Trade trade = this.currentTrade;
               String value = trade.price;
               trade.price = (new StringBuilder(String.valueOf(value))).append(text).toString();
            } else {
               OrderListResponse.Order order = this.currentOrder;
               String value = order.price;
               order.price = (new StringBuilder(String.valueOf(value))).append(text).toString();
            }
            break;
         case 13:
            if(this.inTrade) {
               OrderListResponse.Trade trade = this.currentTrade;
               String value = trade.qty;
               trade.qty = (new StringBuilder(String.valueOf(value))).append(text).toString();
            } else {
               OrderListResponse.Order order = this.currentOrder;
               String value = order.qty;
               order.qty = (new StringBuilder(String.valueOf(value))).append(text).toString();
            }
            break;
         // Fields from here to ccy exist only on Order and always write to currentOrder, even
         // inside a trade.
         case 14: {
            OrderListResponse.Order order = this.currentOrder;
            String value = order.outstandingQty;
            order.outstandingQty = (new StringBuilder(String.valueOf(value))).append(text).toString();
            break;
         }
         case 15: {
            OrderListResponse.Order order = this.currentOrder;
            String value = order.execQty;
            order.execQty = (new StringBuilder(String.valueOf(value))).append(text).toString();
            break;
         }
         case 16: {
            OrderListResponse.Order order = this.currentOrder;
            String value = order.execPrice;
            order.execPrice = (new StringBuilder(String.valueOf(value))).append(text).toString();
            break;
         }
         case 17: {
            OrderListResponse.Order order = this.currentOrder;
            String value = order.orderStatus;
            order.orderStatus = (new StringBuilder(String.valueOf(value))).append(text).toString();
            break;
         }
         case 18: {
            OrderListResponse.Order order = this.currentOrder;
            String value = order.orderSubStatus;
            order.orderSubStatus = (new StringBuilder(String.valueOf(value))).append(text).toString();
            break;
         }
         case 19: {
            OrderListResponse.Order order = this.currentOrder;
            String value = order.crActionCode;
            order.crActionCode = (new StringBuilder(String.valueOf(value))).append(text).toString();
            break;
         }
         case 20: {
            OrderListResponse.Order order = this.currentOrder;
            String value = order.crAmendStatus;
            order.crAmendStatus = (new StringBuilder(String.valueOf(value))).append(text).toString();
            break;
         }
         case 21: {
            OrderListResponse.Order order = this.currentOrder;
            String value = order.lastOrderActionCode;
            order.lastOrderActionCode = (new StringBuilder(String.valueOf(value))).append(text).toString();
            break;
         }
         case 22: {
            OrderListResponse.Order order = this.currentOrder;
            String value = order.orderNo;
            order.orderNo = (new StringBuilder(String.valueOf(value))).append(text).toString();
            break;
         }
         case 23: {
            OrderListResponse.Order order = this.currentOrder;
            String value = order.rejectReason;
            order.rejectReason = (new StringBuilder(String.valueOf(value))).append(text).toString();
            break;
         }
         case 24: {
            OrderListResponse.Order order = this.currentOrder;
            String value = order.bsFlag;
            order.bsFlag = (new StringBuilder(String.valueOf(value))).append(text).toString();
            break;
         }
         case 25: {
            OrderListResponse.Order order = this.currentOrder;
            String value = order.clientAccCode;
            order.clientAccCode = (new StringBuilder(String.valueOf(value))).append(text).toString();
            break;
         }
         case 26: {
            OrderListResponse.Order order = this.currentOrder;
            String value = order.exchangeCode;
            order.exchangeCode = (new StringBuilder(String.valueOf(value))).append(text).toString();
            break;
         }
         case 27: {
            OrderListResponse.Order order = this.currentOrder;
            String value = order.productCode;
            order.productCode = (new StringBuilder(String.valueOf(value))).append(text).toString();
            break;
         }
         case 28: {
            OrderListResponse.Order order = this.currentOrder;
            String value = order.orderType;
            order.orderType = (new StringBuilder(String.valueOf(value))).append(text).toString();
            break;
         }
         case 29: {
            OrderListResponse.Order order = this.currentOrder;
            String value = order.inputChannel;
            order.inputChannel = (new StringBuilder(String.valueOf(value))).append(text).toString();
            break;
         }
         case 30: {
            OrderListResponse.Order order = this.currentOrder;
            String value = order.holdReleaseCondition;
            order.holdReleaseCondition = (new StringBuilder(String.valueOf(value))).append(text).toString();
            break;
         }
         case 31: {
            OrderListResponse.Order order = this.currentOrder;
            String value = order.orderValidity;
            order.orderValidity = (new StringBuilder(String.valueOf(value))).append(text).toString();
            break;
         }
         case 32: {
            OrderListResponse.Order order = this.currentOrder;
            String value = order.orderExpiryDate;
            order.orderExpiryDate = (new StringBuilder(String.valueOf(value))).append(text).toString();
            break;
         }
         case 33: {
            OrderListResponse.Order order = this.currentOrder;
            String value = order.ccy;
            order.ccy = (new StringBuilder(String.valueOf(value))).append(text).toString();
         }
         }
      }

   }

   /**
    * Returns the list itself, so changes the caller makes are seen by this response.
    */
   public final ArrayList<OrderListResponse.Order> getOrders() {
      return this.orders;
   }

   @Override
   public final void resetState() {
      // The map is built on the first call only; NIL's empty label becomes a key too.
      if(this.elementHandlers == null) {
         this.elementHandlers = new HashMap<>();
         OrderListResponse.OrderElement[] elements;
         int count = (elements = OrderListResponse.OrderElement.values()).length;

         for(int index = 0; index < count; ++index) {
            OrderListResponse.OrderElement element = elements[index];
            this.elementHandlers.put(element.getLabel(), element);
         }
      }

   }

   /**
    * One parsed order; inner, so it is always created through a response instance. Every field
    * starts as an empty string so the parser can append text without null checks, and trades
    * collects its Trade objects in closing order.
    */
   public final class Order implements com.evvevik.ayers.response.Order {
      private String reference;
      private String reference1;
      private String updatedTime;
      private String createTime;
      private String price;
      private String qty;
      private String outstandingQty;
      private String execQty;
      private String execPrice;
      private String orderStatus;
      private String orderSubStatus;
      private String crActionCode;
      private String crAmendStatus;
      private String lastOrderActionCode;
      private String orderNo;
      private String rejectReason;
      private String bsFlag;
      private String clientAccCode;
      private String exchangeCode;
      private String productCode;
      private String orderType;
      private String inputChannel;
      private String holdReleaseCondition;
      private String orderValidity;
      private String orderExpiryDate;
      private String ccy;
      private ArrayList<OrderListResponse.Trade> trades;

      public Order() {
         this.reference = "";
         this.reference1 = "";
         this.updatedTime = "";
         this.createTime = "";
         this.price = "";
         this.qty = "";
         this.outstandingQty = "";
         this.execQty = "";
         this.execPrice = "";
         this.orderStatus = "";
         this.orderSubStatus = "";
         this.crActionCode = "";
         this.crAmendStatus = "";
         this.lastOrderActionCode = "";
         this.orderNo = "";
         this.rejectReason = "";
         this.bsFlag = "";
         this.clientAccCode = "";
         this.exchangeCode = "";
         this.productCode = "";
         this.orderType = "";
         this.inputChannel = "";
         this.holdReleaseCondition = "";
         this.orderValidity = "";
         this.orderExpiryDate = "";
         this.ccy = "";
         this.trades = new ArrayList<>();
      }

      public final String getUpdatedTime() {
         return this.updatedTime;
      }

      public final String getCreateTime() {
         return this.createTime;
      }

      public final String getPrice() {
         return this.price;
      }

      public final String getQty() {
         return this.qty;
      }

      public final String getOutstandingQty() {
         return this.outstandingQty;
      }

      public final String getExecQty() {
         return this.execQty;
      }

      public final String getOrderStatus() {
         return this.orderStatus;
      }

      public final String getOrderNo() {
         return this.orderNo;
      }

      public final String getBsFlag() {
         return this.bsFlag;
      }

      public final String getExchangeCode() {
         return this.exchangeCode;
      }

      public final String getProductCode() {
         return this.productCode;
      }

      public final String getOrderType() {
         return this.orderType;
      }

      public final String getHoldReleaseCondition() {
         return this.holdReleaseCondition;
      }

      @Override
      public final String toString() {
         // Lists the fields from reference through holdReleaseCondition; orderValidity,
         // orderExpiryDate, ccy and trades are not part of this text.
         return (new StringBuilder("Order ["))
                 .append("reference=").append(this.reference).append(", ")
                 .append("reference1=").append(this.reference1).append(", ")
                 .append("updatedTime=").append(this.updatedTime).append(", ")
                 .append("createTime=").append(this.createTime).append(", ")
                 .append("price=").append(this.price).append(", ")
                 .append("qty=").append(this.qty).append(", ")
                 .append("outstandingQty=").append(this.outstandingQty).append(", ")
                 .append("execQty=").append(this.execQty).append(", ")
                 .append("execPrice=").append(this.execPrice).append(", ")
                 .append("orderStatus=").append(this.orderStatus).append(", ")
                 .append("orderSubStatus=").append(this.orderSubStatus).append(", ")
                 .append("crActionCode=").append(this.crActionCode).append(", ")
                 .append("crAmendStatus=").append(this.crAmendStatus).append(", ")
                 .append("lastOrderActionCode=").append(this.lastOrderActionCode).append(", ")
                 .append("orderNo=").append(this.orderNo).append(", ")
                 .append("rejectReason=").append(this.rejectReason).append(", ")
                 .append("bsFlag=").append(this.bsFlag).append(", ")
                 .append("clientAccCode=").append(this.clientAccCode).append(", ")
                 .append("exchangeCode=").append(this.exchangeCode).append(", ")
                 .append("productCode=").append(this.productCode).append(", ")
                 .append("orderType=").append(this.orderType).append(", ")
                 .append("inputChannel=").append(this.inputChannel).append(", ")
                 .append("holdReleaseCondition=").append(this.holdReleaseCondition).append("]")
                 .toString();
      }
   }

   /**
    * Each label is the XML local name that selects the element; NIL's empty label stands for no
    * element.
    */
   private static enum OrderElement implements Labeled {
      NIL(""),
      MESSAGE("message"),
      ORDER("order"),
      TRADE("trade"),
      TRADE_ID("trade_id"),
      TRADE_EXCH_TRADE_REF("exch_trade_ref"),
      TRADE_CHARGE("charge"),
      REFERENCE("reference"),
      REFERENCE1("reference1"),
      UPDATED_TIME("updated_time"),
      CREATE_TIME("create_time"),
      PRICE("price"),
      QTY("qty"),
      OUTSTANDING_QTY("outstand_qty"),
      EXEC_QTY("exec_qty"),
      EXEC_PRICE("exec_price"),
      ORDER_STATUS("order_status"),
      ORDER_SUB_STATUS("order_sub_status"),
      CR_ACTION_CODE("cr_action_code"),
      CR_AMEND_STATUS("cr_amend_status"),
      LAST_ORDER_ACTION_CODE("last_order_action_code"),
      ORDER_NO("order_no"),
      REJECT_REASON("reject_reason"),
      BS_FLAG("bs_flag"),
      CLIENT_ACC_CODE("client_acc_code"),
      EXCHANGE_CODE("exchange_code"),
      PRODUCT_CODE("product_code"),
      ORDER_TYPE("order_type"),
      INPUT_CHANNEL("input_channel"),
      HOLD_RELEASE_CONDITION("hold_release_condition"),
      ORDER_VALIDITY("order_validity"),
      ORDER_EXPIRY_DATE("order_expiry_date"),
      CCY("ccy");

      private String tag;

      private OrderElement(String tag) {
         this.tag = tag;
      }

      @Override
      public final String getLabel() {
         return this.tag;
      }
   }

   /**
    * One trade within an order; its price, qty and createTime are filled only while inTrade is
    * true, and tradeId, exchTradeRef and charge come from the trade-only tags.
    */
   public final class Trade {
      private String tradeId;
      private String price;
      private String qty;
      private String createTime;
      private String exchTradeRef;
      private String charge;

      public Trade() {
         this.tradeId = "";
         this.price = "";
         this.qty = "";
         this.createTime = "";
         this.exchTradeRef = "";
         this.charge = "";
      }

      @Override
      public final String toString() {
         return (new StringBuilder("Trade ["))
                 .append("tradeId=").append(this.tradeId).append(", ")
                 .append("price=").append(this.price).append(", ")
                 .append("qty=").append(this.qty).append(", ")
                 .append("createTime=").append(this.createTime).append(", ")
                 .append("exchTradeRef=").append(this.exchTradeRef).append(", ")
                 .append("charge=").append(this.charge).append("]")
                 .toString();
      }
   }
}
