/*
 * Registers the map demo as a test named Maps - Google, using the Google provider.
 */
package test.netview.maps;

import com.obviro.nvcore.config.annotations.Test;
import com.obviro.web.component.maps.vo.MapProvider;

@Test (name="Maps - Google")
public class GoogleMapTest extends ATestMap {

  protected GoogleMapTest() {
    super(MapProvider.GOOGLE);
  }

}
