/*
 * Integer maximum block over its inputs, built on ADynInputsOperation like MaxF. It passes the key
 * "MaxI" and the label "Max", and reports type code 2 for both the inputs and the output instead
 * of 3.
 */
package certa.vics.ide.fbd.blocks;

import certa.vics.ide.FbdLoadError;
import certa.vics.ide.fbd.ADynInputsOperation;
import certa.vics.ide.fbd.FbdPage;

import org.json.JSONException;
import org.json.JSONObject;

/**
* Опеблок выбора максимального значения.
* <b>Вых := max(входы);</b>
*/

public class MaxI extends ADynInputsOperation
{
  public static String libName = "Максимум (i)";
  public static String libDoc = "Максимум среди целых чисел";
  
  public MaxI(FbdPage pg, JSONObject jo) throws JSONException, FbdLoadError
  {
    super(pg, jo, "MaxI", "Max");
  }

  @Override
  protected int initWidth(JSONObject jo) throws JSONException, FbdLoadError
  {
    // Constant width of 3, as in MaxF.
    return 3;
  }

  @Override
  protected int getInputType()
  {
    // Inputs and output both report type code 2.
    return 2;
  }

  @Override
  protected int getOutputType()
  {
    return 2;
  }

}
