/*
 * Stores received packets in eleven concurrent maps and lets callers remove them, test whether one
 * is the only one of its kind, and read a group back. add picks a map from the packet's class, and
 * for two classes also from a boolean. It stores the packet under a dotted string key built from
 * its type, sequence, an id or id list, flags and, for list packets, a mode. remove and isUnique
 * rebuild the same key from numeric arguments and pick the map from a module number, so they only
 * find a packet added earlier with matching values. getMessages returns one map's values by
 * module, and getInstance hands out a lazily created shared instance.
 */
package com.evvevik.connection;

import com.evvevik.cache.ExceptionCache;
import com.evvevik.error.StatusException;
import com.evvevik.message.Packet;
import com.evvevik.message.types.ArrayRequestPacket;
import com.evvevik.message.types.BooleanFlagPacket;
import com.evvevik.message.types.IdListPacket;
import com.evvevik.message.types.IdRequestPacket;
import com.evvevik.message.types.IntPacket;
import com.evvevik.message.types.MessagePacket;
import com.evvevik.message.types.MessageRequestPacket;
import com.evvevik.message.types.StatusPacket;
import com.evvevik.message.types.SubscribePacket;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The <code>MessageCache</code> holds packets grouped by their type.
 * Packets are keyed by vendor id, module, id and feature id joined by dots;
 * list packets are keyed by their id list and list id instead of a single id.
 */
public final class MessageCache {

    // attributes
    private ConcurrentHashMap<String, Packet> tickMessages = null;
    private ConcurrentHashMap<String, Packet> orderMessages = null;
    private ConcurrentHashMap<String, Packet> pendingOrderMessages = null;
    private ConcurrentHashMap<String, Packet> tradeMessages = null;
    private ConcurrentHashMap<String, Packet> cancelledTradeMessages = null;
    private ConcurrentHashMap<String, Packet> depthMessages = null;
    private ConcurrentHashMap<String, Packet> indexMessages = null;
    private ConcurrentHashMap<String, Packet> newsMessages = null;
    /**
     * Filled by add with StatusPacket entries; remove and isUnique reach it with module 31 or 32,
     * getMessages with module 32 or 50.
     */
    private ConcurrentHashMap<String, Packet> listMessages = null;
    /**
     * Filled with ArrayRequestPacket entries under the five-part id-list key; module 102 reaches
     * it.
     */
    private ConcurrentHashMap<String, Packet> listStatusMessages = null;
    /**
     * Filled with IdListPacket entries under the five-part id-list key; module 100 reaches it.
     */
    private ConcurrentHashMap<String, Packet> listMessageEntries = null;

    // singleton
    private static MessageCache instance;

    /**
     * Creates an <code>MessageCache</code> object.
     */
    public MessageCache() {
        super();

        // Every map is created here, so no method needs a null check on a field before using it.
        tickMessages = new ConcurrentHashMap<String, Packet>();
        orderMessages = new ConcurrentHashMap<String, Packet>();
        pendingOrderMessages = new ConcurrentHashMap<String, Packet>();
        tradeMessages = new ConcurrentHashMap<String, Packet>();
        cancelledTradeMessages = new ConcurrentHashMap<String, Packet>();
        depthMessages = new ConcurrentHashMap<String, Packet>();
        indexMessages = new ConcurrentHashMap<String, Packet>();
        newsMessages = new ConcurrentHashMap<String, Packet>();
        listMessages = new ConcurrentHashMap<String, Packet>();
        listStatusMessages = new ConcurrentHashMap<String, Packet>();
        listMessageEntries = new ConcurrentHashMap<String, Packet>();
    }

