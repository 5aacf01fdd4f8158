/*
 * Static lookup tables for charts, filled once when the class loads. They hold option strings per
 * key for intervals and parameters, a chart directory on external storage, and two index maps that
 * are exact inverses of each other.
 */
package com.evvevik.chart.image.constants;

import android.os.Environment;

import java.util.HashMap;

public final class ChartConstants
{
  /**
   * Keys are the strings "1" to "5", and each value lists the choices as strings. For example, "4"
   * gives 0.02 and 0.20.
   */
  public static final HashMap<String, String[]> intervalOptions = new HashMap();
  public static final HashMap<String, String[]> parameterOptions = new HashMap();
  /**
   * Built from the external storage path at class initialisation. It ends with a slash, so a file
   * name can be appended directly.
   */
  public static final String chartDirectory = Environment.getExternalStorageDirectory().getPath() + "/EvveVik_Chart/";
  public static final HashMap<String, String> indexCodeToName = new HashMap();
  public static final HashMap<String, String> indexNameToCode = new HashMap();

  static
  {
    intervalOptions.put("1", new String[] { "10", "20", "50" });
    intervalOptions.put("2", new String[] { "10", "20", "50" });
    intervalOptions.put("3", new String[] { "10", "20", "50" });
    intervalOptions.put("4", new String[] { "0.02", "0.20" });
    intervalOptions.put("5", new String[] { "20", "2.00" });
    parameterOptions.put("2", new String[] { "14" });
    parameterOptions.put("3", new String[] { "5", "26", "9" });
    parameterOptions.put("4", new String[] { "9" });
    parameterOptions.put("5", new String[] { "12" });
    parameterOptions.put("6", new String[] { "20", "5" });
    parameterOptions.put("7", new String[] { "20", "5" });
    parameterOptions.put("8", new String[] { "14" });
    // Keys mapped to null are still present: containsKey returns true, while get returns null just
    // as for a missing key.
    parameterOptions.put("9", null);
    parameterOptions.put("10", null);
    parameterOptions.put("11", new String[] { "14" });
    parameterOptions.put("1", null);
    parameterOptions.put("12", null);
    parameterOptions.put("13", null);
    parameterOptions.put("14", null);
    parameterOptions.put("15", new String[] { "7" });
    // Each code added here needs its reverse entry in indexNameToCode, or a lookup by name returns
    // null.
    indexCodeToName.put("000300", "CSI300");
    indexCodeToName.put("000001", "SSECOMP");
    indexCodeToName.put("000002", "SSEA");
    indexCodeToName.put("000003", "SSEB");
    indexCodeToName.put("000009", "SSE380");
    indexCodeToName.put("000010", "SSE180");
    indexNameToCode.put("CSI300", "000300");
    indexNameToCode.put("SSECOMP", "000001");
    indexNameToCode.put("SSEA", "000002");
    indexNameToCode.put("SSEB", "000003");
    indexNameToCode.put("SSE380", "000009");
    indexNameToCode.put("SSE180", "000010");
  }
}
