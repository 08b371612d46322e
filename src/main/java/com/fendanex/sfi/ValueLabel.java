package com.fendanex.sfi;

import java.util.HashMap;
import java.util.Map;

public final class ValueLabel
{
  // Private member variables
  private static int MINVAL = 0;
  private static int MAXVAL = 0;

  // Prevents this class from being instantiated
  private ValueLabel()
    {
    };

  public static native synchronized int createLabel(String sName);


  public static native synchronized String getLabel(String sName, double nVal);
  
  /** use {@link #getLabel(String, double)} */
  @Deprecated
  public static synchronized String getLabel(String sName, int nVal)
  {
      return getLabel(sName, (double) nVal);
  }


  public static native synchronized String[] getLabels(String sName);


  public static native synchronized String[] getNames();

  @Deprecated
  public static Map<Integer, String> getValueLabels(String sName)
  {
      Map<Integer,String> values = new HashMap<Integer, String>();
      int[] keys    = getValues(sName);
      String[] labels  = getLabels(sName);
      
      if( keys != null && labels != null )
      {
          for( int i = 0; i < keys.length; i++ )
          {
              values.put( keys[i], labels[i] );
          }
      }
      
      return values;
  }
  
  /**
   * Returns the values and labels of a given value label as a {@link Map}.
   * This method takes a {@link Map} as input, so that the same {@link Map} object can be reused in the reading process.
   * The {@link Map} is cleared first and then filled with {@link LabelValue} objects mapped to label strings.
   * 
   * @param sName the value label name
   */
  public static synchronized Map<LabelValue, String> getValueLabels(String sName, Map<LabelValue, String> values)
  {
      int[] keys    = getValues(sName);
      String[] labels  = getLabels(sName);
      
      // The map is cleared before the lookup is checked. A reused map therefore ends up empty,
      // rather than stale, when the name has no values.
      values.clear();
      
      if( keys != null && labels != null )
      {
          // The loop stops at the shorter array. When a value repeats, the later label wins.
          for( int i = 0; i < keys.length && i < labels.length; i++ )
          {
              values.put(new LabelValue(keys[i]), labels[i] );
          }
      }
      
      return values;
  }



  @Deprecated
  public static native synchronized int[] getValues(String sName);


  public static native synchronized String getVarValueLabel(int nVar);


  public static native synchronized int removeLabel(String sName);


  public static synchronized int removeLabelValue(String sName, Missing.Extended nVal)
  {
      // The system missing value cannot be labelled. Every other extended missing value is turned
      // into its numeric code.
      if(nVal == Missing.Extended._sys)
      {
          throw new IllegalArgumentException("'" + Missing.Extended._sys + "' not allowed"); 
      }
      
      return removeLabelValue(sName, Missing.getValue(nVal));
  }

  public static synchronized int removeLabelValue(String sName, int nVal)
  {
    // A zero bound means it has not been read yet. Both bounds are then read once from c(minlong)
    // and c(maxlong) and cached. parseInt throws if the macro text is not an integer.
    if (MINVAL == 0) MINVAL = Integer.parseInt(Macro.getGlobal("c(minlong)"));
    if (MAXVAL == 0) MAXVAL = Integer.parseInt(Macro.getGlobal("c(maxlong)"));

    // Values outside the long range are rejected here, before they are widened to double for the
    // native call.
    if (nVal < MINVAL || nVal > MAXVAL)
      throw new IllegalArgumentException("value out for range");

    return removeLabelValue(sName, (double) nVal);
  }
  private static native synchronized int removeLabelValue(String sName, double nVal);


  // Removes the value label from a variable by setting an empty one
  public static synchronized int removeVarValueLabel(int nVar)
  {
    return setVarValueLabel(nVar, "");
  }


  public static synchronized int setLabelValue(String sName, int nVal, String sLabel)
  {
    // This uses the same lazy bound loading and range check as removeLabelValue(String, int).
    if (MINVAL == 0) MINVAL = Integer.parseInt(Macro.getGlobal("c(minlong)"));
    if (MAXVAL == 0) MAXVAL = Integer.parseInt(Macro.getGlobal("c(maxlong)"));

    if (nVal < MINVAL || nVal > MAXVAL)
      throw new IllegalArgumentException("value out for range");

    return setLabelValue(sName, (double) nVal, sLabel);
  }
  
  public static synchronized int setLabelValue(String sName, Missing.Extended nVal, String sLabel)
  {
      if(nVal == Missing.Extended._sys)
      {
          throw new IllegalArgumentException("'" + Missing.Extended._sys + "' not allowed");
      }

      return setLabelValue(sName, Missing.getValue(nVal), sLabel);
  }

  private static native synchronized int setLabelValue(String sName, double nVal, String sLabel);


  public static native synchronized int setVarValueLabel(int nVar, String sName);
  
  static Missing.Extended getMissing(int missingValue)
  {
      int offset = Missing.getOffsetAsLong( missingValue );
      
      if(offset < 0)
      {
          return null;
      }
      else
      {
          // The offset indexes Extended in declaration order. A negative offset means the value is
          // not an extended missing value, so null is returned.
          return Missing.Extended.values()[offset];
      }
  }
  
  static LabelValue getMissingValue(Missing.Extended missingValue)
  {
      // This relies on the same ordinal-to-offset order as getMissing.
      return new LabelValue( Missing.getValueAsLong( missingValue.ordinal() ) );
  }
}