    /**
     * Registers the <code>Packet</code>.
     *
     * @param message  packet
     */
    public final void add(Packet message) {

        // The branches are tried in order and the first instanceof match wins; a null packet, or
        // one of any class not listed, matches none and is dropped without error. Each branch
        // joins type, sequence, an id and flags with dots, the order that remove and isUnique use
        // for vendor id, module, id and feature id, so a packet is found again only when all four
        // match. Example: type 3, sequence 22, message id 1001, flags 2 gives "3.22.1001.2".
        if (message instanceof MessagePacket) {
            StringBuilder key = new StringBuilder();
            key.append(((MessagePacket) message).getType());
            key.append(".");
            key.append(((MessagePacket) message).getSequence());
            key.append(".");
            key.append(((MessagePacket) message).getMessageId());
            key.append(".");
            key.append(((MessagePacket) message).getFlags());
            // put replaces any packet already stored under an equal key, so of several duplicates
            // only the latest is kept.
            tickMessages.put(key.toString(), message);
        } else if (message instanceof BooleanFlagPacket) {
            // The enabled flag chooses between two maps with the same key layout; a later packet
            // with the same key but the other flag goes into the other map and leaves the earlier
            // entry in place.
            if (((BooleanFlagPacket) message).isEnabled()) {
                StringBuilder key = new StringBuilder();
                key.append(((BooleanFlagPacket) message).getType());
                key.append(".");
                key.append(((BooleanFlagPacket) message).getSequence());
                key.append(".");
                key.append(((BooleanFlagPacket) message).getValue());
                key.append(".");
                key.append(((BooleanFlagPacket) message).getFlags());
                orderMessages.put(key.toString(), message);
            } else {
                StringBuilder key = new StringBuilder();
                key.append( ((BooleanFlagPacket) message).getType());
                key.append(".");
                key.append(((BooleanFlagPacket) message).getSequence());
                key.append(".");
                key.append(((BooleanFlagPacket) message).getValue());
                key.append(".");
                key.append(((BooleanFlagPacket) message).getFlags());
                pendingOrderMessages.put(key.toString(), message);
            }
        } else if (message instanceof SubscribePacket) {
            // As with BooleanFlagPacket, the subscribed flag picks the map, and an entry in one
            // map stays when a packet with the same key lands in the other.
            if (((SubscribePacket) message).isSubscribed()) {
                StringBuilder key = new StringBuilder();
                key.append(((SubscribePacket) message).getType());
                key.append(".");
                key.append(((SubscribePacket) message).getSequence());
                key.append(".");
                key.append(((SubscribePacket) message).getChannelId());
                key.append(".");
                key.append(((SubscribePacket) message).getFlags());
                tradeMessages.put(key.toString(), message);
            } else {
                StringBuilder key = new StringBuilder();
                key.append(((SubscribePacket) message).getType());
                key.append(".");
                key.append(((SubscribePacket) message).getSequence());
                key.append(".");
                key.append(((SubscribePacket) message).getChannelId());
                key.append(".");
                key.append(((SubscribePacket) message).getFlags());
                cancelledTradeMessages.put(key.toString(), message);
            }
        } else if (message instanceof IdRequestPacket) {
            // IdRequestPacket, IntPacket, MessageRequestPacket and StatusPacket all use getId as
            // the third key part; only the target map differs.
            StringBuilder key = new StringBuilder();
            key.append(((IdRequestPacket) message).getType());
            key.append(".");
            key.append(((IdRequestPacket) message).getSequence());
            key.append(".");
            key.append(((IdRequestPacket) message).getId());
            key.append(".");
            key.append(((IdRequestPacket) message).getFlags());
            depthMessages.put(key.toString(), message);
        } else if (message instanceof IntPacket) {
            StringBuilder key = new StringBuilder();
            key.append(((IntPacket) message).getType());
            key.append(".");
            key.append(((IntPacket) message).getSequence());
            key.append(".");
            key.append(((IntPacket) message).getId());
            key.append(".");
            key.append(((IntPacket) message).getFlags());
            indexMessages.put(key.toString(), message);
        } else if (message instanceof MessageRequestPacket) {
            StringBuilder key = new StringBuilder();
            key.append(((MessageRequestPacket) message).getType());
            key.append(".");
            key.append(((MessageRequestPacket) message).getSequence());
            key.append(".");
            key.append(((MessageRequestPacket) message).getId());
            key.append(".");
            key.append(((MessageRequestPacket) message).getFlags());
            newsMessages.put(key.toString(), message);
        } else if (message instanceof StatusPacket) {
            StringBuilder key = new StringBuilder();
            key.append(((StatusPacket) message).getType());
            key.append(".");
            key.append(((StatusPacket) message).getSequence());
            key.append(".");
            key.append(((StatusPacket) message).getId());
            key.append(".");
            key.append(((StatusPacket) message).getFlags());
            listMessages.put(key.toString(), message);
        } else if (message instanceof IdListPacket) {
            // List packets write every id followed by a comma as the third part and add the mode
            // as a fifth, giving type.sequence.ids.flags.mode. Example: type 3, sequence 100, ids
            // 5 and 9, flags 1, mode 7 gives "3.100.5,9,.1.7"; an empty id list gives
            // "3.100..1.7". Ids keep their given order, so the same ids in another order form
            // another key.
            StringBuilder key = new StringBuilder();
            key.append(message.getType());
            key.append(".");
            key.append(message.getSequence());
            key.append(".");

            for (int id : ((IdListPacket) message).getIds()) {
                key.append(id);
                key.append(",");
            }

            key.append(".");
            // The list variants of remove and isUnique put the constant 1 in this place, so only
            // list packets whose flags append as 1 can be reached through them.
            key.append(message.getFlags());
            key.append(".");
            // The mode fills the place where the list variants of remove and isUnique put listId.
            key.append(((IdListPacket) message).getMode());

            listMessageEntries.put(key.toString(), message);
        } else if (message instanceof ArrayRequestPacket) {
            // Builds the same five-part key as the IdListPacket branch; the list variants of
            // remove and isUnique use one layout for modules 100 and 102, so changing one branch
            // alone would leave one kind of list packet unreachable.
            StringBuilder key = new StringBuilder();
            key.append(message.getType());
            key.append(".");
            key.append(message.getSequence());
            key.append(".");

            for (int id : ((ArrayRequestPacket) message).getIds()) {
                key.append(id);
                key.append(",");
            }

            key.append(".");
            key.append(message.getFlags());
            key.append(".");
            key.append(((ArrayRequestPacket) message).getMode());

            listStatusMessages.put(key.toString(), message);
        }
    }

