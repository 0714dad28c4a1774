/*
 * Defines the (i) hysteresis block, a twin of GisterF with the same pins x, X0, -d and +d, one
 * output, one global and width 2. Its four inputs pass 2 as the second argument where GisterF
 * passes 3.
 */
package certa.vics.ide.fbd.blocks;

import certa.vics.compiler.SyntaxError;
import certa.vics.ide.FbdLoadError;
import certa.vics.ide.fbd.AGlobalVarsOperation;
import certa.vics.ide.fbd.FbdPage;
import certa.vics.ide.fbd.InputPin;
import certa.vics.ide.fbd.OutputPin;

import org.json.JSONException;
import org.json.JSONObject;

public class GisterI extends AGlobalVarsOperation
{
    public static String libName = "Гистерезис (i)";
    public static String libDoc =
        "Выход блока определяется таким образом:<br>" +
        "=0, если x &#x2264; (X0 - '-d'),<br>" +
        "=1, если x &#x2265; (X0 + '+d'),<br>" +
        "в других случаях выход блока остается равным предыдущему значению.";

    public GisterI(FbdPage page, JSONObject src)
        throws JSONException, FbdLoadError
    {
        // The caption, with its four leading spaces, and the count 1 are the same as in GisterF;
        // only the identifier string differs.
        super(page, src, "GisterI", "    ⎎", 1);
    }
    
    @Override
    protected void allocGlobals() throws SyntaxError {
        // Allocated exactly as in GisterF, with 1 and 0.0, even though the input pins here use a
        // different second argument.
        globals[0] = page.editor.allocGlobalVar(1, 0.0);
    }

    @Override
    protected int initWidth(JSONObject src) throws JSONException, FbdLoadError {
        return 2;
    }

    @Override
    protected void createPins(JSONObject src) 
        throws JSONException, FbdLoadError
    {
        // Inputs are indexed 0 to 3 in the order x, X0, -d, +d; the libDoc rule compares x with X0
        // minus -d and with X0 plus +d.
        inputs.add(new InputPin(this, 2, "x", 0));
        inputs.add(new InputPin(this, 2, "X0", 1));
        inputs.add(new InputPin(this, 2, "-d", 2));
        inputs.add(new InputPin(this, 2, "+d", 3));
        outputs.add(new OutputPin(this, 1, "", 0));
    }
}
