/*
 * Defines a function block for a function block diagram editor that drives an array of stage
 * on/off commands. createPins builds ten inputs and three outputs and keeps the EN[n], R[n] and
 * S[n] pins in fields. getError and makeSpecificCode read those fields to check which array
 * variables are wired to the pins and whether their sizes match. makeSpecificCode then emits a
 * single instruction: the operation name, then each pin's compiled variable in pin-index order,
 * then the three global variables filled in allocGlobals.
 */
package certa.vics.ide.fbd.blocks;

import certa.vics.compiler.SyntaxError;
import certa.vics.compiler.Variable;
import certa.vics.ide.FbdLoadError;
import certa.vics.ide.fbd.AGlobalVarsOperation;
import certa.vics.ide.fbd.FbdPage;
import certa.vics.ide.fbd.FbdVariable;
import certa.vics.ide.fbd.InputPin;
import certa.vics.ide.fbd.OutputPin;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

// ============================================================================================
//
//                              Controlling stages on and off
//
// ============================================================================================

public class StageOnOff extends AGlobalVarsOperation {

    /**
     * Block title shown in the block library.
     */
    public static String libName = "Управление ступенями";

    /**
     * HTML help text for the library. It describes the inputs, the outputs and the rule that S, R
     * and EN must have the same size, which getError checks.
     */
    public static String libDoc = "Блок включает необходимое количество ступеней в массиве <i>S[n]</i> "
            + "для достижения заданной мощности <i>x%</i>."
            + "<p>Предполагается, что все ступени имеют одинаковую мощность, равную 100%&nbsp;/&nbsp;n, где n - это количество ступеней (размер массива S)."
            + "<p>Порядок включения ступеней опраделеятся рангом каждой ступени (<i>R[n]</i>). В качестве ранга можно использовать, например, время наработки ступени."
            + "В этом случае сначала будут включаться ступени с меншьшей наработкой."
            + "<p>Количество включаемых ступеней вычисляется по формуле x&nbsp;*&nbsp;n&nbsp;/&nbsp;100% "
            + "с округлением в большую сторону до ближайшего целого. Если вход <i>stepdown</i> = 1, то последняя из нужных ступеней не будет включена."
            + "<p>Входы:<ul>"
            + "<li><b>work</b> - Разрешение работы блока. Если на этом входе 0, то в массив <i>S[n]</i> ничего не записывается (ступенями можно управлять в ручном режиме). "
            + "<br>ВНИМАНИЕ: При изменении входа <i>work</i> с 1 в 0, все значения в массиве <i>S[n]</i> сбрасываются в 0 <b>одновременно</b>."
            + "<li><b>x%</b> - Заданная мощность (%)."
            + "<li><b>hyst</b> - Гистерезис включения/выключения ступеней (от 0 до 0.5). Это - доля диапазона, соответствующего одной ступени."
            + "Например, если имеется 5 ступеней, то одной ступени соответствует диапазон 20% (100%/5). "
            + "Если задать <i>hyst</i>=0.1, то фактический гистерезис включения/выключения ступеней будет 2% (20%&nbsp;*&nbsp;0.1). Т.е., например, "
            + "две ступени включатся, когда <i>x%</i> превысит 22%, а вторая ступень выключится, если <i>x%</i> опустится до 18%."
            + "<li><b>EN[n]</b> - Разрешение работы каждой ступени (массив размером n). Если не подключен, то все ступени будут работать. "
            + "Если подключен, то включаются только те ступени, для которых в данном массиве находятся значения 1."
            + "<li><b>R[n]</b> - Ранги ступеней (массив размером n). Если не подключен, то все ступени имеют одинаковый ранг. "
            + "Если подключен, то первой включается ступень с <b>наименьшим</b> значением ранга. В качестве ранга можно использовать время наработки."
            + "<li><b>Tmin</b> - Минимальный интервал между включением/выключением любых ступеней (в секундах)."
            + "<li><b>maxOn</b> - Максимальное количество одновременно включаемых ступеней <b>за один цикл</b>. 0 - без ограничений."
            + "<li><b>maxOff</b> - Максимальное количество одновременно выключаемых ступеней <b>за один цикл</b>. 0 - без ограничений."
            + "<li><b>switchover</b> - Команда ротации (переход с 0 в 1). Выключение одной ступени с максимальным рангом. После этого автоматически "
            + "будет включена ступень с наименьшим рангом (через <i>Tmin</i> и при необходимости)."
            + "<li><b>stepdown</b> - Запрет включения последней ступени (применяется, например, если есть подстроечная ступень с аналоговым управлением)."
            + "</ul>"
            + "<p>Выходы:"
            + "<ul>"
            + "<li><b>S[n]</b> - Массив команд включения ступеней. К этому выходу можно подключать ТОЛЬКО переменную-массив. "
            + "Размер массивов <i>S</i>, <i>R</i> и <i>EN</i> должен быть одинаковым."
            + "<li><b>wasOn</b> - На текущем цикле работы произошло включение как минимум одной ступени (выход - импульсный)."
            + "<li><b>wasOff</b> - На текущем цикле работы произошло выключение как минимум одной ступени (выход - импульсный)."
            + "</ul>";