    /**
     * Removes the cached packet with the given key.
     *
     * @param vendorId  vendor id
     * @param featureId  feature id
     * @param module  module
     * @param id  id
     *
     * @throws StatusException  if the operation failed
     */
    public final void remove(byte vendorId, byte featureId, short module,
            int id) throws StatusException {
        // Built in the same order add uses. Example: vendorId 3, module 22, id 1001, featureId 2
        // gives "3.22.1001.2", which removes the entry added for a MessagePacket with type 3,
        // sequence 22, message id 1001 and flags 2.
        StringBuilder key = new StringBuilder();
        key.append(vendorId);
        key.append(".");
        key.append(module);
        key.append(".");
        key.append(id);
        key.append(".");
        key.append(featureId);

        // The module picks the map, and 31 and 32 both reach listMessages. Any other module
        // matches no case and the call does nothing; removing a key that is not stored is also a
        // no-op, and nothing in the body throws StatusException itself.
        switch (module) {
            case 22:
                tickMessages.remove(key.toString());
                break;
            case 34:
                orderMessages.remove(key.toString());
                break;
            case 37:
                pendingOrderMessages.remove(key.toString());
                break;
            case 25:
                tradeMessages.remove(key.toString());
                break;
            case 28:
                cancelledTradeMessages.remove(key.toString());
                break;
            case 40:
                depthMessages.remove(key.toString());
                break;
            case 44:
                indexMessages.remove(key.toString());
                break;
            case 46:
                newsMessages.remove(key.toString());
                break;
            case 31:
            case 32:
                listMessages.remove(key.toString());
                break;
        }
    }

