/*
 * Turns raw bytes into framed messages and routes each payload to a MessageDispatcher handler
 * chosen by its message type. feed copies incoming bytes into a private buffer, then parseFrames
 * scans for the two-byte start marker, reads a four-byte length that counts the marker and itself,
 * and copies the payload into frameBuffer. A payload split across calls stays in frameBuffer with
 * inFrame set, so the next feed completes it. dispatch reads a two-byte type and builds a response
 * tagged with mode, which also picks primary or secondary routes. All entry points are
 * synchronized, so feeds on one instance run one at a time.
 */
package com.evvevik.g.stream;

import com.evvevik.connection.MessageDispatcher;
import com.evvevik.connection.RequestSender;
import com.evvevik.error.StatusException;
import com.evvevik.market.response.ActionResultResponse;
import com.evvevik.market.response.BrokerQueueResponse;
import com.evvevik.market.response.FreeTextResponse;
import com.evvevik.market.response.MarketResetResponse;
import com.evvevik.market.response.OrderQueueResponse;
import com.evvevik.market.response.PreviousClose;
import com.evvevik.market.response.QuoteResponse;
import com.evvevik.market.response.ReferenceDataResponse;
import com.evvevik.market.response.ServerTimeResponse;
import com.evvevik.market.response.StockRatios;
import com.evvevik.market.response.TransactionLog;
import com.evvevik.market.response.WarrantDetail;
import com.evvevik.stream.FrameMarkers;
import com.evvevik.stream.ServerConfig;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Parses a buffer of frames and dispatches each payload to the appropriate handler.
 */
public final class FrameDecoder implements Runnable
{
    //Source of data
    private ByteBuffer source = null;
    //1 = primary stream, 2 = secondary stream
    private byte mode = 1;

    /**
     * Holds only the current frame's payload, without marker or length; replaced by a larger
     * buffer when a frame needs more room.
     */
    private ByteBuffer frameBuffer = ByteBuffer.allocate(ServerConfig.frameBufferSize);
    /**
     * Private copy of the bytes given to feed; parseFrames moves its position and limit, not the
     * caller's.
     */
    private ByteBuffer inBuffer = ByteBuffer.allocate(ServerConfig.frameBufferSize);
    /**
     * Counts the two marker bytes and four length bytes, so a frame carries frameLength - 6
     * payload bytes.
     */
    private int frameLength;
    /**
     * When a frame starts, the index in inBuffer where its payload ends; when a stored frame is
     * continued, the number of payload bytes still missing.
     */
    private int remaining;
    private int limit;
    /**
     * True while frameBuffer holds a partial payload that the next feed must complete.
     */
    private boolean inFrame = false;

    public FrameDecoder(byte mode, ByteBuffer source)
    {
        this.source = source;
        this.mode = mode;
    }

    /**
     * Rebinds source and mode; being synchronized, it cannot change mode while a frame is being
     * dispatched.
     */
    public final synchronized void configure(byte mode, ByteBuffer source)
    {
        this.source = source;
        this.mode = mode;
    }

    public final synchronized boolean feed(ByteBuffer inBuffer)
    {
        //Extend buffer to accommodate
        if (inBuffer.capacity() > this.inBuffer.capacity())
        {
            // Raising the shared setting also raises the size above which parseFrames allocates a
            // bigger frame buffer.
            ServerConfig.frameBufferSize = inBuffer.capacity();
            this.inBuffer = ByteBuffer.allocate(ServerConfig.frameBufferSize);
        }

        ((Buffer) this.inBuffer).flip();
        ((Buffer) this.inBuffer).limit(inBuffer.limit());
        // flip puts the position at 0 and the limit follows the source, so the source's remaining
        // bytes are copied from index 0; the next flip exposes exactly those bytes.
        this.inBuffer.put(inBuffer);
        ((Buffer) this.inBuffer).flip();

        return parseFrames(this.inBuffer);
    }

