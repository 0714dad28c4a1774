/*
 * Defines the discrete-signal filter block: inputs in and sec, one output out, a width of 3, and
 * the DFilter operation name. According to its help text, out follows in only after in has held
 * one value for sec seconds. Its allocGlobals reserves four editor globals, which matches the
 * count 4 passed to the base constructor.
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

/**
 * Фильтр дискретного сигнала.
 */
public class DFilter extends AGlobalVarsOperation {
    
    public static String libName = "Фильтр дискретного сигнала";
    
    public static String libDoc = "Выход <i>out</i> становится равным входу <i>in</i>"
        + " только после того, как вход <i>in</i> продержится на постоянном значении"
        + " указанное количество секунд (вход <i>sec</i>)."
        + "<p>Входы:<ul>"
        + "<li><b>in</b> - Входной дискретный сигнал."
        + "<li><b>sec</b> - Время задержки (фильтрации) в секундах."
        + "</ul>"
        + "<p>Выходы:<ul>"
        + "<li><b>out</b> - Выходной сигнал. Равен последнему значению <i>in</i>, которое продержалось дольше <i>sec</i>."
        + "</ul>";    
        
    public DFilter(FbdPage page, JSONObject src) throws JSONException, FbdLoadError {
        // The label "  DF" keeps its two leading spaces as given. The 4 is the number of globals
        // slots filled in allocGlobals.
        super(page, src, "DFilter", "  DF", 4);
    }

    @Override
    protected void allocGlobals() throws SyntaxError {
        // The first two globals use kind code 1 and the last two use kind code 2, and all start at
        // 0.0. These are the same codes as the in and sec pins respectively.
        globals[0] = page.editor.allocGlobalVar(1, 0.0);
        globals[1] = page.editor.allocGlobalVar(1, 0.0);
        globals[2] = page.editor.allocGlobalVar(2, 0.0);
        globals[3] = page.editor.allocGlobalVar(2, 0.0);
    }

    @Override
    protected int initWidth(JSONObject src) throws JSONException, FbdLoadError {
        return 3;
    }

    @Override
    protected void createPins(JSONObject src) throws JSONException, FbdLoadError {
        inputs.add(new InputPin(this, 1, "in", 0));
        inputs.add(new InputPin(this, 2, "sec", 1));
        outputs.add(new OutputPin(this, 1, "out", 0));
    }

    
}
