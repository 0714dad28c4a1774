/*
 * Defines a block with two inputs, M and i, and two outputs, DI and ok; it builds on
 * AbstractOperation from the page and JSON source, overriding initWidth with a constant width and
 * createPins with its pin list.
 */
package certa.vics.ide.fbd.blocks;

import certa.vics.ide.FbdLoadError;
import certa.vics.ide.fbd.AbstractOperation;
import certa.vics.ide.fbd.FbdPage;
import certa.vics.ide.fbd.InputPin;
import certa.vics.ide.fbd.OutputPin;

import org.json.JSONException;
import org.json.JSONObject;

public class ExDI extends AbstractOperation
{
    public static String libName = "Модуль расширения: DI";

    public ExDI(FbdPage page, JSONObject src)
        throws JSONException, FbdLoadError
    {
        super(page, src, "ExDI", "Ex.DI");
    }
    
    @Override
    protected int initWidth(JSONObject src)
        throws JSONException, FbdLoadError {
        // Fixed width of 4, whatever src contains.
        return 4;
    }

    @Override
    protected void createPins(JSONObject src) 
        throws JSONException, FbdLoadError
    {
        // The last argument of each pin equals its position in its own list, so inputs and outputs
        // each count from 0.
        inputs.add(new InputPin(this, 2, "M", 0));
        inputs.add(new InputPin(this, 2, "i", 1));
        outputs.add(new OutputPin(this, 1, "DI", 0));
        outputs.add(new OutputPin(this, 1, "ok", 1));
    }
}
