/*
 * Integer remainder block whose output is the first input modulo the second. The constructor
 * passes the page, the JSON, the key "Mod" and the label " mod" to AbstractOperation; with no
 * initWidth override, the inherited width applies.
 */
package certa.vics.ide.fbd.blocks;

import certa.vics.ide.FbdLoadError;
import certa.vics.ide.fbd.AbstractOperation;
import certa.vics.ide.fbd.FbdPage;
import certa.vics.ide.fbd.InputPin;
import certa.vics.ide.fbd.OutputPin;

import org.json.JSONException;
import org.json.JSONObject;

/**
* Oперблок "Остаток от деления".
*<br><b>out = (src1 % src2);</b>
*/

public class Mod extends AbstractOperation
{
  public static String libName = "Остаток от деления";
  public static String libDoc = "Выход блока равен остатку от деления первого входа на второй.";
  
  public Mod(FbdPage pg, JSONObject jo) throws JSONException, FbdLoadError
  {
    super(pg, jo, "Mod", " mod");
  }

  protected void createPins(JSONObject jo) throws JSONException, FbdLoadError
  {
    // Both inputs are unlabeled and are told apart only by the last argument: 0 for the dividend
    // and 1 for the divisor, as the help text orders them.
    inputs.add(new InputPin(this, 2, "", 0));
    inputs.add(new InputPin(this, 2, "", 1));
    outputs.add(new OutputPin(this, 2, "", 0));
  }
  
}
