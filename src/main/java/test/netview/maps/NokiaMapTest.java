/*
 * Registers the map demo as a test named Maps - Nokia, using the Nokia provider.
 */
package test.netview.maps;

import com.obviro.nvcore.config.annotations.Test;
import com.obviro.web.component.maps.vo.MapProvider;

@Test (name="Maps - Nokia")
public class NokiaMapTest extends ATestMap {

  protected NokiaMapTest() {
    super(MapProvider.NOKIA);
  }

}