    /**
     * Removes the cached list packet with the given key.
     *
     * @param vendorId  vendor id
     * @param module  module
     * @param ids  ids
     * @param listId  list Id
     *
     * @throws StatusException  if the operation failed
     */
    public final void remove(byte vendorId, short module,
            ArrayList<Integer> ids, int listId) throws StatusException {
        // Builds vendorId.module.ids.1.listId, the layout add uses for list packets. Example:
        // vendorId 3, module 100, ids [5, 9], listId 7 gives "3.100.5,9,.1.7". A null element in
        // ids throws NullPointerException when it is unboxed to int.
        StringBuilder key = new StringBuilder();
        key.append(vendorId);
        key.append(".");
        key.append(module);
        key.append(".");
        for (int id : ids) {
            key.append(id);
            key.append(",");
        }

        // list keys always use feature id 1
        key.append(".");
        key.append(1);
        key.append(".");
        key.append(listId);

        // Only modules 100 and 102 are handled; any other module does nothing, and a key that is
        // not stored is ignored.
        switch (module) {
            case 100:
                listMessageEntries.remove(key.toString());
                break;
            case 102:
                listStatusMessages.remove(key.toString());
                break;
        }
    }

    /**
     * Whether the cached <code>Packet</code> is unique, that is no other
     * cached key contains the same module, id and feature id.
     *
     * @param vendorId  vendor id
     * @param featureId  feature id
     * @param module  module
     * @param id  id
     *
     * @return boolean
     *
     * @throws StatusException  if no packet is cached under the key or the module is not known
     */
    public final boolean isUnique(byte vendorId, byte featureId, short module,
            int id) throws StatusException {
        // The key must equal a stored key exactly, so the packet must have been added with type,
        // sequence, id and flags equal to vendorId, module, id and featureId.
        StringBuilder key = new StringBuilder();
        key.append(vendorId);
        key.append(".");
        key.append(module);
        key.append(".");
        key.append(id);
        key.append(".");
        key.append(featureId);

        // A key that is not cached throws the exception ExceptionCache returns for code 4 and the
        // feature id. A module without a case throws StatusException with code 5. Otherwise the
        // result is false as soon as another key in the same map ends with ".module.id.feature",
        // which in this key layout means the same module, id and feature id under another vendor
        // id. For example, with "3.22.1001.2" and "7.22.1001.2" both cached, neither is unique.
        switch (module) {
            // Each case first requires the exact key, then scans the full key set of that one map
            // only; keys held in the other maps are never compared.
            case 22:
                if (tickMessages.get(key.toString()) == null) {
                    throw ExceptionCache.getInstance().getOrCreate(
                            (byte) 4, featureId);
                }
                // Iterating the keySet of a ConcurrentHashMap is weakly consistent: keys added or
                // removed by other threads during the scan may or may not be seen, and the scan
                // does not throw ConcurrentModificationException.
                for (String existingKey : tickMessages.keySet()) {
                    if (!key.toString().equals(existingKey)) {
                        // This is a suffix match, so the vendor id in front of the first dot is
                        // not compared.
                        if (existingKey.endsWith(new StringBuilder().append(".").append(module).append(".").append(id).append(".").append(featureId).toString())) {
                            return false;
                        }
                    }
                }
                break;

            case 34:
                if (orderMessages.get(key.toString()) == null) {
                    throw ExceptionCache.getInstance().getOrCreate(
                            (byte) 4, featureId);
                }
                for (String existingKey : orderMessages.keySet()) {
                    if (!key.toString().equals(existingKey)) {
                        if (existingKey.endsWith(new StringBuilder().append(".").append(module).append(".").append(id).append(".").append(featureId).toString())) {
                            return false;
                        }
                    }
                }
                break;

            case 37:
                if (pendingOrderMessages.get(key.toString()) == null) {
                    throw ExceptionCache.getInstance().getOrCreate(
                            (byte) 4, featureId);
                }
                for (String existingKey : pendingOrderMessages.keySet()) {
                    if (!key.toString().equals(existingKey)) {
                        if (existingKey.endsWith(new StringBuilder().append(".").append(module).append(".").append(id).append(".").append(featureId).toString())) {
                            return false;
                        }
                    }
                }
                break;

            case 25:
                if (tradeMessages.get(key.toString()) == null) {
                    throw ExceptionCache.getInstance().getOrCreate(
                            (byte) 4, featureId);
                }
                for (String existingKey : tradeMessages.keySet()) {
                    if (!key.toString().equals(existingKey)) {
                        if (existingKey.endsWith(new StringBuilder().append(".").append(module).append(".").append(id).append(".").append(featureId).toString())) {
                            return false;
                        }
                    }
                }
                break;

            case 28:
                if (cancelledTradeMessages.get(key.toString()) == null) {
                    throw ExceptionCache.getInstance().getOrCreate(
                            (byte) 4, featureId);
                }
                for (String existingKey : cancelledTradeMessages.keySet()) {
                    if (!key.toString().equals(existingKey)) {
                        if (existingKey.endsWith(new StringBuilder().append(".").append(module).append(".").append(id).append(".").append(featureId).toString())) {
                            return false;
                        }
                    }
                }
                break;

            case 40:
                if (depthMessages.get(key.toString()) == null) {
                    throw ExceptionCache.getInstance().getOrCreate(
                            (byte) 4, featureId);
                }
                for (String existingKey : depthMessages.keySet()) {
                    if (!key.toString().equals(existingKey)) {
                        if (existingKey.endsWith(new StringBuilder().append(".").append(module).append(".").append(id).append(".").append(featureId).toString())) {
                            return false;
                        }
                    }
                }
                break;

            case 44:
                if (indexMessages.get(key.toString()) == null) {
                    throw ExceptionCache.getInstance().getOrCreate(
                            (byte) 4, featureId);
                }
                for (String existingKey : indexMessages.keySet()) {
                    if (!key.toString().equals(existingKey)) {
                        if (existingKey.endsWith(new StringBuilder().append(".").append(module).append(".").append(id).append(".").append(featureId).toString())) {
                            return false;
                        }
                    }
                }
                break;

            case 46:
                if (newsMessages.get(key.toString()) == null) {
                    throw ExceptionCache.getInstance().getOrCreate(
                            (byte) 4, featureId);
                }
                for (String existingKey : newsMessages.keySet()) {
                    if (!key.toString().equals(existingKey)) {
                        if (existingKey.endsWith(new StringBuilder().append(".").append(module).append(".").append(id).append(".").append(featureId).toString())) {
                            return false;
                        }
                    }
                }
                break;

            // Modules 31 and 32 share listMessages, but the suffix holds the module passed in, so
            // a key stored with sequence 31 does not match a check for 32, nor the reverse.
            case 31:
            case 32:
                if (listMessages.get(key.toString()) == null) {
                    throw ExceptionCache.getInstance().getOrCreate(
                            (byte) 4, featureId);
                }
                for (String existingKey : listMessages.keySet()) {
                    if (!key.toString().equals(existingKey)) {
                        if (existingKey.endsWith(new StringBuilder().append(".").append(module).append(".").append(id).append(".").append(featureId).toString())) {
                            return false;
                        }
                    }
                }
                break;

            default:
                throw new StatusException((byte) 5);
        }

        // True is returned only when the exact key was cached and no other key in the chosen map
        // ended with the same module, id and feature id.
        return true;
    }

