/*
 * Float block that clamps x between two bounds, documented as min(max(x, min), max). The
 * constructor hands the page, the JSON, the key and a padded label to AbstractOperation, and the
 * overrides give a width of 3 and three inputs with one output.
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
* Опеблок "Вещ. Lim". Сразу верхнее и нижнее ограничение.
* <p><b>Вых := min(max(x, min), max);</b>
*/

public class LimitF extends AbstractOperation
{
  public static String libName = "Ограничение сверху и снизу (f)";
  
  public LimitF(FbdPage pg, JSONObject jo) throws JSONException, FbdLoadError
  {
    super(pg, jo, "LimitF", "     Lim");
  }

  protected int initWidth(JSONObject jo) throws JSONException, FbdLoadError
  {
    return 3;
  }

  protected void createPins(JSONObject jo) throws JSONException, FbdLoadError
  {
    // Inputs are added as x, max, min, numbered 0 to 2; as documented, min 0, max 10 and x 15 give
    // max(15, 0) = 15, then min(15, 10) = 10.
    inputs.add(new InputPin(this, 3, "x", 0));
    inputs.add(new InputPin(this, 3, "max", 1));
    inputs.add(new InputPin(this, 3, "min", 2));
    outputs.add(new OutputPin(this, 3, "", 0));
  }
  
}
