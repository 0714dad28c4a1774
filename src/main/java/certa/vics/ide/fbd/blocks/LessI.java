/*
 * Library block that tests whether input a is less than input b. The constructor passes the page,
 * the JSON, the key "LessI" and the label "<" to AbstractOperation, and the createPins override
 * fills its inputs and outputs lists.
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
* Оперблок сравнения " a < b".
*<br><b>Вых := (a < b) ? true : false;</b>
*/

public class LessI extends AbstractOperation
{
  public static String libName = "< (i)";
  /**
   * The HTML help text escapes the less-than sign as &lt; so it is shown as a character and not
   * read as a tag.
   */
  public static String libDoc = "Выход равен 1, если a &lt; b";
  
  public LessI(FbdPage pg, JSONObject jo) throws JSONException, FbdLoadError
  {
    super(pg, jo, "LessI", "<");
  }
  
  protected void createPins(JSONObject jo) throws JSONException, FbdLoadError
  {
    // Both operands carry type code 2, while the single output carries code 1, so the result type
    // differs from the operand type.
    inputs.add(new InputPin(this, 2, "a", 0));
    inputs.add(new InputPin(this, 2, "b", 1));
    outputs.add(new OutputPin(this, 1, "", 0));
  }
  
}