    /**
     * Whether the cached list packet is unique, that is no other cached key
     * contains the same module, id list and list id.
     *
     * @param vendorId  vendor id
     * @param module  module
     * @param ids  ids
     * @param listId  list Id
     *
     * @return boolean
     *
     * @throws StatusException  if no packet is cached under the key or the module is not known
     */
    public final boolean isUnique(byte vendorId, short module,
            ArrayList<Integer> ids, int listId) throws StatusException {
        // The id list is built once and reused for both the exact key and the suffix, so the two
        // always agree; ids [5, 9] become "5,9," and an empty list becomes an empty string.
        StringBuilder idList = new StringBuilder();
        for (int id : ids) {
            idList.append(id);
            idList.append(",");
        }

        StringBuilder key = new StringBuilder();
        key.append(vendorId);
        key.append(".");
        key.append(module);
        key.append(".");
        key.append(idList);

        // list keys always use feature id 1
        key.append(".");
        key.append(1);
        key.append(".");
        key.append(listId);

        // Example: vendorId 3, module 100, ids [5, 9], listId 7 gives key "3.100.5,9,.1.7" and
        // suffix ".100.5,9,.1.7"; a stored "8.100.5,9,.1.7" matches the suffix and the result is
        // false, while "8.100.9,5,.1.7" does not match.
        switch (module) {
            case 100:
                if (listMessageEntries.get(key.toString()) == null) {
                    // Unlike the single-id variant, the exception is looked up with the constant 1
                    // in the feature id place, the same value the key uses.
                    throw ExceptionCache.getInstance().getOrCreate(
                            (byte) 4, (byte) 1);
                }
                for (String existingKey : listMessageEntries.keySet()) {
                    if (!key.toString().equals(existingKey)) {
                        if (existingKey.endsWith(new StringBuilder().append(".").append(module).append(".").append(idList).append(".").append(1).append(".").append(listId).toString())) {
                            return false;
                        }
                    }
                }
                break;

            case 102:
                if (listStatusMessages.get(key.toString()) == null) {
                    throw ExceptionCache.getInstance().getOrCreate(
                            (byte) 4, (byte) 1);
                }
                for (String existingKey : listStatusMessages.keySet()) {
                    if (!key.toString().equals(existingKey)) {
                        if (existingKey.endsWith(new StringBuilder().append(".").append(module).append(".").append(idList).append(".").append(1).append(".").append(listId).toString())) {
                            return false;
                        }
                    }
                }
                break;

            default:
                // Modules other than 100 and 102 end here with StatusException code 5 before any
                // map is read.
                throw new StatusException((byte) 5);
        }

        // True means the exact key was found and no other key in that map ended with the same
        // module, id list, 1 and list id.
        return true;
    }

