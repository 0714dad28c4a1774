/*
 * Copies the boolean src input into the variable wired to the output when cmd rises from 0 to 1.
 * AbstractCmdMove receives only the page, the JSON and the key, with no display label, and
 * createPins adds the two inputs and the output.
 */
package certa.vics.ide.fbd.blocks;

import certa.vics.ide.FbdLoadError;
import certa.vics.ide.fbd.AbstractCmdMove;
import certa.vics.ide.fbd.FbdPage;
import certa.vics.ide.fbd.InputPin;
import certa.vics.ide.fbd.OutputPin;

import org.json.JSONException;
import org.json.JSONObject;

/**
* Оперблок копирования логического значения по переходу cmd с 0 на 1.
* <br><u>dst:=src;</u>
*/

public class MovIfB extends AbstractCmdMove
{
  public static String libName = "Копирование (b) по сигналу";
  /**
   * The HTML help warns that the output should be wired only to variables, since a block connected
   * to it receives unpredictable values.
   */
  public static String libDoc =   "Копирование логического (булевого) значения со входа <b>src</b> в переменную, подключенную к выходу, при изменении <b>cmd</b> с 0 на 1." +
                                  "<br><p><b>Внимание!</b><br>Выход данного блока имеет смысл соединять <u>только с переменными</u>. " +
                                  "Если соединить выход этого блока со входом другого блока, то блок-приемник будет получать непредсказуемые значения.";

  public MovIfB(FbdPage pg, JSONObject jo) throws JSONException, FbdLoadError
  {
    super(pg, jo, "MovIfB");
  }

  protected void createPins(JSONObject jo) throws JSONException, FbdLoadError
  {
    // cmd is added first yet numbered 1, while src, added second, is numbered 0; all three pins
    // use type code 1.
    inputs.add(new InputPin(this, 1, "cmd", 1));
    inputs.add(new InputPin(this, 1, "src", 0));
    outputs.add(new OutputPin(this, 1, "", 0));
  }
  
}
