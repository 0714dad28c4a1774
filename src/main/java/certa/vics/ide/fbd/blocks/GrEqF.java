/*
 * Defines the ≥ comparison block for operands a and b with one unnamed output. It overrides only
 * createPins, so its width comes from the inherited initWidth.
 */
package certa.vics.ide.fbd.blocks;

import certa.vics.ide.FbdLoadError;
import certa.vics.ide.fbd.AbstractOperation;
import certa.vics.ide.fbd.FbdPage;
import certa.vics.ide.fbd.InputPin;
import certa.vics.ide.fbd.OutputPin;

import org.json.JSONException;
import org.json.JSONObject;

public class GrEqF extends AbstractOperation
{
    public static String libName = "≥ (f)";
    public static String libDoc = "Выход равен 1, если a &#x2265; b";

    public GrEqF(FbdPage page, JSONObject src)
        throws JSONException, FbdLoadError
    {
        super(page, src, "GrEqF", "≥");
    }

    @Override
    protected void createPins(JSONObject src) 
        throws JSONException, FbdLoadError
    {
        // Both operands pass 3 as the second argument; GrEqI is the same apart from passing 2.
        inputs.add(new InputPin(this, 3, "a", 0));
        inputs.add(new InputPin(this, 3, "b", 1));
        outputs.add(new OutputPin(this, 1, "", 0));
    }
}
