package com.obviro.nvsi.inventory.auth;

import java.util.Set;

import com.obviro.common.pattern.IValueEnum;

/**
 * The protocols by which the server manages equipment (its management interfaces). The value of a
 * constant is its type name; the order ranks the protocols that serve the same kind of
 * communication, the preferred one first.
 */
public enum ProtocolType implements IValueEnum<String>
{
  /**
   * Orders restart at 1 for each kind of communication, so they compare only within a kind. For
   * example, SNMPv3 (1) comes before SNMPv2c (2), which comes before SNMPv1 (3).
   */
  ICMP("ICMP", 1),
  SNMPV3("SNMPv3", 1),
  SNMPV2("SNMPv2c", 2),
  SNMPV1("SNMPv1", 3),
  SSHV2("SSHv2", 1),
  SSHV1("SSHv1", 2),
  TELNET("Telnet", 3),
  TL1("TL1", 4),
  XNM_SSL("XNM-SSL", 5),
  XNM_Clear_Text("XNM-Clear-Text", 6),
  HTTPS("HTTPS", 1),
  HTTP("HTTP", 2),
  WBEM_HTTPS("WBEM-HTTPS", 1),
  WBEM("WBEM", 2),
  WMI("WMI", 1),
  FTP("FTP", 1),
  LPD("LPD", 1),
  PORT9100("Port9100", 2);

  private final String type;
  private final int order;

  private ProtocolType(String type, int order)
  {
    this.type = type;
    this.order = order;
  }

  public String value()
  {
    return type;
  }

  public String type()
  {
    return type;
  }

  public int getOrder()
  {
    return order;
  }

  /**
   * @return the protocol with the given type name (or constant name), or null
   */
  public static ProtocolType resolve(String type)
  {
    for (ProtocolType p : values())
    {
      // Matches the type name ignoring case, or the constant name exactly. Both "snmpv2c" and
      // "SNMPV2" give SNMPV2, while null or unknown text gives null.
      if (p.type.equalsIgnoreCase(type) || p.name().equals(type))
        return p;
    }
    return null;
  }

  /**
   * A null set counts as having none; the other has* checks work the same way.
   */
  public static boolean hasICMP(Set<ProtocolType> types)
  {
    return types != null && types.contains(ICMP);
  }

  public static boolean hasSNMP(Set<ProtocolType> types)
  {
    return types != null && (types.contains(SNMPV1) || types.contains(SNMPV2) || types.contains(SNMPV3));
  }

  /**
   * TL1 and the XNM protocols rank after Telnet on the same scale but are not counted as CLI here.
   */
  public static boolean hasCLI(Set<ProtocolType> types)
  {
    return types != null && (types.contains(TELNET) || types.contains(SSHV1) || types.contains(SSHV2));
  }

  public static boolean hasHTTP(Set<ProtocolType> types)
  {
    // The WBEM protocols are not counted as HTTP here.
    return types != null && (types.contains(HTTP) || types.contains(HTTPS));
  }
}
