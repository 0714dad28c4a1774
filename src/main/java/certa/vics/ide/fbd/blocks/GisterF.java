/*
 * Defines the (f) hysteresis block, with inputs x, X0, -d and +d and one unnamed output. It
 * extends AGlobalVarsOperation and reserves its global in allocGlobals; libDoc states the
 * switching rule.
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

public class GisterF extends AGlobalVarsOperation
{
    public static String libName = "Гистерезис (f)";
    /**
     * Worked example of the libDoc rule: with X0 = 20, -d = 2 and +d = 3, the output becomes 0 at
     * x ≤ 18 and 1 at x ≥ 23. For x between 18 and 23 it keeps its previous value.
     */
    public static String libDoc =
        "Выход блока определяется таким образом:<br>" +
        "=0, если x &#x2264; (X0 - '-d'),<br>" +
        "=1, если x &#x2265; (X0 + '+d'),<br>" +
        "в других случаях выход блока остается равным предыдущему значению.<p>" +
        "Типичное применение блока:<br>" +
        " – включение/выключение насоса теплообменника приточной вентустановки  для поддержания температуры обратного теплоносителя в зависимости от наружной температуры;<br>" +
        " - определение сезона нагревание/охлаждение в зависимости от наружной температуры.";

    public GisterF(FbdPage page, JSONObject src)
        throws JSONException, FbdLoadError
    {
        // The final argument 1 matches the single slot, globals[0], that allocGlobals fills.
        super(page, src, "GisterF", "    ⎎", 1);
    }
    
    @Override
    protected void allocGlobals() throws SyntaxError {
        // allocGlobalVar gets 1 and 0.0; any SyntaxError it throws leaves allocGlobals uncaught.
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
        inputs.add(new InputPin(this, 3, "x", 0));
        inputs.add(new InputPin(this, 3, "X0", 1));
        inputs.add(new InputPin(this, 3, "-d", 2));
        inputs.add(new InputPin(this, 3, "+d", 3));
        outputs.add(new OutputPin(this, 1, "", 0));
    }
}
