/*
 * Integer minimum block over its inputs, shaped like MinF. It passes the key "MinI" and the label
 * "Min" to ADynInputsOperation, and reports type code 2 for the inputs and the output.
 */
package certa.vics.ide.fbd.blocks;

import certa.vics.ide.FbdLoadError;
import certa.vics.ide.fbd.ADynInputsOperation;
import certa.vics.ide.fbd.FbdPage;

import org.json.JSONException;
import org.json.JSONObject;

/**
* Опеблок выбора минимального значения.
* <b>Вых := min(входы);</b>
*/

public class MinI extends ADynInputsOperation
{
  public static String libName = "Минимум (i)";
  public static String libDoc = "Минимум среди целых чисел";
  
  public MinI(FbdPage pg, JSONObject jo) throws JSONException, FbdLoadError
  {
    super(pg, jo, "MinI", "Min");
  }

  @Override
  protected int initWidth(JSONObject jo) throws JSONException, FbdLoadError
  {
    // Constant width of 3, the same as MinF.
    return 3;
  }

  @Override
  protected int getInputType()
  {
    // Both the inputs and the output use type code 2.
    return 2;
  }


  @Override
  protected int getOutputType()
  {
    return 2;
  }

}
