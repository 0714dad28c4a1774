/*
 * Defines the ≥ comparison block of the (i) library entry, with operands a and b and one unnamed
 * output. Having no initWidth override, it uses the inherited width.
 */
package certa.vics.ide.fbd.blocks;

import certa.vics.ide.FbdLoadError;
import certa.vics.ide.fbd.AbstractOperation;
import certa.vics.ide.fbd.FbdPage;
import certa.vics.ide.fbd.InputPin;
import certa.vics.ide.fbd.OutputPin;

import org.json.JSONException;
import org.json.JSONObject;

public class GrEqI extends AbstractOperation
{
    public static String libName = "≥ (i)";
    public static String libDoc = "Выход равен 1, если a &#x2265; b";

    public GrEqI(FbdPage page, JSONObject src)
        throws JSONException, FbdLoadError
    {
        super(page, src, "GrEqI", "≥");
    }

    @Override
    protected void createPins(JSONObject src) 
        throws JSONException, FbdLoadError
    {
        // By libDoc the output is 1 when a ≥ b, so a = 5, b = 5 gives 1 and a = 4, b = 5 gives 0.
        inputs.add(new InputPin(this, 2, "a", 0));
        inputs.add(new InputPin(this, 2, "b", 1));
        outputs.add(new OutputPin(this, 1, "", 0));
    }
}
