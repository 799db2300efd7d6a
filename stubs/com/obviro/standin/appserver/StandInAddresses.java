// Stand-in for the application server's reading of network addresses: the IPv4 addresses a discovery network covers.
package com.obviro.standin.appserver;

import com.obviro.redcell.interfaces.equipment.discovery.NetworkAddressType;

import java.util.ArrayList;
import java.util.List;

/**
 * IPv4 addresses as numbers and the ranges (first, last) a network of a discovery profile covers:
 * a subnet (address and mask), a CIDR address (address and prefix length), an IP address set (items
 * "a", "a-b", "a-n" for the last octet, "a/n", apart by commas or spaces), a broadcast or host
 * address (that address). A host name or an IPv6 address covers no IPv4 address.
 */
final class StandInAddresses
{
    private StandInAddresses()
    {
    }

    /**
     * @throws IllegalArgumentException when the network is not one of its type
     */
    static List<long[]> ranges(NetworkAddressType type, String start, String end)
    {
        List<long[]> ranges = new ArrayList<long[]>();
        if (start == null || start.trim().length() == 0)
            throw new IllegalArgumentException("No address given");
        start = start.trim();
        end = end != null ? end.trim() : "";
        if (type == null)
            type = NetworkAddressType.IP_SET;
        switch (type)
        {
        case SUBNET:
            ranges.add(masked(address(start), address(end)));
            break;
        case CIDR:
            if (start.indexOf('/') > -1)
                ranges.add(prefixed(start));
            else
                ranges.add(prefixed(start + "/" + (end.length() > 0 ? end : "32")));
            break;
        case IP_SET:
            for (String item : start.split("[,\\s]+"))
                ranges.add(item(item));
            break;
        case BROADCAST:
            long b = address(start);
            ranges.add(new long[] { b, b });
            break;
        case HOSTNAME:
        case IPV6:
        default:
            break;
        }
        return ranges;
    }

    private static long[] item(String item)
    {
        if (item.indexOf('/') > -1)
            return prefixed(item);
        int dash = item.indexOf('-');
        if (dash < 0)
        {
            long a = address(item);
            return new long[] { a, a };
        }
        long first = address(item.substring(0, dash));
        String last = item.substring(dash + 1);
        long end = last.indexOf('.') > -1 ? address(last) : (first & 0xFFFFFF00L) | octet(last);
        if (end < first)
            throw new IllegalArgumentException("The range " + item + " ends before it starts");
        return new long[] { first, end };
    }

    private static long[] prefixed(String cidr)
    {
        int slash = cidr.indexOf('/');
        long a = address(cidr.substring(0, slash));
        int bits;
        try
        {
            bits = Integer.parseInt(cidr.substring(slash + 1).trim());
        }
        catch (NumberFormatException e)
        {
            throw new IllegalArgumentException("Not a prefix length: " + cidr);
        }
        if (bits < 0 || bits > 32)
            throw new IllegalArgumentException("Not a prefix length: " + cidr);
        long mask = bits == 0 ? 0 : (0xFFFFFFFFL << (32 - bits)) & 0xFFFFFFFFL;
        return masked(a, mask);
    }

    private static long[] masked(long address, long mask)
    {
        long network = address & mask;
        return new long[] { network, network | (~mask & 0xFFFFFFFFL) };
    }

    private static int octet(String text)
    {
        try
        {
            int n = Integer.parseInt(text);
            if (n >= 0 && n <= 255)
                return n;
        }
        catch (NumberFormatException e)
        {
            // not a number
        }
        throw new IllegalArgumentException("Not an address octet: " + text);
    }

    private static long address(String text)
    {
        long a = toLong(text);
        if (a < 0)
            throw new IllegalArgumentException("Not an IPv4 address: " + text);
        return a;
    }

    /**
     * The address as a number, or -1 when the text is not an IPv4 address.
     */
    static long toLong(String text)
    {
        if (text == null)
            return -1;
        String[] parts = text.trim().split("\\.", -1);
        if (parts.length != 4)
            return -1;
        long a = 0;
        for (String p : parts)
        {
            try
            {
                int n = Integer.parseInt(p);
                if (n < 0 || n > 255)
                    return -1;
                a = a << 8 | n;
            }
            catch (NumberFormatException e)
            {
                return -1;
            }
        }
        return a;
    }

    static boolean within(long address, List<long[]> ranges)
    {
        for (long[] r : ranges)
        {
            if (address >= r[0] && address <= r[1])
                return true;
        }
        return false;
    }
}
