/*
 * Registers the map demo as a test named Maps - Yahoo, using the Yahoo provider.
 */
package test.netview.maps;

import com.obviro.nvcore.config.annotations.Test;
import com.obviro.web.component.maps.vo.MapProvider;

@Test (name="Maps - Yahoo")
public class YahooMapTest extends ATestMap {

  protected YahooMapTest() {
    super(MapProvider.YAHOO);
  }

}
