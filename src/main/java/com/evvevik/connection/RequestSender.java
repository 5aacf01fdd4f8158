package com.evvevik.connection;

import com.evvevik.cache.ExceptionCache;
import com.evvevik.error.StatusException;
import com.evvevik.message.Packet;
import com.evvevik.message.types.ArrayRequestPacket;
import com.evvevik.message.types.BooleanFlagPacket;
import com.evvevik.message.types.IdListPacket;
import com.evvevik.message.types.IntPacket;
import com.evvevik.message.types.MessagePacket;
import com.evvevik.message.types.ShortCodePacket;
import com.evvevik.message.types.StatusPacket;
import com.evvevik.message.types.StringPairPacket;
import com.evvevik.message.types.SubscribePacket;
import com.evvevik.g.stream.StreamWriter;

import java.util.ArrayList;

/**
 * Singleton that builds request packets and writes each one to the primary or
 * secondary connection through a StreamWriter on its own thread.
 * Subscription requests are tracked in MessageCache so they can be resent or removed.
 * @see MessageCache
 * @see StreamWriter
 * @see ConnectionManager
 */
public final class RequestSender {
	/**
	 * Created on first call by getInstance. All request methods are static, so every instance
	 * behaves the same.
	 */
	private static RequestSender instance;

	/**
	 * Singleton Instantiation
	 */
	private RequestSender() {
	}

	/**
	 * Accessor to retrieve the only instance
	 * @return RequestSender instance
	 */
	public static RequestSender getInstance() {
		if (instance == null) {
			instance = new RequestSender();
		}

		return instance;

	}

	/**
	 * Constructs and dispatches a buy request packet via the primary socket.
	 * The packet is written by a StreamWriter on a new thread.
	 * @param channel The packet flag for send order.
	 * @param symbol  The stock code.
	 * @param volume  The trade volume.
	 * @throws StatusException if the primary connection is unavailable.
	 */
	public static void sendBuyOrder(int channel, String symbol, String volume) throws StatusException {
		// Check if the primary socket is connected.
		if (!ConnectionManager.getInstance().isPrimaryConnected()) {
			// Only the connection is checked here, not the login, unlike the feed and code
			// requests below.
			throw ExceptionCache.getInstance().getOrCreate((byte) 2, (byte) 1);
		}

		// Construct packet with buy order details.
		StringPairPacket packet = new StringPairPacket((byte) 1, channel, symbol, volume);

		// Write the packet on the primary connection.
		StreamWriter writer = new StreamWriter((byte) 1, ConnectionManager.getInstance().getPrimaryOutput(), packet.toBuffer());

		// Initiate write operation on dedicated thread.
		new Thread(writer).start();
	}

	/**
	 * Constructs and dispatches a sell request packet via the dual socket.
	 * The packet is written by a StreamWriter on a new thread.
	 * @param channel The packet flag for send order.
	 * @param symbol  The stock code.
	 * @param volume  The trade volume.
	 * @throws StatusException if the secondary (dual) connection is unavailable.
	 */
	public static void sendSellOrder(int channel, String symbol, String volume) throws StatusException {
		// Check if the dual socket is connected.
		if (!ConnectionManager.getInstance().isSecondaryConnected()) {
			// Checks the connection only, not the login. The volume is trimmed for sells but
			// passed as given for buys.
			throw ExceptionCache.getInstance().getOrCreate((byte) 2, (byte) 2);
		}

		// Construct packet with sell order details.
		StringPairPacket packet = new StringPairPacket((byte) 2, channel, symbol, volume.trim());

		// Write the packet on the secondary connection.
		StreamWriter writer = new StreamWriter((byte) 2, ConnectionManager.getInstance().getSecondaryOutput(), packet.toBuffer());

		// Initiate write operation on dedicated thread.
		new Thread(writer).start();
	}