    /**
     * Kept as a field, not only in the inputs list, so getError and makeSpecificCode can look up
     * what is wired to it.
     */
    private InputPin inEn; // Массив - разрешение работы каждой ступени
    private InputPin inR; // Массив рангов ступеней
    private OutputPin outS; // Массив - команды включения ступеней

    public StageOnOff(FbdPage page, JSONObject src) throws JSONException, FbdLoadError {
        super(page, src, "StageOnOff", "      Stages", 3);
    }

    @Override
    protected void allocGlobals() throws SyntaxError {
        // Three global slots, indices 0 to 2, each starting at 0.0; makeSpecificCode appends them
        // in this order after the pin operands.
        globals[0] = page.editor.allocGlobalVar(2, 0.0);
        globals[1] = page.editor.allocGlobalVar(2, 0.0);
        globals[2] = page.editor.allocGlobalVar(2, 0.0);
    }

    @Override
    protected int initWidth(JSONObject src) throws JSONException, FbdLoadError {
        // Fixed width, independent of the saved JSON.
        return 5;
    }

    @Override
    protected void createPins(JSONObject src) throws JSONException, FbdLoadError {
        // The last constructor argument is the pin index; makeSpecificCode reads inputs.get(0..9)
        // and outputs.get(0..2), so the add order must match these indices.
        inputs.add(new InputPin(this, 1, "work", 0));
        inputs.add(new InputPin(this, 3, "x%", 1));
        inputs.add(new InputPin(this, 3, "hyst", 2));
        // The extra true argument is given only to the EN[n] and R[n] pins, the two optional array
        // inputs that makeSpecificCode replaces with NULL when they are not wired.
        inEn = new InputPin(this, 1, "EN[n]", 3, true);
        inputs.add(inEn);
        inR = new InputPin(this, 2, "R[n]", 4, true);
        inputs.add(inR);
        inputs.add(new InputPin(this, 2, "Tmin", 5));
        inputs.add(new InputPin(this, 2, "maxOn", 6));
        inputs.add(new InputPin(this, 2, "maxOff", 7));
        inputs.add(new InputPin(this, 1, "switchover", 8));
        inputs.add(new InputPin(this, 1, "stepdown", 9));
        
        // S[n] is always needed for code to be produced, because makeSpecificCode emits nothing
        // unless this output resolves to an array of size 2 or more.
        outS = new OutputPin(this, 1, "S[n]", 0);
        outputs.add(outS);
        outputs.add(new OutputPin(this, 1, "wasOn", 1));
        outputs.add(new OutputPin(this, 1, "wasOff", 2));
    }


    /**
     * Returns -2 when nothing is wired, 0 when the source is not a variable block, and otherwise
     * the wired variable's arraySize().
     */
    private int getInArraySize(InputPin pin) {
        OutputPin src = pin.getSource();
        if (src != null) {
            if (src.owner instanceof FbdVariable) {
                return ((FbdVariable) src.owner).getVariable().arraySize();
            }
            return 0;
        } else {
            return -2;
        }
    }

