/*
 * Integer twin of LimMaxF, documented as min(x, max). The constructor passes the page, the JSON,
 * the key "LimMaxI" and the same padded label to AbstractOperation, and the overrides below fix
 * the width and the pins.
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
* Опеблок "Цел. Lim>". Верхнее ограничение.
* <p><b>Вых := min(x, max);</b>
*/

public class LimMaxI extends AbstractOperation
{
  public static String libName = "Ограничение сверху (i)";
  
  public LimMaxI(FbdPage pg, JSONObject jo) throws JSONException, FbdLoadError
  {
    super(pg, jo, "LimMaxI", "    Lim\u2912");
  }

  protected int initWidth(JSONObject jo) throws JSONException, FbdLoadError
  {
    // The width is fixed at 3 regardless of the JSON.
    return 3;
  }

  protected void createPins(JSONObject jo) throws JSONException, FbdLoadError
  {
    // Each pin here uses type code 2 where LimMaxF uses 3; x is numbered 0 and max is numbered 1.
    inputs.add(new InputPin(this, 2, "x", 0));
    inputs.add(new InputPin(this, 2, "max", 1));
    outputs.add(new OutputPin(this, 2, "", 0));
  }
  
}