	/**
	 * Sends a feed request on the primary connection and registers it in MessageCache.
	 * @param socket  The socket byte stored in the packet.
	 * @param channel The requested channel.
	 */
	public static void requestBidFeed(byte socket, int channel) throws StatusException {
		// createFeedRequest writes the packet before returning it. It throws before anything is
		// cached when the connection is down or logged out, so only a sent request is added to the
		// cache.
		MessageCache.getInstance().add(createFeedRequest(socket, (byte) 1, channel));
	}

	/**
	 * Code 22 goes through sendFeedRequest, which writes on the primary connection only while the
	 * cache reports the request unique, then removes it.
	 */
	public static void requestDefaultFeed(byte socket, int channel) throws StatusException {
		sendFeedRequest(socket, channel, (short) 22);

	}

	/**
	 * Same as requestBidFeed but for connection 2, so the packet goes to the secondary output and
	 * needs the secondary login.
	 */
	public static void requestAskFeed(byte socket, int channel) throws StatusException {
		MessageCache.getInstance().add(createFeedRequest(socket, (byte) 2, channel));
	}

	/**
	 * Sends code 22 on connection 2, then removes the matching cache entry. If sending throws, the
	 * removal is skipped and the entry stays cached.
	 */
	public static void cancelBidFeed(byte socket, int channel) throws StatusException {
		// Only act when the cache reports the request as unique.
		if (MessageCache.getInstance().isUnique(socket, (byte) 2, (short) 22, channel)) {

			// Send the short-code request on the secondary connection.
			sendFeedOnConnection(socket, (byte) 2, channel, (short) 22);

			// Remove the request from the cache.
			MessageCache.getInstance().remove(socket, (byte) 2, (short) 22, channel);
		}

	}

	/**
	 * The precondition throws before any packet is built. The packet is cached only after its
	 * writer thread starts, so a failed check leaves the cache unchanged.
	 */
	public static void sendFlaggedRequest(byte socket, boolean flag, int channel, byte type) throws StatusException {
		MessageCache cache = MessageCache.getInstance();

		// Check if the primary socket is connected and logged in.
		if (!ConnectionManager.getInstance().isPrimaryConnected() || !ConnectionManager.getInstance().isPrimaryLoggedIn()) {
			throw ExceptionCache.getInstance().getOrCreate((byte) 2, (byte) 1);
		}

		// Construct outgoing flagged packet.
		BooleanFlagPacket packet = new BooleanFlagPacket(socket, flag, channel, type);

		// Write the packet on the primary connection.
		StreamWriter writer = new StreamWriter((byte) 1, ConnectionManager.getInstance().getPrimaryOutput(), packet.toBuffer());

		// Initiate write operation on dedicated thread.
		new Thread(writer).start();

		// Register the packet in the cache.
		cache.add(packet);

	}

	/**
	 * A true flag selects code 34 and false selects 37. Both codes are in the resend list of
	 * refreshAllFeeds.
	 */
	public static void requestFlaggedFeed(byte socket, boolean flag, int channel) throws StatusException {
		sendFeedRequest(socket, channel, flag ? (short) 34 : (short) 37);

	}

	/**
	 * Same order as sendFlaggedRequest: check, write, then cache, but with a SubscribePacket.
	 */
	public static void sendToggleRequest(byte socket, boolean flag, int channel) throws StatusException {
		MessageCache cache = MessageCache.getInstance();

		// Check if the primary socket is connected and logged in.
		if (!ConnectionManager.getInstance().isPrimaryConnected() || !ConnectionManager.getInstance().isPrimaryLoggedIn()) {
			throw ExceptionCache.getInstance().getOrCreate((byte) 2, (byte) 1);
		}

		// Construct subscribe packet.
		SubscribePacket packet = new SubscribePacket(socket, flag, channel);

		// Write the packet on the primary connection.
		StreamWriter writer = new StreamWriter((byte) 1, ConnectionManager.getInstance().getPrimaryOutput(), packet.toBuffer());

		// Initiate write operation on dedicated thread.
		new Thread(writer).start();

		// Register the packet in the cache.
		cache.add(packet);

	}

