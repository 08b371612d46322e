package com.fendanex.sfi;

/**
 * Integer key for value labels; Integer.MIN_VALUE marks a value that gets no label and prints as
 * "undefined".
 */
public class LabelValue implements Comparable<LabelValue> {
  private Integer value;

  public LabelValue(double value) {
    // Stays Integer.MIN_VALUE for a fractional input such as 2.5 and for the _sys missing value.
    this.value = Integer.MIN_VALUE;
    if (value == Math.floor(value)) {
      Missing.Extended missing = Missing.getMissing(value);
      if (missing != null) {
        if (missing != Missing.Extended._sys) {
          this.value = ValueLabel.getMissingValue(missing).getValue();
        }
      } else {
        // A whole number outside int range saturates, e.g. 3e10 becomes Integer.MAX_VALUE.
        this.value = (int) value;
      }
    }
  }

  public LabelValue(Integer value) {
    // Goes through the double path so both constructors map alike; a null argument throws
    // NullPointerException when unboxed.
    this((double) value);
  }
  
  public LabelValue(Missing.Extended missingValue) {
    this(Missing.getValue(missingValue));
  }

  /**
   * Compare this <code>LabelValue</code> to the specified {@code value}.
   * 
   * @param anotherValue
   *          the value to compare against.
   * 
   * @return an integer which is less than, greater than, or equal to zero
   *         depending upon whether this LabelValue is less than, greater than,
   *         or equal to the second object.
   */
  @Override
  public int compareTo(LabelValue anotherValue) {
    return Integer.compare(value, anotherValue.value);
  }

  @Override
  public boolean equals(Object anotherValue) {
    return anotherValue instanceof LabelValue && value.equals(((LabelValue) anotherValue).value);
  }

  @Override
  public int hashCode() {
    return value.hashCode();
  }

  public Integer getValue() {
    return value;
  }

  @Override
  public String toString() {
    // Missing codes are checked before the undefined marker, so their name wins.
    Missing.Extended missing = ValueLabel.getMissing(value);
    if (missing != null) {
      return missing.toString();
    }
    if (value == Integer.MIN_VALUE) {
      return "undefined";
    }
    return value.toString();
  }
}
