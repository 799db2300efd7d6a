package test.netview.mockdata;

import com.obviro.common.binder.Factory;

/**
 * This class is responsible for creating new instances of data objects.
 * It is expected that data objects implement the IMock interface.
 */
public class MockData {

  /**
   * Create a new instance for the specified data object class.
   * @param clazz - implements the IMock interface
   * @return - instance of the IMockData interface
   */
  public static <T extends IMock<T>> IMockData<T> mock(Class<T> clazz) {
    
    // The instance is obtained from Factory and is used only as a way to reach getMock, so its own
    // field values do not matter.
    return Factory.getInstance(clazz).getMock();
  }
  
}