	/**
	 * A true flag selects code 25 and false selects 28.
	 */
	public static void requestToggleFeed(byte socket, boolean flag, int channel) throws StatusException {
		sendFeedRequest(socket, channel, flag ? (short) 25 : (short) 28);

	}

	/**
	 * Like requestBidFeed, but builds an IntPacket through createFeedRequestI.
	 */
	public static void requestOrderFeedOne(byte socket, int channel) throws StatusException {
		MessageCache.getInstance().add(createFeedRequestI(socket, (byte) 1, channel));
	}

	/**
	 * Each of these fixed-code requests (44, 40, 32, 46) uses the primary path of sendFeedRequest.
	 */
	public static void requestTradeFeedOne(byte socket, int channel) throws StatusException {
		sendFeedRequest(socket, channel, (short) 44);

	}

	public static void requestOrderFeedTwo(byte socket, int channel) throws StatusException {
		MessageCache.getInstance().add(createFeedRequestI(socket, (byte) 2, channel));
	}

	public static void requestDepthFeedOne(byte socket, int channel) throws StatusException {
		sendFeedRequest(socket, channel, (short) 40);

	}

	public static void requestStatusFeedOne(byte socket, int channel) throws StatusException {
		sendFeedRequest(socket, channel, (short) 32);

	}

	public static void requestNewsFeed(byte socket, int channel) throws StatusException {
		sendFeedRequest(socket, channel, (short) 46);

	}

	public static void sendCodeListWithFlags(byte socket, ArrayList<Integer> channels, boolean flag, boolean extended) throws StatusException {
		// Check if the primary socket is connected and logged in.
		if (!ConnectionManager.getInstance().isPrimaryConnected() || !ConnectionManager.getInstance().isPrimaryLoggedIn()) {
			throw ExceptionCache.getInstance().getOrCreate((byte) 2, (byte) 1);
		}

		// Base flag 0x1; flag adds 0x2, extended adds 0x4.
		byte flags = 1;

		// Worked values: flag and extended both true give 1|2|4 = 7. Only flag gives 3. Neither
		// gives 1.
		if (flag) {
			flags |= 2;
		}

		if (extended) {
			flags |= 4;
		}

		// Check if the primary socket is connected and logged in.
		if (ConnectionManager.getInstance().isPrimaryConnected() && ConnectionManager.getInstance().isPrimaryLoggedIn()) {

			// Construct packet with provided channel listing.
			ArrayRequestPacket packet = new ArrayRequestPacket(socket, channels, flags);

			// Register the packet in the cache.
			MessageCache.getInstance().add(packet);

			// Write the packet on the primary connection.
			StreamWriter writer = new StreamWriter((byte) 1, ConnectionManager.getInstance().getPrimaryOutput(), packet.toBuffer());

			// Initiate write operation on dedicated thread.
			new Thread(writer).start();
		}

	}

	/**
	 * Only the cache is touched here and no packet is written. Code 102 with the value 1
	 * identifies the entry.
	 */
	public static void cancelCodeSubscription(byte socket, ArrayList<Integer> codes) throws StatusException {
		// Only act when the cache reports the request as unique.
		if (MessageCache.getInstance().isUnique(socket, (short) 102, codes, 1)) {
			// Remove the request from the cache.
			MessageCache.getInstance().remove(socket, (short) 102, codes, 1);

		}
	}

	/**
	 * The connection is always 1 here. If sendFeedOnConnection throws, the cache removal is
	 * skipped.
	 */
	private static void sendFeedRequest(byte socket, int channel, short request) throws StatusException {
		// Only act when the cache reports the request as unique.
		if (MessageCache.getInstance().isUnique(socket, (byte) 1, request, channel)) {

			// Send the short-code request on the primary connection.
			sendFeedOnConnection(socket, (byte) 1, channel, request);

			// Remove the request from the cache.
			MessageCache.getInstance().remove(socket, (byte) 1, request, channel);
		}

	}

