/*
 * Defines the > comparison block for operands a and b with one unnamed output. It has no initWidth
 * override, so the inherited initWidth sets its width.
 */
package certa.vics.ide.fbd.blocks;

import certa.vics.ide.FbdLoadError;
import certa.vics.ide.fbd.AbstractOperation;
import certa.vics.ide.fbd.FbdPage;
import certa.vics.ide.fbd.InputPin;
import certa.vics.ide.fbd.OutputPin;

import org.json.JSONException;
import org.json.JSONObject;

public class GreaterF extends AbstractOperation
{
    public static String libName = "> (f)";
    public static String libDoc = "Выход равен 1, если a &gt; b";

    public GreaterF(FbdPage page, JSONObject src)
        throws JSONException, FbdLoadError
    {
        super(page, src, "GreaterF", ">");
    }
    
    @Override
    protected void createPins(JSONObject src) 
        throws JSONException, FbdLoadError
    {
        // Unlike GrEqF, equal operands give 0 by libDoc: a = 5, b = 5 gives 0, while a = 6, b = 5
        // gives 1.
        inputs.add(new InputPin(this, 3, "a", 0));
        inputs.add(new InputPin(this, 3, "b", 1));
        outputs.add(new OutputPin(this, 1, "", 0));
    }
}