    /**
     * Dispatches each complete payload and recurses on the bytes after it, so several frames in
     * one feed are handled in order; bytes before a marker are skipped, and the result is always
     * true.
     */
    private synchronized boolean parseFrames(ByteBuffer inBuffer)
    {
        limit = inBuffer.limit();
        if (!inFrame)
        {
            // A byte matching the first marker byte but followed by a non-matching one consumes
            // both before the scan resumes.
            while (inBuffer.hasRemaining())
            {
                //Find start of new frame
                if (inBuffer.get() == FrameMarkers.startMarker[0] && inBuffer.get() == FrameMarkers.startMarker[1])
                {
                    //New frame found. Determine length
                    frameLength = inBuffer.getInt();
                    // Example: a 30000-byte frame above the current setting gets a 60000-byte
                    // buffer and the setting becomes 60000, so frames up to that size skip this
                    // step.
                    if (frameLength > ServerConfig.frameBufferSize)
                    {
                        //Create dedicated buffer for large messages
                        frameBuffer = ByteBuffer.allocate(frameLength * 2);
                        ServerConfig.frameBufferSize = frameLength * 2;
                    }

                    // Example: with marker and length read from index 0 the position is 6, so a
                    // 20-byte frame's payload ends at 14 + 6 = 20 and is complete once the limit
                    // reaches 20.
                    remaining = (frameLength - 6) + inBuffer.position();
                    if (remaining <= limit)
                    {
                        //Complete frame found. Parse the payload
                        ((Buffer) inBuffer).limit(remaining);
                        //Expand buffer if necessary
                        if (inBuffer.capacity() > frameBuffer.capacity())
                        {
                        	frameBuffer = ByteBuffer.allocate(inBuffer.capacity());
                        }

                        ((Buffer) this.frameBuffer).flip();
                        ((Buffer) this.frameBuffer).limit(frameLength);
                        // Position goes to 0 and the limit to frameLength, the payload up to the
                        // narrowed inBuffer limit is copied, and the flip leaves it readable from
                        // index 0.
                        this.frameBuffer.put(inBuffer);
                        ((Buffer) this.frameBuffer).flip();
                        dispatch(frameBuffer);
                        //Adjust buffer state
                        this.inFrame = false;
                        ((Buffer) inBuffer).limit(limit);
                        // The restored limit lets the recursion scan the bytes after this frame;
                        // each frame in one feed adds one level of recursion.
                        return parseFrames(inBuffer);
                    }
                    else
                    {
                        //Incomplete frame. Store frame data for future processing
                        ((Buffer) this.frameBuffer).flip();
                        ((Buffer) this.frameBuffer).limit(frameLength);
                        // The rest of inBuffer becomes the start of the payload, and inFrame makes
                        // the next call continue it instead of scanning for a marker.
                        this.frameBuffer.put(inBuffer);
                        inFrame = true;
                    }

                    break;
                }
            }
        }
        else
        {
            //Frame already started
            remaining = (frameLength - 6) - frameBuffer.position();
            // Example: a 20-byte frame with 10 of its 14 payload bytes stored needs 4 more; a
            // fresh feed starts at index 0, so its limit equals the bytes available.
            if (remaining <= limit)
            {
                //Payload complete
                ((Buffer) inBuffer).limit(remaining);
                ((Buffer) frameBuffer).limit(frameLength);
                // Only the missing bytes are copied, leaving any following frame in inBuffer for
                // the recursive scan.
                frameBuffer.put(inBuffer);
                ((Buffer) frameBuffer).flip();
                dispatch(frameBuffer);
                //Adjust buffer state
                inFrame = false;
                ((Buffer) inBuffer).limit(limit);
                return parseFrames(inBuffer);
            }
            else
            {
                //Payload still incomplete. Collect data for future processing
                ((Buffer) frameBuffer).limit(frameLength);
                frameBuffer.put(inBuffer);
                inFrame = true;
            }
        }

        return true;
    }



    @Override
    public final void run()
    {
        feed(source);
    }

