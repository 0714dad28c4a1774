/*
 * Declares the moist-air calculation block for the function block diagram editor. It supplies the
 * library name and HTML help, fixes the block width, and creates three inputs and four outputs,
 * all with type code 3. The base class receives the operation name "AirHumCalc", the caption "
 * Air" and 0, builds the block from its JSON source and calls these hooks. This class adds no
 * code-generation logic of its own.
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

public class AirHumCalc extends AGlobalVarsOperation {

    /**
     * Name under which the block appears in the block library.
     */
    public static String libName = "Параметры влажного воздуха.";
    /**
     * HTML help text for the block. It gives the expected ranges of RH and T, says that a PA of 0
     * selects standard pressure and that PA affects only MR, and gives the unit of each output.
     */
    public static String libDoc
            = "Вычисление основных характеристик влажного воздуха"
            + "<br>"
            + "<p>Входы:"
            + "<ul>"
            + "<li><b>RH</b> - Относительная влажность (0...100%)."
            + "<li><b>T</b> - Температура (-20...90&nbsp;°C). Если температура выходит за указанный диапазон, точность вычислений снижается."
            + "<li><b>PA</b> - Атмосферное давление (Па). Если =0, то используется стандартное давление 101325 Па. Этот параметр нужен только для расчета влагосодержания (MR)."
            + "</ul>"
            + "<p>Выходы:"
            + "<ul>"
            + "<li><b>AH</b> (Absolute Humidity) - Абсолютная влажность, г/м³."
            + "<li><b>MR</b> (Mixing Ratio) - Влагосодержание (масса водяного пара к массе сухого воздуха), г/кг."
            + "<li><b>DP</b> (Dew Point) - Точка росы (температура конденсации), °C."
            + "<li><b>WBT</b> (Wet Bulb Temperature) - Температура мокрого термометра, °C."
            + "</ul>";

    public AirHumCalc(FbdPage page, JSONObject src) throws JSONException, FbdLoadError {
        super(page, src, "AirHumCalc", " Air", 0);
    }

    @Override
    protected int initWidth(JSONObject src) throws JSONException, FbdLoadError {
        // Width is fixed at 4 whatever the JSON source contains.
        return 4;
    }

    @Override
    protected void createPins(JSONObject src) throws JSONException, FbdLoadError {
        // The order of the add calls gives the inputs indices 0 to 2 and the outputs indices 0 to
        // 3. These match the order used in the help text.
        inputs.add(new InputPin(this, 3, "RH", 0));
        inputs.add(new InputPin(this, 3, "T", 1));
        inputs.add(new InputPin(this, 3, "PA", 2));
        outputs.add(new OutputPin(this, 3, "AH", 0));
        outputs.add(new OutputPin(this, 3, "MR", 1));
        outputs.add(new OutputPin(this, 3, "DP", 2));
        outputs.add(new OutputPin(this, 3, "WBT", 3));
    }

    @Override
    protected void allocGlobals() throws SyntaxError {

    }
}