    /**
     * Gets the messages.
     *
     * @param module  module
     *
     * @return Collection, or null if the module is not known
     */
    public final Collection<Packet> getMessages(short module) {
        // Starts as null, so a module with no case returns null rather than an empty collection,
        // and callers must check for it.
        Collection<Packet> result = null;

        // The values() view of a ConcurrentHashMap is live: later add and remove calls show
        // through it, and removing an element through the view removes it from the cache. Modules
        // 32 and 50 both return listMessages.
        switch (module) {
            case 22:
                result = tickMessages.values();
                break;

            case 34:
                result = orderMessages.values();
                break;

            case 37:
                result = pendingOrderMessages.values();
                break;

            case 25:
                result = tradeMessages.values();
                break;

            case 28:
                result = cancelledTradeMessages.values();
                break;

            case 40:
                result = depthMessages.values();
                break;

            case 44:
                result = indexMessages.values();
                break;

            case 46:
                result = newsMessages.values();
                break;

            case 100:
                result = listMessageEntries.values();
                break;

            case 102:
                result = listStatusMessages.values();
                break;

            case 32:
            case 50:
                result = listMessages.values();
                break;
        }

        return result;
    }

    /**
     * Gets the <code>MessageCache</code> instance.
     *
     * @return MessageCache instance
     */
    public static MessageCache getInstance() {
        // Created by the first call that finds no instance and shared by later callers; the public
        // constructor still allows separate caches with their own maps.
        if (instance == null) {
            instance = new MessageCache();
        }

        return instance;
    }
}
