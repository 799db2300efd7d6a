package com.obviro.netview.app.rtcp.snapin;

import com.obviro.transport.beans.BeanAttribute;
import com.obviro.transport.beans.BeanEntity;

import org.apache.commons.lang.StringUtils;

public class SessionUtil {

  /**
   * Returns 0 for a null entity, a missing attribute, an empty value, or text that is not a
   * number; a fraction is cut off, for example "12.5" gives 12.
   */
  public static int getDataValueInt(BeanEntity entity, String attributeName) {
    try {
      if (entity == null)
        return 0;
  
      BeanAttribute attr = entity.getAttribute(attributeName);
      if (attr == null)
        return 0;
  
      String s = attr.getValue();
      if (!StringUtils.isNotEmpty(s))
        return 0;
  
      return (int) Double.parseDouble(s);
    } catch (Exception e) {
      e.printStackTrace();
      return 0;
    }
  }
}