    /**
     * Reads the two-byte type at the start of the payload and builds the matching response from
     * the rest, choosing handlers by type and, for some types, by mode; unknown types are ignored.
     */
    private synchronized void dispatch(ByteBuffer frame)
    {
        //Extract message type and dispatch accordingly
        switch (frame.getShort())
        {
            case 991:
                ActionResultResponse actionResultResponse = new ActionResultResponse(mode, frame);
                MessageDispatcher.getInstance().dispatchControl(actionResultResponse);

                break;
            // Types 42 and 41 differ only in the boolean argument, and both go to the status
            // handlers.
            case 42:
                FreeTextResponse freeTextResponse = new FreeTextResponse(true, mode, frame);
                MessageDispatcher.getInstance().dispatchStatus(freeTextResponse);
                break;
            case 41:
                FreeTextResponse freeTextResponse2 = new FreeTextResponse(false, mode, frame);
                MessageDispatcher.getInstance().dispatchStatus(freeTextResponse2);
                break;

            // Mode 2 sends quotes to the secondary order handlers, any other mode to the primary
            // ones; type 23 repeats this with false.
            case 24:
                QuoteResponse quoteResponse = new QuoteResponse(true, mode, frame);

                if(mode == 2)
                {
                    MessageDispatcher.getInstance().dispatchSecondaryOrder(quoteResponse);
                }
                else
                {
                    MessageDispatcher.getInstance().dispatchOrder(quoteResponse);
                }
                break;
            case 23:
                QuoteResponse quoteResponse2 = new QuoteResponse(false, mode, frame);

                if(mode == 2)
                {
                    MessageDispatcher.getInstance().dispatchSecondaryOrder(quoteResponse2);
                }
                else
                {
                    MessageDispatcher.getInstance().dispatchOrder(quoteResponse2);
                }
                break;

            // Types 27, 26, 30 and 29 cover the four combinations of the two boolean arguments,
            // all sent to the trade handlers.
            case 27:
                BrokerQueueResponse brokerQueueResponse = new BrokerQueueResponse(true, true, mode, frame);
                MessageDispatcher.getInstance().dispatchTrade(brokerQueueResponse);
                break;
            case 26:
                BrokerQueueResponse brokerQueueResponse2 = new BrokerQueueResponse(false, true, mode, frame);
                MessageDispatcher.getInstance().dispatchTrade(brokerQueueResponse2);
                break;

            case 30:
                BrokerQueueResponse brokerQueueResponse3 = new BrokerQueueResponse(true, false, mode, frame);
                MessageDispatcher.getInstance().dispatchTrade(brokerQueueResponse3);
                break;

            case 29:
                BrokerQueueResponse brokerQueueResponse4 = new BrokerQueueResponse(false, false, mode, frame);
                MessageDispatcher.getInstance().dispatchTrade(brokerQueueResponse4);
                break;


            // Order queue types 39, 38, 36 and 35 are handled only in mode 1; in any other mode
            // the payload is skipped.
            case 39:

                if(mode == 1)
                {
                    OrderQueueResponse orderQueueResponse = new OrderQueueResponse(true, false, mode, frame);
                    MessageDispatcher.getInstance().dispatchQuote(orderQueueResponse);
                }
                break;

            case 38:

                if(mode == 1)
                {
                    OrderQueueResponse orderQueueResponse2 = new OrderQueueResponse(false, false, mode, frame);
                    MessageDispatcher.getInstance().dispatchQuote(orderQueueResponse2);
                }
                break;

            case 36:

                if(mode == 1)
                {
                    OrderQueueResponse orderQueueResponse3 = new OrderQueueResponse(true, true, mode, frame);
                    MessageDispatcher.getInstance().dispatchQuote(orderQueueResponse3);
                }
                break;

            case 35:

                if(mode == 1)
                {
                    OrderQueueResponse orderQueueResponse4 = new OrderQueueResponse(false, true, mode, frame);
                    MessageDispatcher.getInstance().dispatchQuote(orderQueueResponse4);
                }
                break;

            // Type 43 is dispatched only when isOk holds, while type 33 is dispatched
            // unconditionally; both need mode 1.
            case 43:

                if (mode == 1)
                {
                    TransactionLog transactionLogResponse = new TransactionLog(true, mode, frame);
                    if(transactionLogResponse.isOk())
                    {
                        MessageDispatcher.getInstance().dispatchNotice(transactionLogResponse);
                    }
                }
                break;

            case 33:
                if(mode == 1)
                {
                    TransactionLog transactionLogResponse2 = new TransactionLog(false, mode, frame);
                    MessageDispatcher.getInstance().dispatchNotice(transactionLogResponse2);
                }
                break;
            case 999:
                // The time response is built but not kept; control handlers are then refreshed.
                new ServerTimeResponse(mode, frame);
                MessageDispatcher.getInstance().refreshControlHandlers();
                break;


            case 1000:
                MarketResetResponse marketResetResponse = new MarketResetResponse(mode, frame);
                MessageDispatcher.getInstance().dispatchDepth(marketResetResponse);
                // Feeds for the reset market are requested again for this mode; a StatusException
                // ends dispatch silently, after the reset has already been delivered.
                try
                {
                    RequestSender.getInstance();
                    RequestSender.refreshAllFeeds(mode, marketResetResponse.getMarketId());
                }
                catch (StatusException e)
                {
                    return;
                }
                break;

            // The only response built without the mode; its inner type picks the cancel, account,
            // amend or cancel acknowledgement handlers, and any other value goes to the reject
            // handlers.
            case 101:
                ReferenceDataResponse referenceDataResponse = new ReferenceDataResponse(frame);
                if (referenceDataResponse.getMessageType() == 400000)
                {
                    MessageDispatcher.getInstance().dispatchCancel(referenceDataResponse);
                }
                else if(referenceDataResponse.getMessageType() == 400200)
                {
                    MessageDispatcher.getInstance().dispatchAccount(referenceDataResponse);
                }
                else if(referenceDataResponse.getMessageType()  == 400002)
                {
                    MessageDispatcher.getInstance().dispatchAmend(referenceDataResponse);
                }
                else if(referenceDataResponse.getMessageType() == 400001)
                {
                    MessageDispatcher.getInstance().dispatchCancelAck(referenceDataResponse);
                }
                else
                {
                    MessageDispatcher.getInstance().dispatchReject(referenceDataResponse);
                }
                break;

            // Types 47 and 26964 differ only in the flag and share the execution handlers.
            case 47:
                StockRatios stockRatios = new StockRatios(false, mode, frame);
                MessageDispatcher.getInstance().dispatchExecution(stockRatios);
                break;

            case 26964:
                StockRatios stockRatios2 = new StockRatios(true, mode, frame);
                MessageDispatcher.getInstance().dispatchExecution(stockRatios2);
                break;

            // Previous close goes to the balance handlers and warrant detail to the position
            // handlers, in any mode.
            case 45:
                PreviousClose previousCloseResponse = new PreviousClose(mode, frame);
                MessageDispatcher.getInstance().dispatchBalance(previousCloseResponse);
                break;
            case 103:
                WarrantDetail warrantDetail = new WarrantDetail(mode, frame);
                MessageDispatcher.getInstance().dispatchPosition(warrantDetail);
                break;

            default:
            	break;
        }
    }
}
