/*
 * Declares the logical AND block. The dynamic-inputs base class receives the operation name "And"
 * and the caption " AND". This class adds only the library text and reports type code 1 for both
 * the inputs and the output.
 */
package certa.vics.ide.fbd.blocks;

import certa.vics.ide.FbdLoadError;
import certa.vics.ide.fbd.ADynInputsOperation;
import certa.vics.ide.fbd.FbdPage;

import org.json.JSONException;
import org.json.JSONObject;

public class And extends ADynInputsOperation {

    public static String libName = "И (AND)";
    public static String libDoc
            = "Логическое умножение булевых значений."
            + "<p>Выход блока равен 1, если все входы равны 1.";

    public And(FbdPage page, JSONObject src) throws JSONException, FbdLoadError {
        super(page, src, "And", " AND");
    }

    @Override
    protected int getInputType() {
        return 1;
    }

    @Override
    protected int getOutputType() {
        return 1;
    }

}
