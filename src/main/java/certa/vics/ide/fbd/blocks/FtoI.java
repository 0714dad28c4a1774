/*
 * Defines a block with one unnamed input and one unnamed output, which libDoc describes as
 * converting a real number to an integer; the second argument differs between the two pins, 3 on
 * the input and 2 on the output.
 */
package certa.vics.ide.fbd.blocks;

import certa.vics.ide.FbdLoadError;
import certa.vics.ide.fbd.AbstractOperation;
import certa.vics.ide.fbd.FbdPage;
import certa.vics.ide.fbd.InputPin;
import certa.vics.ide.fbd.OutputPin;

import org.json.JSONException;
import org.json.JSONObject;

public class FtoI extends AbstractOperation
{
    public static String libName = "f -> i";
    public static String libDoc =
        "Преобразование вещественного в целое";

    public FtoI(FbdPage page, JSONObject src)
        throws JSONException, FbdLoadError
    {
        super(page, src, "FtoI", "f→i");
    }
    
    @Override
    protected int initWidth(JSONObject src)
        throws JSONException, FbdLoadError {
        // Fixed width 2, independent of src.
        return 2;
    }

    @Override
    protected void createPins(JSONObject src) 
        throws JSONException, FbdLoadError
    {
        // Empty labels leave both pins unnamed; the input and the output each take index 0 in
        // their own list.
        inputs.add(new InputPin(this, 3, "", 0));
        outputs.add(new OutputPin(this, 2, "", 0));
    }
}