    /**
     * Same codes as getInArraySize, plus -1 when the output fans out to more than one target,
     * because S[n] must feed exactly one array variable.
     */
    private int getOutArraySize(OutputPin pin) {
        InputPin tgt;
        if (pin.targets.size() == 0) {
            return -2;
        } else if (pin.targets.size() != 1) {
            return -1;
        } else {
            tgt = pin.targets.get(0);
        }
        if (tgt != null) {
            if (tgt.owner instanceof FbdVariable) {
                return ((FbdVariable) tgt.owner).getVariable().arraySize();
            }
            return 0;
        } else {
            return -1;
        }
    }

    @Override
    public String getError() {
        int enSize = getInArraySize(inEn);
        int rSize = getInArraySize(inR);
        int sSize = getOutArraySize(outS);

        // A pin that is wired (not -2) but gives a size below 2 is an error. This covers fan-out
        // (-1), a non-variable source (0) and a size of 1, and the checks run in the order EN, R,
        // then S.
        if ((enSize != -2) && (enSize < 2)) {
            return "Неправильно подключен вход EN[n]";
        } else if ((rSize != -2) && (rSize < 2)) {
            return "Неправильно подключен вход R[n]";
        } else if ((sSize != -2) && (sSize < 2)) {
            return "Неправильно подключен выход S[n]";
        } else {
            // An unwired array takes the size of a wired one, so only the wired arrays must agree.
            // For example, with EN unwired, R=5 and S=5, enSize becomes 5 and the block is valid;
            // with R=4 and S=5, the block reports a mismatch.
            if (enSize == -2) {
                enSize = rSize != -2 ? rSize : sSize;
            }
            if (rSize == -2) {
                // By this point enSize may already hold a borrowed value, so R follows EN first,
                // then S. If all three are unwired, they all stay -2, and the block counts as
                // valid.
                rSize = enSize != -2 ? enSize : sSize;
            }
            if (sSize == -2) {
                sSize = enSize != -2 ? enSize : rSize;
            }
            if ((enSize == rSize) && (enSize == sSize) && (rSize == sSize)) {
                return null;
            } else {
                return "Размеры всех массивов должны быть одинаковыми";
            }
        }
    }

    @Override
    public void makeSpecificCode(ArrayList<String> code) {
        // The sizes are recomputed here because the "NULL" choices below depend on the raw values,
        // before getError fills in unwired pins.
        int enSize = getInArraySize(inEn);
        int rSize = getInArraySize(inR);
        int sSize = getOutArraySize(outS);

        // This also skips the case where nothing is wired, which getError accepts, because the
        // instruction needs a real S array.
        if ((sSize >= 2) && (getError() == null)) {
            // Passing getError means any wired EN or R is already at least 2, so "size >= 2" only
            // tells wired from unwired. Array pins are passed by fullArrayName and scalars by
            // fullName.
            String cmd = operation
                    + " " + inputs.get(0).getCompiledVar().fullName()  /* work */
                    + " " + inputs.get(1).getCompiledVar().fullName()  /* x% */
                    + " " + inputs.get(2).getCompiledVar().fullName()  /* hyst */
                    + " " + (enSize >= 2 ? inputs.get(3).getCompiledVar().fullArrayName() : "NULL")  /* EN[n] */
                    + " " + (rSize >= 2 ? inputs.get(4).getCompiledVar().fullArrayName() : "NULL")  /* R[n] */
                    + " " + inputs.get(5).getCompiledVar().fullName()  /* Tmin */
                    + " " + inputs.get(6).getCompiledVar().fullName()  /* maxOn */
                    + " " + inputs.get(7).getCompiledVar().fullName()  /* maxOff */
                    + " " + inputs.get(8).getCompiledVar().fullName()  /* switchover */
                    + " " + inputs.get(9).getCompiledVar().fullName()  /* stepdown */
                    + " " + outputs.get(0).getCompiledVar().fullArrayName()  /* S[n] */
                    + " " + outputs.get(1).getCompiledVar().fullName()  /* wasOn */
                    + " " + outputs.get(2).getCompiledVar().fullName(); /* wasOff */
            // The globals are appended after the pin operands in array index order, 0 to 2.
            for (Variable v : globals) {
                cmd += " " + v.fullName();
            }
            code.add(cmd);
        }
    }

}
