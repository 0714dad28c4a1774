/*
 * Defines a status block with one input, M, and two outputs, ok and err; like the other extension
 * blocks it extends AbstractOperation and overrides initWidth and createPins.
 */
package certa.vics.ide.fbd.blocks;

import certa.vics.ide.FbdLoadError;
import certa.vics.ide.fbd.AbstractOperation;
import certa.vics.ide.fbd.FbdPage;
import certa.vics.ide.fbd.InputPin;
import certa.vics.ide.fbd.OutputPin;

import org.json.JSONException;
import org.json.JSONObject;

public class ExStatus extends AbstractOperation
{
    public static String libName = "Статус модуля расширения";

    public ExStatus(FbdPage page, JSONObject src)
        throws JSONException, FbdLoadError
    {
        super(page, src, "ExStatus", "Ex.Status");
    }
    
    @Override
    protected int initWidth(JSONObject src)
        throws JSONException, FbdLoadError {
        // Width 5, one more than the constant used by ExDI and ExDO.
        return 5;
    }

    @Override
    protected void createPins(JSONObject src) 
        throws JSONException, FbdLoadError
    {
        inputs.add(new InputPin(this, 2, "M", 0));
        // Outputs are indexed apart from inputs, so ok starts again at 0 although M already has
        // index 0.
        outputs.add(new OutputPin(this, 1, "ok", 0));
        outputs.add(new OutputPin(this, 2, "err", 1));
    }
}
