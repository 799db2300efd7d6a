/*
 * Record of a label and eight integer attributes, plus a nested mock source that fills such
 * records with random values. generateData ignores the receiver's fields and returns a new record,
 * so MockCar calls it on throwaway instances.
 */
package test.netview.mockdata.model;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Random;

import test.netview.mockdata.IMock;
import test.netview.mockdata.IMockData;

public class Cars implements IMock<Cars> {
  
  public Cars() {}
  
  public Cars(String label, int att1, int att2, int att3, int att4, int att5, int att6, int att7, int att8) {
    labels = label;
    attribute1 = att1;
    attribute2 = att2;
    attribute3 = att3;
    attribute4 = att4;
    attribute5 = att5;
    attribute6 = att6;
    attribute7 = att7;
    attribute8 = att8;
  }
        
  public String labels;
  public int attribute1;
  public int attribute2;
  public int attribute3;
  public int attribute4;
  public int attribute5;
  public int attribute6;
  public int attribute7;
  public int attribute8;
  
  /**
   * The label ends in i. Each attribute comes from its own new Random and lies in 0 to 1000
   * inclusive, since nextInt(1001) excludes 1001.
   */
  public Cars generateData(int i) {
    Cars c = new Cars("This is a very very very long label_" + i, 
                      new Random().nextInt(1001), 
                      new Random().nextInt(1001), 
                      new Random().nextInt(1001), 
                      new Random().nextInt(1001), 
                      new Random().nextInt(1001),
                      new Random().nextInt(1001), 
                      new Random().nextInt(1001), 
                      new Random().nextInt(1001));
    return c;
  }
  
  @Override
  public IMockData<Cars> getMock() {
    return new MockCar();
  }
  
  static class MockCar implements IMockData<Cars> {

    @Override
    public List<Cars> getCollection() {
      List<Cars> model = Lists.newArrayList();
      // Eighteen records with label suffixes 1 to 18 in order, and fresh random values on each
      // call.
      for (int i = 1; i <= 18; i++) {  
        model.add(new Cars().generateData(i));
      }
      return model;
    }

    @Override
    public Cars getSingle() {
      // Same label as the first collection entry, but with independent random values.
      return new Cars().generateData(1);
    }
    
  }
  
}
