/*
 * Float block for piecewise-linear scaling: between X1 and X2 the output follows the line through
 * (X1, Y1) and (X2, Y2), and outside that range it holds Y1 or Y2. The constructor passes the
 * page, the JSON, the key and the label to AbstractOperation, while initWidth and createPins
 * supply a width of 3 and five inputs with one output.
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
* Блок линейного преобразования. Вычисляет у по формуле
* y = Y1 + (x - X1) * (Y2 - Y1) / (X2 - X1)
* <p>Если x < X1, то y = Y1
* <p>Если x > X2, то y = Y2
*/

public class LineF extends AbstractOperation
{
  public static String libName = "Линейное преобразование";
  /**
   * Per the formula, with X1=0, Y1=0, X2=10, Y2=100 and x=5, y = 0 + 5*100/10 = 50, and x=12 lies
   * above X2 and gives 100. The text states the block is correct only when X1 < X2.
   */
  public static String libDoc = "Выход блока вычисляется по формуле:<p><i>"+
                                "y = Y1 + (x - X1) * (Y2 - Y1) / (X2 - X1)</i>"+
                                "<p>Если x &lt; X1, то y = Y1<p>Если x &gt; X2, то y = Y2<p><b>Внимание</b>: Блок работает"+
                                " корректно только при условии <b>X1&nbsp;&lt;&nbsp;X2</b>";
  
  public LineF(FbdPage pg, JSONObject jo) throws JSONException, FbdLoadError
  {
    super(pg, jo, "LineF", "    LINE");
  }

  protected int initWidth(JSONObject jo) throws JSONException, FbdLoadError
  {
    return 3;
  }

  protected void createPins(JSONObject jo) throws JSONException, FbdLoadError
  {
    // The pins are added as X1, Y1, X2, Y2, x, but their last arguments run 1, 3, 2, 4, 0. So x
    // gets 0 and the X values get 1 and 2, and the list position and that number differ.
    inputs.add(new InputPin(this, 3, "X1", 1));
    inputs.add(new InputPin(this, 3, "Y1", 3));
    inputs.add(new InputPin(this, 3, "X2", 2));
    inputs.add(new InputPin(this, 3, "Y2", 4));
    inputs.add(new InputPin(this, 3, "x", 0));
    outputs.add(new OutputPin(this, 3, "y", 0));
  }
  
}
