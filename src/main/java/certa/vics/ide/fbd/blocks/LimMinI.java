/*
 * Integer twin of LimMinF, documented as max(x, min). It calls AbstractOperation with the key
 * "LimMinI" and the same padded label, and the overrides below set a width of 3 and the pins.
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
* Опеблок "Цел. Lim<". Нижнее ограничение.
* <p><b>Вых := max(x, min);</b>
*/

public class LimMinI extends AbstractOperation
{
  public static String libName = "Ограничение снизу (i)";
  
  public LimMinI(FbdPage pg, JSONObject jo) throws JSONException, FbdLoadError
  {
    super(pg, jo, "LimMinI", "    Lim\u2913");
  }

  protected int initWidth(JSONObject jo) throws JSONException, FbdLoadError
  {
    // The width does not depend on the JSON.
    return 3;
  }

  protected void createPins(JSONObject jo) throws JSONException, FbdLoadError
  {
    // Same pin layout as LimMinF, x at 0 and min at 1, but with type code 2 on every pin.
    inputs.add(new InputPin(this, 2, "x", 0));
    inputs.add(new InputPin(this, 2, "min", 1));
    outputs.add(new OutputPin(this, 2, "", 0));
  }
  
}
