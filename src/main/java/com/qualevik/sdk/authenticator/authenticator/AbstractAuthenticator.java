/*
 * Base authenticator that runs registration and authentication, either by launching a capture
 * activity or by building a capture fragment, and relays results to the caller's callback through
 * a Handler. Each register, authenticate and fragment call first creates a fresh handler id,
 * stores a Handler under it in a static bounded map and places the id in the capture arguments;
 * the static notify methods later post messages by id, which AuthenticatorCallbackHandler turns
 * into callback calls. Before capture, the stored extensions bundle is cleared, lock and
 * sign-timeout parameters are taken from the incoming extensions, and the lock state is checked.
 * initialize must run before other methods, since it sets the context and UI classes and
 * re-encrypts stored files when required.
 */
package com.qualevik.sdk.authenticator.authenticator;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.qualevik.sdk.authenticator.Authenticator;
import com.qualevik.sdk.authenticator.CaptureFragmentFactory;
import com.qualevik.sdk.authenticator.capture.CaptureActivity;
import com.qualevik.sdk.authenticator.capture.CaptureFragment;
import com.qualevik.sdk.authenticator.common.R;
import com.qualevik.sdk.authenticator.data.StorageUtils;
import com.qualevik.sdk.authenticator.exception.FragmentInitializationException;
import com.qualevik.sdk.authenticator.util.EventHandler;
import com.qualevik.sdk.crypto.CryptoSdk;
import com.qualevik.sdk.crypto.Reencryptor;
import com.qualevik.sdk.crypto.ReencryptorFactory;
import com.qualevik.sdk.crypto.SecureKeyStore;
import com.qualevik.sdk.crypto.SecureStorageFactory;
import com.qualevik.sdk.crypto.exception.SecurityFactoryException;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public abstract class AbstractAuthenticator implements Authenticator {

    /**
     * Key under which StorageUtils keeps the extensions bundle; each flow removes it first, and
     * getExtensions, sign and getAttestationData read it back.
     */
    public static final String EXTENSIONS = "extensions";

    /**
     * Static, so it is shared by every authenticator instance; maps handler id to Handler and
     * keeps at most 20 entries, so a notify call for an id that has been evicted finds no handler
     * and does nothing.
     */
    private static Map<String, Handler> handlerMap = createBoundedMap(20);
    /**
     * Source of handler ids; incrementAndGet gives "1", "2", and so on, so each setCallback call
     * gets a distinct id even across instances and threads.
     */
    private static final AtomicLong handlerIdCounter = new AtomicLong(0);

    private Context context;
    private Class registrationFragmentClass;
    private Class authenticationFragmentClass;
    private Class activityClass;
    /**
     * Id from the most recent setCallback; a new flow replaces it, while older ids stay in the map
     * until evicted or removed by notifyDestroy.
     */
    private String handlerId;

    private static <K, V> Map<K, V> createBoundedMap(final int capacity) {
        // Access-ordered (third argument true), so get as well as put refreshes an entry. For
        // capacity 20 the initial capacity is 200/7 = 28, which HashMap rounds up to a table of 32
        // with threshold 32 * 0.7 = 22, so the 21 entries present just before eviction never
        // trigger a resize.
        return new LinkedHashMap<K, V>((capacity * 10) / 7, 0.7f, true) {
            @Override
            public boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                // Called after each insert; once size passes capacity the least recently accessed
                // entry is dropped, so the map never holds more than capacity entries after a put.
                return size() > capacity;
            }
        };
    }

    /**
     * Exact, case-sensitive match against the subclass's list; an empty list means only the
     * getID() prefix selects files for re-encryption.
     */
    private boolean isEncryptedFilename(String filename) {
        boolean match = false;
        String encryptedFilenames[] = getEncryptedFilenames();
        for(String encryptedFilename : encryptedFilenames) {
            if (filename.equals(encryptedFilename)) {
                match = true;
                break;
            }
        }
        return match;
    }

    /**
     * Leaves context and all classes null; initialize must be called before any method that uses
     * them.
     */
    public AbstractAuthenticator() {
    }

    public AbstractAuthenticator(Context context) {
        // Passing null classes leaves the registration and authentication fragment classes null,
        // while the activity falls back to CaptureActivity.
        initialize(context, null, null, null, null);
    }

    public AbstractAuthenticator(Context context, CaptureFragmentFactory captureFragmentFactory) {
        // The factory must not be null, since initialize calls it directly; no extensions are
        // passed.
        initialize(context, captureFragmentFactory, null);
    }

    /**
     * Posts what=1 carrying an AuthenticationResponse. A null id or an id no longer in the map is
     * ignored silently, and any delay of zero or less sends at once.
     */
    public static void notifyAuthenticateComplete(String handlerId, String[] keyIds, Bundle extensions, long delay) {

        if (handlerId != null) {
            Handler handler = handlerMap.get(handlerId);

            if (handler != null) {

                Message msg = handler.obtainMessage(1,
                        new AuthenticationResponse(keyIds, extensions));

                if (delay < 1) {
                    // Send immediately
                    msg.sendToTarget();
                } else {
                    // Send after delay milliseconds
                    handler.sendMessageDelayed(msg, delay);
                }
            }
        }
    }

    /**
     * Only removes the map entry; messages already queued on that Handler are still delivered
     * because the Handler itself lives on in the message queue.
     */
    public static void notifyDestroy(String handlerId) {
        if (handlerId != null) {
            handlerMap.remove(handlerId);
        }
    }

    public static void notifyFailed(String handlerId, int code,
                                    String message, long delay) {

        if (handlerId != null) {
            Handler handler = handlerMap.get(handlerId);

            if (handler != null) {

                // The code goes into both arg1 and arg2, and the handler reads arg1.
                Message msg = handler.obtainMessage(2, code, code, message);

                if (delay < 1) {
                    // Send immediately
                    msg.sendToTarget();
                } else {
                    // Send after delay milliseconds
                    handler.sendMessageDelayed(msg, delay);
                }
            }
        }
    }

    public static void notifyRegisterComplete(String handlerId,
                                              String keyId, Bundle extensions, long delay) {

        if (handlerId != null) {
            Handler handler = handlerMap.get(handlerId);

            if (handler != null) {

                // The message carries only keyId; it is delivered as what=0.
                Message msg = handler.obtainMessage(0, keyId);

                if (delay < 1) {
                    // Send immediately
                    msg.sendToTarget();
                } else {
                    // Send after delay milliseconds
                    handler.sendMessageDelayed(msg, delay);
                }
            }
        }
    }

    public static void notifyVerificationAttemptFailed(String handlerId,
                                                       Bundle remainingAttempts, long delay) {
        if (handlerId != null) {
            Handler handler = handlerMap.get(handlerId);

            if (handler != null) {
                // what=3 with the remaining-attempts bundle passed through unchanged.
                Message msg = handler.obtainMessage(3, remainingAttempts);
                if (delay < 1) {
                    // Send immediately
                    msg.sendToTarget();
                } else {
                    // Send after delay milliseconds
                    handler.sendMessageDelayed(msg, delay);
                }
            }
        }
    }

    @Override
    public Factor getFactor() {
        // Together with getType, this picks the UI classes from the factory and is written into
        // the capture arguments as "extra.factor".
        return Factor.UNSUPPORTED;
    }

    @Override
    public Bitmap getIcon() {
        return BitmapFactory.decodeResource(getContext().getResources(), R.drawable.identityx);
    }

    /**
     * Each class the factory returns as null is replaced by the subclass default, so a factory may
     * override only some of the three.
     */
    public void initialize(Context context, CaptureFragmentFactory captureFragmentFactory, Bundle extensions) {

        Class registrationFragmentClass = captureFragmentFactory.getRegistrationFragment(getFactor(), getType());
        Class authenticationFragmentClass = captureFragmentFactory.getAuthenticationFragment(getFactor(), getType());
        Class activityClass = captureFragmentFactory.getActivity(getType());

        initialize(context,
                registrationFragmentClass != null ? registrationFragmentClass : getDefaultRegistrationFragment(),
                authenticationFragmentClass != null ? authenticationFragmentClass : getDefaultAuthenticationFragment(),
                activityClass != null ? activityClass : getDefaultActivity(), extensions);
    }

    /**
     * Step order matters: re-enroll and unlock requests in the extensions are applied before the
     * lock check, so an unlock value can clear a lock in the same call.
     */
    @Override
    public void authenticate(KeyInfo[] keysInfo,
                             Bundle extensions, AuthenticatorCallback callback) throws Exception {

        if (isSupported() == false) {
            // Thrown to the caller; unlike the fragment variants, nothing is wrapped here.
            throw new Exception("Not supported");
        }

        // Registers the new Handler before any failure path, although lock failures below are
        // delivered by calling the callback directly, not through the Handler.
        setCallback(callback);

        // Drops any bundle kept from an earlier flow so sign and getAttestationData cannot see its
        // values.
        StorageUtils.removeBundle(getContext(), EXTENSIONS);

        String reenrollKeyId = getReenrollKey(extensions);
        if (reenrollKeyId != null) {
            reenroll(reenrollKeyId);
        }

        String unlockKeyId = getUnlockKey(extensions);
        if (unlockKeyId != null) {
            unlock(unlockKeyId);
        }

        processCommonExtensions(extensions);

        if (isLocked()) {
            // Temporary locks report the remaining duration from storage as the message argument;
            // any other non-unlocked state gets the plain locked message. Both use code 7.
            if (StorageUtils.getDefaultStorage(context).isLocked(getID()) ==
                    Lock.TEMPORARY) {
                final int duration = StorageUtils.getDefaultStorage(context).
                        getTempLockTime(getID());
                callback.onFailed(this, 7,
                        context.getString(R.string.authenticator_locked_temp,
                                duration));
            } else {
                // Locked
                callback.onFailed(this, 7,
                        context.getString(R.string.authenticator_locked));
            }
            // No capture UI is launched while locked.
            return;
        }

        // if the user previously didnt complete an enrolment then send back the reg fragment
        if (isEnrolled()) {
            // When isEnrolled is true the authentication class is used; otherwise the registration
            // class is launched through the authentication path, with the key list but without the
            // registration flag.
            startAuthentication(authenticationFragmentClass, keysInfo, extensions,
                    callback);
        } else {
            startAuthentication(registrationFragmentClass, keysInfo, extensions, callback);
        }
    }

    @Override
    public Type getType() {
        return Type.STANDARD;
    }

    @Override
    public boolean isRegistered(String keyId) {

        return isRegistered(keyId, null);
    }

    @Override
    public boolean isRegistered(String keyId, String storeType) {

        // Any key store error is printed and reported as false, so a store failure looks the same
        // as an unregistered key.
        boolean isRegistered = false;
        try {
            isRegistered = getKeyStore(storeType).hasKey(keyId);
        } catch (Exception e) {

            e.printStackTrace();
        }
        return isRegistered;

    }

    @Override
    public void register(String keyId, Bundle extensions, AuthenticatorCallback callback) throws Exception {

        if (isSupported() == false) {

            throw new Exception("Not supported");
        }

        setCallback(callback);

        StorageUtils.removeBundle(getContext(), EXTENSIONS);

        processCommonExtensions(extensions);

        if (isLocked()) {
            if (StorageUtils.getDefaultStorage(context).isLocked(getID()) ==
                    Lock.TEMPORARY) {
                final int duration = StorageUtils.getDefaultStorage(context).
                        getTempLockTime(getID());
                callback.onFailed(this, 7,
                        context.getString(R.string.authenticator_locked_temp,
                                duration));
            } else {
                // Locked
                callback.onFailed(this, 7,
                        context.getString(R.string.authenticator_locked));
            }
            return;
        }

        // check if we're in the middle of an enrolment already and therfore start authentication
        if (isEnrolled()) {

            // The authentication class is launched with registration arguments
            // ("extra.registration" set), so the capture UI receives a registration request.
            startRegistration(authenticationFragmentClass, keyId, extensions,
                    callback);

        } else {
            // Records enrolment state with the "keyStoreOrder" extension, which may be null,
            // before the registration UI starts.
            StorageUtils.updateEnrolmentStorage(context, getID(), getKeyStoreOrderExtension(extensions));

            startRegistration(registrationFragmentClass, keyId, extensions,
                    callback);
        }
    }

    @Override
    public boolean deregister(String keyId, boolean backup) throws Exception {

        return deregister(keyId, null, backup);
    }

    @Override
    public boolean deregister(String keyId, String storeType, boolean backup) throws Exception {

        // storeType null resolves to the "Software" store in getKeyStore.
        return getKeyStore(storeType).removeKey(keyId);
    }

    public abstract boolean isEnrolled() throws Exception;

    @Override
    public byte[] sign(String keyId, byte[] data) throws Exception {
        return sign(keyId, null, data);
    }

    @Override
    public byte[] sign(String keyId, String storeType, byte[] data) throws Exception {
        // Signs only when the stored extensions hold a "token" timestamp in milliseconds; without
        // one the method returns null and the key store is never touched.
        byte signature[] = null;
        Bundle extensions = getExtensions();
        String timestamp = extensions.getString("token");
        if (timestamp != null) {
            long then = Long.valueOf(timestamp);
            long now = System.currentTimeMillis();
            long duration = now - then;
            // Example: token 1000, now 6000, timeout 3000 gives duration 5000, which exceeds 3000
            // and throws. A duration equal to the timeout still signs. A token that is not a
            // number makes Long.valueOf throw NumberFormatException.
            if (duration > StorageUtils.getDefaultStorage(context).
                    getSignTimeout(getID())) {
                throw new SignatureException(getContext().
                        getString(R.string.signature_time_out));
            }
            signature = getKeyStore(storeType).sign(keyId, data);
        }
        return signature;
    }

    @Override
    public byte[] getPublicKey(String keyId) throws Exception {
        return getPublicKey(keyId, null);
    }

    @Override
    public byte[] getPublicKey(String keyId, String storeType) throws Exception {
        // Returns the key's encoded form as produced by the key store's public key.
        return getKeyStore(storeType).getPublicKey(keyId).getEncoded();
    }

    public Class getEnroll() {
        return registrationFragmentClass;
    }

    public Class getAuthenticate() {
        return authenticationFragmentClass;
    }

    @Override
    public Bundle getExtensions() {
        return StorageUtils.getBundle(getContext(), EXTENSIONS);
    }

    @Override
    public Lock getLockState() {

        Lock lock;

        try {
            // Any storage error reports PERMANENT, so a failure to read state is treated as the
            // strictest lock.
            lock = StorageUtils.getDefaultStorage(context).
                    isLocked(getID());
        } catch (Exception exception) {
            exception.printStackTrace();
            lock = Lock.PERMANENT;
        }

        return lock;
    }

    @Override
    public Protection getKeyProtection() {

        CryptoSdk cryptoSdk = CryptoSdk.getInstance();
        if (cryptoSdk.isExtCryptoSupported()) {

            return Protection.TEE;

        } else if (cryptoSdk.isHardwareOsKeysSupported()) {

            return Protection.HARDWARE;
        }

        return Protection.SOFTWARE;
    }

    @Override
    public boolean isLocked() {

        boolean isLocked;
        try {
            // Every state other than UNLOCKED, temporary included, counts as locked, and errors
            // count as locked too.
            isLocked = StorageUtils.getDefaultStorage(context).isLocked(getID()) != Lock.UNLOCKED;
        } catch (Exception exception) {
            exception.printStackTrace();
            isLocked = true;
        }

        return isLocked;
    }

    @Override
    public long isLockedUntil() {

        long lockedUntil;
        try {
            lockedUntil = StorageUtils.getDefaultStorage(context).isLockUntil(getID());
        } catch (Exception exception) {
            exception.printStackTrace();
            // Zero is reported when storage fails.
            lockedUntil = 0;
        }

        return lockedUntil;
    }

    @Override
    public boolean unlock(String extension) throws Exception {
        // The extension value is handed to storage unchanged; storage decides whether it unlocks.
        return StorageUtils.getDefaultStorage(context).unlock(getID(), extension);
    }

    @Override
    public boolean reenroll(String extension) throws Exception {
        // Storage decides from the extension value whether enrolment is allowed again.
        return StorageUtils.getDefaultStorage(context).
                allowEnroll(getID(), extension);
    }

    /**
     * Mirrors register but returns a fragment instead of launching an activity, and reports lock
     * states by throwing FragmentInitializationException with code 7, plus the duration for
     * temporary locks.
     */
    @Override
    public CaptureFragment getRegistrationFragment(String keyId, Bundle extensions, AuthenticatorCallback callback) throws Exception {
        CaptureFragment fragment = null;
        try {
            if (isSupported() == false) {
                throw new Exception("Not supported");
            }

            setCallback(callback);

            StorageUtils.removeBundle(getContext(), EXTENSIONS);

            processCommonExtensions(extensions);

            if (isLocked()) {
                if (StorageUtils.getDefaultStorage(context).isLocked(getID()) ==
                        Lock.TEMPORARY) {
                    final int duration = StorageUtils.getDefaultStorage(context).
                            getTempLockTime(getID());
                    String message = context.getString(R.string.
                            authenticator_locked_temp, duration);
                    throw new FragmentInitializationException(7, message, duration);
                } else {
                    // Locked
                    String message = context.getString(R.string.
                            authenticator_locked);
                    throw new FragmentInitializationException(7, message);
                }
            }

            // check if we're in the middle of an enrolment already and therefore return the get
            // auth fragment
            if (isEnrolled()) {
                // As in register, the authentication class receives registration arguments when
                // isEnrolled is true.
                fragment = getRegistrationFragment(authenticationFragmentClass,
                        keyId, extensions, callback);

            } else {
                StorageUtils.updateEnrolmentStorage(context, getID(),
                        getKeyStoreOrderExtension(extensions));
                fragment = getRegistrationFragment(registrationFragmentClass,
                        keyId, extensions, callback);
            }
        } catch (FragmentInitializationException exception) {
            // Caught before the generic clause so codes 7 and 2005 reach the caller unchanged
            // instead of being rewrapped.
            throw exception;
        } catch (Exception exception) {
            // Every other failure, including the "Not supported" thrown above, becomes code 2007
            // carrying the original message.
            throw new FragmentInitializationException(2007,
                    exception.getMessage());
        }
        return fragment;
    }

    @Override
    public CaptureFragment getAuthenticationFragment(KeyInfo[] keysInfo,
                                                     Bundle extensions, AuthenticatorCallback callback) throws Exception {

        CaptureFragment fragment = null;

        try {

            if (isSupported() == false) {

                throw new Exception("Not supported");
            }

            setCallback(callback);

            StorageUtils.removeBundle(getContext(), EXTENSIONS);

            String reenrollKeyId = getReenrollKey(extensions);

            if (reenrollKeyId != null) {

                reenroll(reenrollKeyId);
            }

            String unlockKeyId = getUnlockKey(extensions);

            if (unlockKeyId != null) {

                unlock(unlockKeyId);
            }

            processCommonExtensions(extensions);

            if (isLocked()) {

                if (StorageUtils.getDefaultStorage(context).isLocked(getID()) ==
                        Lock.TEMPORARY) {
                    final int duration = StorageUtils.getDefaultStorage(context).
                            getTempLockTime(getID());
                    String message = context.getString(R.string.
                            authenticator_locked_temp, duration);
                    throw new FragmentInitializationException(7, message, duration);
                } else {
                    // Locked
                    String message = context.getString(R.string.
                            authenticator_locked);
                    throw new FragmentInitializationException(7, message);
                }
            }

            // if the user previously didnt complete an enrolment then send
            // back the reg fragment

            if (isEnrolled()) {
                fragment = getAuthenticationFragment(
                        authenticationFragmentClass, keysInfo, extensions,
                        callback);
            } else {
                fragment = getAuthenticationFragment(
                        registrationFragmentClass, keysInfo, extensions, callback);
            }

        } catch (FragmentInitializationException exception) {
            throw exception;

        } catch (Exception exception) {
            throw new FragmentInitializationException(2007, exception.getMessage());
        }

        return fragment;
    }

    @Override
    public void cancel() {

        // Sends a named event with no payload and no handler id, so it is not tied to any one
        // flow.
        EventHandler.getInstance(context).send("CancelAuthUI", null);
    }

    /**
     * Used by initialize when the factory supplies no registration class.
     */
    public abstract Class<?> getDefaultRegistrationFragment();

    public abstract Class<?> getDefaultAuthenticationFragment();

    /**
     * Files matched here, along with any file whose name starts with getID(), are re-encrypted by
     * performReencrypt.
     */
    public abstract String[] getEncryptedFilenames();

    public Class<?> getDefaultActivity() {

        return CaptureActivity.class;

    }

    /**
     * Returns the "keyStoreOrder" string, or null when the bundle or the value is absent.
     */
    public String getKeyStoreOrderExtension(Bundle extensions) {

        String keyStoreOrder = null;
        if (extensions != null) {
            keyStoreOrder = extensions.getString("keyStoreOrder");
            if (keyStoreOrder != null) {
                return keyStoreOrder;
            }
        }
        return keyStoreOrder;
    }

    /**
     * Builds the request on each call: EC keys, the given store order or "Software" when null, and
     * useSpecifiedKeyStore set to true.
     */
    public SecureKeyStore getKeyStore(String storeType) throws SecurityFactoryException {

        String keyStoreOrder = storeType;
        if (keyStoreOrder == null) {

            keyStoreOrder = "Software";
        }
        Bundle requestInfo = new Bundle();
        requestInfo.putString("key.property.algorithm", "EC");
        requestInfo.putString("keyStoreOrder", keyStoreOrder);
        requestInfo.putBoolean("useSpecifiedKeyStore", true);
        return SecureStorageFactory.getKeyStoreInstance(context, requestInfo);
    }

    public String createUUID() {
        return UUID.randomUUID().toString();
    }

    public boolean hasPermission(String requiredPermission) {
        // Runtime permissions exist only from API 23; below that, permissions are granted at
        // install time, so true is returned.
        if ((Build.VERSION.SDK_INT >= 23) &&
                context.checkSelfPermission(requiredPermission) != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            return true;
        }
    }

    public String getPublicKeyFormat() {
        return "X.509";
    }

    public String getAlgorithm() {
        return "SHA256withECDSA";
    }

    public String getPublicKeyType() {
        return "EC";
    }

    public String getAttestationType() {
        return "SurrogateBasic";
    }

    public String getAttestationData() {
        final String jsonString = getExtensions().getString("key.attestation");
        // The literal "p" is treated the same as an absent value and yields null.
        return (jsonString != null && !jsonString.equals("p")) ?  jsonString : null;
    }

    public void setCallback(AuthenticatorCallback callback) {
        // Handler(Callback) binds to the calling thread's Looper and throws on a thread that has
        // none, so callbacks run on the thread that started the flow.
        Handler handler = new Handler(new AuthenticatorCallbackHandler(this, callback));
        // The new id replaces handlerId; e.g. the third call in the process yields "3".
        this.handlerId = new Long(handlerIdCounter.incrementAndGet()).toString();
        handlerMap.put(getHandlerId(), handler);
    }

    public String getHandlerId() {
        return handlerId;
    }

    public Intent createCaptureActivityIntent() {
        Intent startIntent = new Intent(context, activityClass);
        // NEW_TASK is required because the stored context need not be an Activity, and starting an
        // activity from a non-activity context without it fails.
        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return startIntent;
    }

    public Context getContext() {
        return context;
    }

    public void startAuthentication(Class<?> fragmentClass, KeyInfo[] keysInfo,
                                    Bundle extensions, AuthenticatorCallback callback) throws Exception {

        // Keeps only keys that exist in their own store type; keys missing from the store are
        // dropped silently.
        ArrayList<String> keys = new ArrayList<String>();
        for (KeyInfo keyInfo : keysInfo) {
            String storeType = keyInfo.getKeyStoreType();
            if (getKeyStore(storeType).hasKey(keyInfo.getKey())) {
                keys.add(keyInfo.getKey());
            }
        }

        if (keys.isEmpty()) {
            // Reported synchronously through the callback, and no activity is launched.
            callback.onFailed(this, 2005, "No keys");
            return;
        }

        Bundle requestInfo = new Bundle();
        // false leaves "extra.managed" unset for the activity path.
        addCommonCaptureFragmentExtras(requestInfo, fragmentClass,
                extensions, false);
        requestInfo.putStringArray("extra.keys", keys.toArray(new String[0]));

        Intent startIntent = createCaptureActivityIntent();

        startIntent.putExtras(requestInfo);

        context.startActivity(startIntent);
    }

    public void startRegistration(Class<?> fragmentClass, String keyId,
                                  Bundle extensions, AuthenticatorCallback callback) throws Exception {

        // No key-presence check is made for registration.
        Bundle requestInfo = new Bundle();
        addCommonCaptureFragmentExtras(requestInfo, fragmentClass, extensions, false);
        requestInfo.putString("extra.key", keyId);
        requestInfo.putBoolean("extra.registration", true);

        Intent startIntent = createCaptureActivityIntent();

        startIntent.putExtras(requestInfo);

        context.startActivity(startIntent);
    }

    public CaptureFragment getRegistrationFragment(Class<?> fragmentClass,
                                                   String keyId, Bundle extensions, AuthenticatorCallback callback) throws Exception {

        Bundle requestInfo = new Bundle();
        addCommonCaptureFragmentExtras(requestInfo, fragmentClass, extensions, true);
        requestInfo.putString("extra.key", keyId);
        requestInfo.putBoolean("extra.registration", true);

        // newInstance needs a public no-argument constructor, and the cast fails if the class is
        // not a CaptureFragment.
        CaptureFragment fragment = (CaptureFragment) fragmentClass.newInstance();
        fragment.setArguments(requestInfo);
        return fragment;
    }

    public CaptureFragment getAuthenticationFragment(
            Class<?> fragmentClass,
            KeyInfo[] keysInfo,
            Bundle extensions, AuthenticatorCallback callback) throws Exception {

        ArrayList<String> keys = new ArrayList<String>();
        for (KeyInfo keyInfo : keysInfo) {
            String storeType = keyInfo.getKeyStoreType();
            if (getKeyStore(storeType).hasKey(keyInfo.getKey())) {
                keys.add(keyInfo.getKey());
            }
        }

        if (keys.isEmpty()) {
            // The fragment path throws instead of calling the callback, so the caller sees the
            // failure directly.
            throw new FragmentInitializationException(2005, "No keys");
        }

        Bundle requestInfo = new Bundle();
        // true sets "extra.managed", which only the fragment paths do.
        addCommonCaptureFragmentExtras(requestInfo, fragmentClass,
                extensions, true);
        requestInfo.putStringArray("extra.keys",
                keys.toArray(new String[0]));

        CaptureFragment fragment = (CaptureFragment) fragmentClass.newInstance();
        fragment.setArguments(requestInfo);
        return fragment;
    }

    public void addCommonCaptureFragmentExtras(Bundle requestInfo,
                                               Class<?> fragmentClass, Bundle extensions, boolean resumeCallback) {

        // The handler id carried here lets the capture UI pass it back to the static notify
        // methods; extensions are stored as given and may be null.
        requestInfo.putSerializable("extra.fragment", fragmentClass);
        requestInfo.putBundle("extra.extensions", extensions);
        requestInfo.putString("extra.id", getID());
        requestInfo.putString("extra.handler.id", getHandlerId());
        requestInfo.putString("extra.type", getType().toString());
        requestInfo.putString("extra.factor", getFactor().toString());
        if (resumeCallback) {
            requestInfo.putBoolean("extra.managed", true);
        }
    }

    public void performReencrypt() {

        Reencryptor reencryptor = ReencryptorFactory.
                getReencryptor(context);
        // For each matching private file, the bytes are read, re-encrypted and written back in
        // place.
        if (reencryptor.isReencryptRequired()) {
            for (String filename: context.fileList()) {
                if (filename.startsWith(getID())
                        || isEncryptedFilename(filename)) {
                    try {
                        final byte[] original = readFileBytes(filename);
                        final byte[] reencrypted = reencryptor.reencrypt(original);
                        writeFileBytes(filename, reencrypted);
                    }
                    catch (Exception exception) {
                        // A failure affects only that file; the loop continues with the rest.
                        Log.e("DAON", "Failed to re-encrypt file: " +
                                filename, exception);
                    }
                }
            }
        }
    }

    public void initialize(Context context,
                           Class registrationFragmentClass,
                           Class authenticationFragmentClass,
                           Class activityClass,
                           Bundle extensions) {

        this.context = context;
        this.registrationFragmentClass = registrationFragmentClass;
        // A null activity class falls back to CaptureActivity, so createCaptureActivityIntent
        // always has a target.
        this.activityClass = activityClass != null ?
                activityClass : CaptureActivity.class;
        this.authenticationFragmentClass = authenticationFragmentClass;

        // Runs last because it needs the context set above.
        performReencrypt();
    }

    public void processSignTimeoutExtension(Bundle extensions) throws Exception {
        if (extensions != null) {
            final String signTimeOut = extensions.getString("sign.timeout");
            // The value may be null when "sign.timeout" is absent; storage receives it as is.
            StorageUtils.getDefaultStorage(context).updateSignTimeout(getID(), signTimeOut);
        }
    }

    public void processCommonExtensions(Bundle extensions) throws Exception {
        if (extensions != null) {
            final String maxUnlocks = extensions.getString("lock.max.unlocks");
            final String suspendInit = extensions.getString("lock.suspend.init");
            final String suspendInc = extensions.getString("lock.suspend.inc");
            // Absent keys are passed as null; a null bundle skips this and leaves stored
            // parameters unchanged.
            StorageUtils.getDefaultStorage(context).updateLockParams(
                    getID(), maxUnlocks, suspendInit, suspendInc);
            processSignTimeoutExtension(extensions);
        }
    }

    private String getReenrollKey(Bundle extensions) {
        String reenrollKeyId = null;
        if (extensions != null) {
            // Returns the "reenroll" value, or null when absent.
            reenrollKeyId = extensions.getString("reenroll");
            if (reenrollKeyId != null) {
                return reenrollKeyId;
            }
        }
        return reenrollKeyId;
    }

    private String getUnlockKey(Bundle extensions) {
        String unlockKeyId = null;
        if (extensions != null) {
            // Returns the "unlock" value, or null when absent.
            unlockKeyId = extensions.getString("unlock");
            if (unlockKeyId != null) {
                return unlockKeyId;
            }
        }
        return unlockKeyId;
    }

    private byte[] readFileBytes(String filename) throws Exception {
        // open the file for reading
        FileInputStream iStream = context.openFileInput(filename);

        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        // The buffer is sized from available() and filled by one read call.
        byte[] contents = new byte[iStream.available()];

        try {
            // Read the file contents into the array
            iStream.read(contents);
        } finally {
            iStream.close();
            byteBuffer.close();
        }
        return contents;
    }

    private void writeFileBytes(String filename, byte [] data) throws Exception{

        // MODE_PRIVATE truncates, so the re-encrypted bytes replace the previous contents.
        FileOutputStream oStream = context.openFileOutput(filename, context.MODE_PRIVATE);
        try {
            oStream.write(data);
        } finally {
            if (oStream != null) {
                oStream.close();
            }
        }
    }


    /**
     * Maps the message codes used by the notify methods to callback calls: 0 register complete, 1
     * authenticate complete, 2 failed, 3 verification attempt failed.
     */
    public class AuthenticatorCallbackHandler implements Handler.Callback {

        Authenticator authenticator;
        AuthenticatorCallback callback;

        public AuthenticatorCallbackHandler(Authenticator authenticator,
                                            AuthenticatorCallback callback) {
            this.authenticator = authenticator;
            this.callback = callback;
        }

        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    callback.onRegisterComplete(authenticator, (String) msg.obj);
                    return true;

                case 1:
                    AuthenticationResponse response = (AuthenticationResponse) msg.obj;
                    // Only the key ids from the response are passed on.
                    callback.onAuthenticateComplete(authenticator, response.getKeys());
                    return true;

                case 2:
                    // The failure code travels in arg1.
                    callback.onFailed(authenticator, msg.arg1, (String) msg.obj);
                    return true;

                case 3:
                    callback.onVerificationAttemptFailed(authenticator, (Bundle) msg.obj);
                    return true;

                default:
                    // false lets Handler fall back to its own handleMessage, which does nothing in
                    // the base class.
                    return false;
            }
        }
    }
}
