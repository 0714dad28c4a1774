/*
 * Defines a block that takes inputs M, i and DO and reports a single ok output; like ExDI it
 * extends AbstractOperation and overrides initWidth with a constant width and createPins with its
 * pin list.
 */
package certa.vics.ide.fbd.blocks;

import certa.vics.ide.FbdLoadError;
import certa.vics.ide.fbd.AbstractOperation;
import certa.vics.ide.fbd.FbdPage;
import certa.vics.ide.fbd.InputPin;
import certa.vics.ide.fbd.OutputPin;

import org.json.JSONException;
import org.json.JSONObject;

public class ExDO extends AbstractOperation
{
    public static String libName = "Модуль расширения: DO";

    public ExDO(FbdPage page, JSONObject src)
        throws JSONException, FbdLoadError
    {
        // The caption keeps two leading spaces, unlike the ExDI caption "Ex.DI".
        super(page, src, "ExDO", "  Ex.DO");
    }
    
    @Override
    protected int initWidth(JSONObject src)
        throws JSONException, FbdLoadError {
        return 4;
    }

    @Override
    protected void createPins(JSONObject src) 
        throws JSONException, FbdLoadError
    {
        inputs.add(new InputPin(this, 2, "M", 0));
        inputs.add(new InputPin(this, 2, "i", 1));
        // DO is added third, so its index is 2; each pin's index follows its position in the
        // inputs list.
        inputs.add(new InputPin(this, 1, "DO", 2));
        outputs.add(new OutputPin(this, 1, "ok", 0));
    }
}
