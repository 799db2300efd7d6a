/*
 * Lets a data model class supply a mock source of its own instances.
 */
package test.netview.mockdata;

public interface IMock<T> {
 
  IMockData<T> getMock();
}