	/**
	 * Returns without throwing when the primary is down or logged out, so public callers check
	 * first and throw themselves. The packet is cached before its write starts. The size is 1 from
	 * requestCodeList and 2 from the requestFeed4000xx methods.
	 */
	private static void sendCodeRequest(byte socket, ArrayList<Integer> channels, byte flags, int size) {
		// Check if the primary socket is connected and logged in.
		if (ConnectionManager.getInstance().isPrimaryConnected() && ConnectionManager.getInstance().isPrimaryLoggedIn()) {

			// Construct packet with provided channel listing.
			IdListPacket packet = new IdListPacket(socket, channels, flags, size);

			// Register the packet in the cache.
			MessageCache.getInstance().add(packet);

			// Write the packet on the primary connection.
			StreamWriter writer = new StreamWriter((byte) 1, ConnectionManager.getInstance().getPrimaryOutput(), packet.toBuffer());

			// Initiate write operation on dedicated thread.
			new Thread(writer).start();
		}

	}

	/**
	 * Connection 1 uses the primary output. Any other value uses the secondary output and its
	 * login check.
	 */
	private static void sendFeedOnConnection(byte socket, byte connection, int channel, short request) throws StatusException {
		if (connection == 1) {
			// Check if the primary socket is connected and logged in.
			if (!ConnectionManager.getInstance().isPrimaryConnected() || !ConnectionManager.getInstance().isPrimaryLoggedIn()) {
				throw ExceptionCache.getInstance().getOrCreate((byte) 2, (byte) 1);
			}

			// The connection byte goes both into the packet and to the writer.
			Packet message = new ShortCodePacket(socket, connection, request, channel);

			// Write the packet on the primary connection.
			StreamWriter writer = new StreamWriter(connection, ConnectionManager.getInstance().getPrimaryOutput(), message.toBuffer());

			// Initiate write operation on dedicated thread.
			new Thread(writer).start();

		} else {
			// Check if the secondary socket is connected and logged in.
			if (!ConnectionManager.getInstance().isSecondaryConnected() || !ConnectionManager.getInstance().isSecondaryLoggedIn()) {
				throw ExceptionCache.getInstance().getOrCreate((byte) 2, (byte) 2);
			}

			Packet message = new ShortCodePacket(socket, connection, request, channel);

			// Write the packet on the secondary connection.
			StreamWriter writer = new StreamWriter(connection, ConnectionManager.getInstance().getSecondaryOutput(), message.toBuffer());

			// Initiate write operation on dedicated thread.
			new Thread(writer).start();

		}

	}

	/**
	 * Only 1 and 2 are checked. Any other value skips both checks and is written to the secondary
	 * output.
	 */
	private static MessagePacket createFeedRequest(byte socket, byte connection, int channel) throws StatusException {
		if (connection == 1) {
			// Check if the primary socket is connected and logged in.
			if (!ConnectionManager.getInstance().isPrimaryConnected() || !ConnectionManager.getInstance().isPrimaryLoggedIn()) {
				throw ExceptionCache.getInstance().getOrCreate((byte) 2, (byte) 1);
			}
		} else if (connection == 2) {
			// Check if the secondary socket is connected and logged in.
			if (!ConnectionManager.getInstance().isSecondaryConnected() || !ConnectionManager.getInstance().isSecondaryLoggedIn()) {
				throw ExceptionCache.getInstance().getOrCreate((byte) 2, (byte) 2);
			}
		}

		// Returned so the caller caches the same object that was written.
		MessagePacket message = new MessagePacket(socket, connection, channel);

		// Connection 1 writes on the primary output, any other value on the secondary one.
		StreamWriter writer = connection == 1
				? new StreamWriter(connection, ConnectionManager.getInstance().getPrimaryOutput(), message.toBuffer())
				: new StreamWriter(connection, ConnectionManager.getInstance().getSecondaryOutput(), message.toBuffer());

		// Initiate write operation on dedicated thread.
		new Thread(writer).start();

		return message;
	}

