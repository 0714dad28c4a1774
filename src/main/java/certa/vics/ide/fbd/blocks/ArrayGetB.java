/*
 * Generates code for a block that reads one element of an array by index. createPins keeps the
 * array pin in xInput, and both getError and makeSpecificCode classify what that pin is wired to.
 * A variable of size two or more compiles to the indexed-read instruction. Every other case
 * compiles to a MovB from the page's null variable into the output. An error is reported only when
 * the pin is connected to something other than an array of at least two elements.
 */
package certa.vics.ide.fbd.blocks;

import certa.vics.ide.FbdLoadError;
import certa.vics.ide.fbd.AbstractOperation;
import certa.vics.ide.fbd.FbdPage;
import certa.vics.ide.fbd.FbdVariable;
import certa.vics.ide.fbd.InputPin;
import certa.vics.ide.fbd.OutputPin;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ArrayGetB extends AbstractOperation {

    public static String libName = "Чтение элемента (b)";
    public static String libDoc
            = "Блок выдает значение элемента массива по указанному индексу."
            + "<p>Входы:"
            + "<ul>"
            + "<li><b>X[n]</b> - Массив булевых значений."
            + "<br>"
            + "<li><b>i</b> - Индекс элемента (от 0 до n-1, где n - размер массива)."
            + "</ul>"
            + "<p>Выход:"
            + "<ul>"
            + "<li>i-й элемент массива (<i>X[i]</i>)."
            + "</ul>"
            + "<p>Если <i>i</i> >= n, то возвращается последний элемент массива (<i>X[n-1]</i>).";

    /**
     * Array pin kept so that the size checks can reach its source directly.
     */
    private InputPin xInput;

    public ArrayGetB(FbdPage page, JSONObject src) throws JSONException, FbdLoadError {
        super(page, src, "ArrayGetB", "     X[i]➔");
    }

    @Override
    protected int initWidth(JSONObject src) throws JSONException, FbdLoadError {
        return 4;
    }

    @Override
    protected void createPins(JSONObject src) throws JSONException, FbdLoadError {
        // The array at position 0 and the output share type code 1, while the index input i at
        // position 1 uses type code 2.
        xInput = new InputPin(this, 1, "X[n]", 0, true);
        inputs.add(xInput);
        inputs.add(new InputPin(this, 2, "i", 1));
        outputs.add(new OutputPin(this, 1, "", 0));
    }

    // -1: pin not connected, 0: source is not a variable, otherwise the array size
    private int getArraySize(InputPin pin) {
        OutputPin src = pin.getSource();
        if (src != null) {
            if (src.owner instanceof FbdVariable) {
                return ((FbdVariable) src.owner).getVariable().arraySize();
            } else {
                return 0;
            }
        } else {
            return -1;
        }
    }

    @Override
    public String getError() {
        int size = getArraySize(xInput);
        // A size of -1 means the pin is unwired, which is not flagged here. A non-variable source
        // (0) or a one-element variable (1) gives the error.
        if (size >= 0) {
            if (size < 2) {
                return "Неправильно подключен вход X[n]";
            }
        }
        return null;
    }

    @Override
    public void makeSpecificCode(ArrayList<String> code) {
        int size = getArraySize(xInput);
        String cmd;
        // Sizes -1, 0 and 1 all land here, so even an unwired block still emits valid code: the
        // output is filled from the page's null variable of type 1 instead of an indexed read.
        if (size < 2) {
            cmd = "MovB " + page.getNullVar(1, false).fullName() + " " + outputs.get(0).getCompiledVar().fullName();
        } else {
            // For an array of size 5, this emits the operation name followed by the array
            // (fullArrayName), the index and the output (fullName), in that order.
            cmd = operation + " " + xInput.getCompiledVar().fullArrayName() + " " + inputs.get(1).getCompiledVar().fullName() + " " + outputs.get(0).getCompiledVar().fullName();
        }
        code.add(cmd);
    }

}
