/*
 * Returns the first non-loopback IPv4 address found while walking network interfaces in
 * enumeration order. Any exception, or the absence of such an address, yields an empty string, so
 * callers cannot tell an error apart from no address.
 */
package com.evvevik.bs.net;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import org.apache.http.conn.util.InetAddressUtils;

public final class LocalIp {
    public static String getLocalIpAddress() {
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress inetAddress : Collections.list(intf.getInetAddresses())) {
                    if (!inetAddress.isLoopbackAddress()) {
                        // Non-IPv4 addresses such as IPv6 ones fail the next check and are
                        // skipped.
                        String sAddr = inetAddress.getHostAddress().toUpperCase();
                        if (InetAddressUtils.isIPv4Address(sAddr)) {
                            return sAddr;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return "";
    }
}
