/*
 * Holds a month label and three amounts, with bean accessors over public fields. The nested
 * MockPerson returns fixed rows, so each call yields the same values in new objects.
 */
package test.netview.mockdata.model;

import com.google.common.collect.Lists;

import java.util.List;

import test.netview.mockdata.IMock;
import test.netview.mockdata.IMockData;

/**
 * This is a data model object.
 * This class should implement the IMock interface.
 */
public class Person implements IMock<Person> {
  public String month;
  public double expenses;
  public double rent;
  public double utilities;

  public Person() {}
  /**
   * Arguments come in utilities, rent, expenses order, which differs from the field declaration
   * order; callers must follow the parameter order.
   */
  public Person(String month, double utilities, double rent, double expenses) {
    this.month = month;
    this.utilities = utilities;
    this.rent = rent;
    this.expenses = expenses;
  }
  
  @Override
  public IMockData<Person> getMock() {
    return new MockPerson();
  }

  public String getMonth() {
    return month;
  }
  public void setMonth(String month) {
    this.month = month;
  }

  public double getExpenses() {
    return expenses;
  }
  public void setExpenses(double expenses) {
    this.expenses = expenses;
  }

  public double getRent() {
    return rent;
  }
  public void setRent(double rent) {
    this.rent = rent;
  }

  public double getUtilities() {
    return utilities;
  }
  public void setUtilities(double utilities) {
    this.utilities = utilities;
  }
  
  static class MockPerson implements IMockData<Person> {

    @Override
    public List<Person> getCollection() {
      // Six rows labelled one hour apart. Utilities is 880 for the first four and 920 for the last
      // two, while rent and expenses vary.
      List<Person> model = Lists.newArrayList();
      // month, utilities, rent, expenses
      model.add(new Person("1/3/2014 11:00", 880, 594.68, 120.0));
      model.add(new Person("1/3/2014 12:00", 880, 292.61, 50));
      model.add(new Person("1/3/2014 13:00", 880, 450.22, 90));
      model.add(new Person("1/3/2014 14:00", 880, 370.44, 240));
      model.add(new Person("1/3/2014 15:00", 920, 410.28, 145));
      model.add(new Person("1/3/2014 16:00", 920, 534.24, 250));
      return model;
    }

    @Override
    public Person getSingle() {
      // Carries the same amounts as the first collection row, but with the label January.
      return new Person("January", 880, 594.68, 120.0);
    }
    
  }
}
