/*
 * Float maximum block over its inputs. It extends ADynInputsOperation and defines no createPins of
 * its own; it passes the key "MaxF" and the label "Max" up, and through getInputType and
 * getOutputType it reports type code 3 for the inputs and the output.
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

public class MaxF extends ADynInputsOperation
{
  public static String libName = "Максимум (f)";
  public static String libDoc = "Максимум среди вещественных чисел";
  
  public MaxF(FbdPage pg, JSONObject jo) throws JSONException, FbdLoadError
  {
    super(pg, jo, "MaxF", "Max");
  }

  @Override
  protected int initWidth(JSONObject jo) throws JSONException, FbdLoadError
  {
    // The width is fixed at 3, independent of the JSON.
    return 3;
  }

  @Override
  protected int getInputType()
  {
    // Every input is reported with type code 3, the same as the output below.
    return 3;
  }


  @Override
  protected int getOutputType()
  {
    return 3;
  }

}
