/*
 * Builds a text description of the running machine and generates hexadecimal ids from it.
 * getSystemInfo joins the OS name, architecture, OS version and user name with "::", then appends
 * interface data from collectNetworkInfo, which pairs each interface's MAC text with its IP list.
 * The result is computed once into the static machineId when the class loads. generateUniqueId
 * hashes machineId, the Runtime and the current thread, then adds the time and a random value,
 * each as fixed-width hex.
 */
package com.rallatra.patrol;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Enumeration;

public class DeviceIdentifier {
    /**
     * Set once during class initialization, so the interface lookups run on first use of the
     * class; generateUniqueId reads it.
     */
    public static String machineId = getSystemInfo();
    
    public static StringBuffer collectNetworkInfo() {
        Enumeration<NetworkInterface> ifs;
        try {
            ifs = NetworkInterface.getNetworkInterfaces();
        } catch (Throwable t) {
            // Returns null rather than an empty buffer, which is what makes getSystemInfo fall
            // back to the local host address.
            return null;
        }
        StringBuffer ifarray = new StringBuffer();
        while (ifs.hasMoreElements()) {
            NetworkInterface nicard = (NetworkInterface) ifs.nextElement();
            StringBuffer mac = getMacAddress(nicard);
            StringBuffer ifentry = getIpAddresses(nicard);
            
            StringBuffer idstr = new StringBuffer();
            if (mac != null)
                idstr.append(mac);
            if (ifentry != null) {
                if (idstr.length() > 0)
                    idstr.append('=');
                idstr.append(ifentry);
            }
            
            // Append the string if not empty
            if (idstr.length() > 0) {
                if (ifarray.length() > 0)
                    ifarray.append(';');
                ifarray.append(idstr);
            }
        }
        
        // One "mac=ip,ip" entry per interface, separated by ';'
        return ifarray;
    }
    public static StringBuffer getIpAddresses(
        NetworkInterface nicard) {
        StringBuffer ifentry = new StringBuffer();
        Enumeration<InetAddress> nicaddrs = nicard.getInetAddresses();
        while (nicaddrs.hasMoreElements()) {
            InetAddress ip = (InetAddress) nicaddrs.nextElement();
            if (ifentry.length() > 0)
                ifentry.append(',');
            ifentry.append(ip.getHostAddress());
        }
        return ifentry;
    }
    public static void append8Hex(
        StringBuffer uuid,
        int ival) {
        String hex = Integer.toHexString(ival);

        // Left-pads to exactly 8 digits; negative ints print in two's complement, so 255 gives
        // "000000ff" and -1 gives "ffffffff".
        for (int i = 8; i > hex.length(); i--)
            uuid.append('0');
        uuid.append(hex);
    }
    public static void append16Hex(
        StringBuffer uuid,
        long ival) {
        String hex = Long.toHexString(ival);

        for (int i = 16; i > hex.length(); i--)
            uuid.append('0');
        uuid.append(hex);
    }
    public static void appendHashCode(
        StringBuffer uuid,
        Object obj) {
        append8Hex(uuid, obj.hashCode());
    }
    public static String generateUniqueId() {
        StringBuffer uuid = new StringBuffer();

        // Hash the identifier for the system to provide some
        // unique parts
        appendHashCode(uuid, machineId);

        // Use some JVM specific state to make the value more unique
        appendHashCode(uuid, Runtime.getRuntime());
        appendHashCode(uuid, Thread.currentThread());
        // Add the current time
        append16Hex(uuid, System.currentTimeMillis());

        // Use a random value to make the ID more unique
        append8Hex(uuid, randomInt());

        // Always 48 hex characters: three 8-digit hash codes, 16 digits of time and 8 random
        // digits.
        return uuid.toString();
    }
    public static StringBuffer getMacAddress(
        NetworkInterface nicard) {
        byte mac[] = null;
        try {
            mac = nicard.getHardwareAddress();
        } catch (Throwable ex) {
        }
        StringBuffer idstr = new StringBuffer();
        if (mac != null) {
            for (int i = 0; i < mac.length; i++) {
                if (idstr.length() > 0)
                    idstr.append("-");
                // Masking with 0xFF turns the signed byte into 0..255, so 0xFA prints as "fa" and
                // not "fffffffa"; a byte of 10 gets a leading zero and prints as "0a".
                String hexadecimal = Integer.toHexString(mac[i] & 0xFF);
                if (hexadecimal.length() == 1)
                    idstr.append('0');
                idstr.append(hexadecimal);
            }
        }
        return idstr;
    }
    public static int randomInt() {
        // Scales Math.random into 0..Integer.MAX_VALUE, so the value is never negative and its top
        // hex digit is at most 7.
        return (int) Math.round(Math.random() * (double) Integer.MAX_VALUE);
    }
    public static String getSystemInfo() {
        StringBuffer sysid = new StringBuffer();
        // A missing system property is appended as the text "null".
        sysid.append(System.getProperty("os.name"));
        sysid.append("::");
        sysid.append(System.getProperty("os.arch"));
        sysid.append("::");
        sysid.append(System.getProperty("os.version"));
        sysid.append("::");
        sysid.append(System.getProperty("user.name"));
        sysid.append("::");
        StringBuffer ifinfo = collectNetworkInfo();
        if (ifinfo != null)
            sysid.append(ifinfo);
        else {
            // Runs only when listing interfaces failed; an UnknownHostException leaves the text
            // ending in "::".
            try {
                sysid.append(InetAddress.getLocalHost().getHostAddress());
            } catch (UnknownHostException ex2) {
            }
        }
        return sysid.toString();
    }
}