	/**
	 * Same steps as createFeedRequest, producing an IntPacket instead.
	 */
	private static IntPacket createFeedRequestI(byte socket, byte connection, int channel) throws StatusException {
		if (connection == 1) {
			// Check if the primary socket is connected and logged in.
			if (!ConnectionManager.getInstance().isPrimaryConnected() || !ConnectionManager.getInstance().isPrimaryLoggedIn()) {
				throw ExceptionCache.getInstance().getOrCreate((byte) 2, (byte) 1);
			}
		} else if (connection == 2) {
			// Check if the secondary socket is connected and logged in.
			if (!ConnectionManager.getInstance().isSecondaryConnected() || !ConnectionManager.getInstance().isSecondaryLoggedIn()) {
				throw ExceptionCache.getInstance().getOrCreate((byte) 2, (byte) 2);
			}
		}

		IntPacket message = new IntPacket(socket, connection, channel);

		// Connection 1 writes on the primary output, any other value on the secondary one.
		StreamWriter writer = connection == 1
				? new StreamWriter(connection, ConnectionManager.getInstance().getPrimaryOutput(), message.toBuffer())
				: new StreamWriter(connection, ConnectionManager.getInstance().getSecondaryOutput(), message.toBuffer());

		// Initiate write operation on dedicated thread.
		new Thread(writer).start();

		return message;
	}

	/**
	 * Throws when the primary is unavailable, where sendCodeRequest alone would return silently.
	 */
	public static void requestFeed400000(byte socket, byte flag) throws StatusException {
		// Check if the primary socket is connected and logged in.
		if (!ConnectionManager.getInstance().isPrimaryConnected() || !ConnectionManager.getInstance().isPrimaryLoggedIn()) {
			throw ExceptionCache.getInstance().getOrCreate((byte) 2, (byte) 1);
		}

		// A one-element code list sent with size 2.
		ArrayList<Integer> request = new ArrayList<Integer>();
		request.add(400000);

		sendCodeRequest(socket, request, flag, 2);
	}

	public static void requestFeed400200(byte socket, byte flag) throws StatusException {
		// Check if the primary socket is connected and logged in.
		if (!ConnectionManager.getInstance().isPrimaryConnected() || !ConnectionManager.getInstance().isPrimaryLoggedIn()) {
			throw ExceptionCache.getInstance().getOrCreate((byte) 2, (byte) 1);
		}

		ArrayList<Integer> request = new ArrayList<Integer>();
		request.add(400200);

		sendCodeRequest(socket, request, flag, 2);
	}

	public static void requestFeed400002(byte socket, byte flag) throws StatusException {
		// Check if the primary socket is connected and logged in.
		if (!ConnectionManager.getInstance().isPrimaryConnected() || !ConnectionManager.getInstance().isPrimaryLoggedIn()) {
			throw ExceptionCache.getInstance().getOrCreate((byte) 2, (byte) 1);
		}

		ArrayList<Integer> request = new ArrayList<Integer>();
		request.add(400002);

		sendCodeRequest(socket, request, flag, 2);
	}

	public static void requestFeed400001(byte socket, byte flag) throws StatusException {
		// Check if the primary socket is connected and logged in.
		if (!ConnectionManager.getInstance().isPrimaryConnected() || !ConnectionManager.getInstance().isPrimaryLoggedIn()) {
			throw ExceptionCache.getInstance().getOrCreate((byte) 2, (byte) 1);
		}

		ArrayList<Integer> request = new ArrayList<Integer>();
		request.add(400001);

		sendCodeRequest(socket, request, flag, 2);
	}

	public static void requestCodeList(byte socket, ArrayList<Integer> codes, byte flags) throws StatusException {
		// Check if the primary socket is connected and logged in.
		if (!ConnectionManager.getInstance().isPrimaryConnected() || !ConnectionManager.getInstance().isPrimaryLoggedIn()) {
			throw ExceptionCache.getInstance().getOrCreate((byte) 2, (byte) 1);
		}

		// Size 1, unlike the single-code requests above, which pass 2.
		sendCodeRequest(socket, codes, flags, 1);
	}

	/**
	 * Only removes the cache entry for code 100 and does not write anything. The flags byte is
	 * passed where cancelCodeSubscription passes 1.
	 */
	public static void cancelCodeList(byte socket, ArrayList<Integer> codes, byte flags) throws StatusException {
		// Only act when the cache reports the request as unique.
		if (MessageCache.getInstance().isUnique(socket, (short) 100, codes, flags)) {
			// Remove the request from the cache.
			MessageCache.getInstance().remove(socket, (short) 100, codes, flags);
		}

	}

	public static void refreshAllFeeds(byte socket, byte connection) throws StatusException {
		// Here 0 selects the primary connection, while the cached packets report 1 for primary.
		if (connection == 0) {
			// Check if the primary socket is connected and logged in.
			if (!(ConnectionManager.getInstance().isPrimaryConnected() && ConnectionManager.getInstance().isPrimaryLoggedIn())) {
				throw ExceptionCache.getInstance().getOrCreate((byte) 2, (byte) 1);
			}
		} else if (connection == 2) {
			// Check if the secondary socket is connected and logged in.
			if (!(ConnectionManager.getInstance().isSecondaryConnected() && ConnectionManager.getInstance().isSecondaryLoggedIn())) {
				throw ExceptionCache.getInstance().getOrCreate((byte) 2, (byte) 2);
			}
		}

		// These are all the request codes this class sends or caches. A new feed code must be
		// added here to be resent.
		ArrayList<Short> codes = new ArrayList<Short>();
		codes.add((short) 100);
		codes.add((short) 102);
		codes.add((short) 22);
		codes.add((short) 34);
		codes.add((short) 37);
		codes.add((short) 25);
		codes.add((short) 28);
		codes.add((short) 40);
		codes.add((short) 44);
		codes.add((short) 46);
		codes.add((short) 32);

		// Resend every cached request of these codes that belongs to the socket and connection.
		for (short code : codes) {
			for (Packet message : MessageCache.getInstance().getMessages(code)) {
				// A message is resent only when its flags equal socket. It then goes to the
				// primary only for flags 1 with connection 0, and to the secondary only for flags
				// 2 with connection 2. Other combinations are skipped.
				if (socket == message.getFlags()) {
					if (message.getFlags() == 1 && connection == 0) {
						// Write the packet on the primary connection.
						StreamWriter writer = new StreamWriter(message.getFlags(), ConnectionManager.getInstance().getPrimaryOutput(), message.toBuffer());

						// Initiate write operation on dedicated thread.
						new Thread(writer).start();
					} else if (message.getFlags() == 2 && connection == 2) {
						// Write the packet on the secondary connection.
						StreamWriter writer = new StreamWriter(message.getFlags(), ConnectionManager.getInstance().getSecondaryOutput(), message.toBuffer());

						// Initiate write operation on dedicated thread.
						new Thread(writer).start();
					}

				}
			}
		}

	}

	/**
	 * Subscribes the transaction log of a stock (code 31): the server answers with the log so far
	 * (33), then with each new trade (43). The packet is cached like the other subscriptions.
	 */
	public static void requestTransactionLog(byte socket, int channel) throws StatusException {
		// Check if the primary socket is connected and logged in.
		if (!ConnectionManager.getInstance().isPrimaryConnected() || !ConnectionManager.getInstance().isPrimaryLoggedIn()) {
			throw ExceptionCache.getInstance().getOrCreate((byte) 2, (byte) 1);
		}

		StatusPacket packet = new StatusPacket(socket, channel);

		// Write the packet on the primary connection.
		StreamWriter writer = new StreamWriter((byte) 1, ConnectionManager.getInstance().getPrimaryOutput(), packet.toBuffer());

		// Initiate write operation on dedicated thread.
		new Thread(writer).start();

		// Register the packet in the cache.
		MessageCache.getInstance().add(packet);
	}

	/**
	 * Ends the transaction log subscription of requestTransactionLog.
	 */
	public static void cancelTransactionLog(byte socket, int channel) throws StatusException {
		sendFeedRequest(socket, channel, (short) 31);
	}
}
