/*
 * Defines the dead-band block: inputs X and db and one unnamed output, all of kind code 3, at
 * width 2, bound to the DeadBand operation. It extends AbstractOperation and allocates no globals.
 * According to the help text, |X| < db gives 0 and otherwise gives X. So with db=0.5, an input of
 * -0.3 yields 0, while -0.7 passes through unchanged.
 */
package certa.vics.ide.fbd.blocks;

import certa.vics.ide.FbdLoadError;
import certa.vics.ide.fbd.AbstractOperation;
import certa.vics.ide.fbd.FbdPage;
import certa.vics.ide.fbd.InputPin;
import certa.vics.ide.fbd.OutputPin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Зона нечувствительности.
 */
public class DeadBand extends AbstractOperation {

    public static String libName = "Зона нечувствительности DeadBand";

    public static String libDoc = "Выход блока вычисляется по следующему условию:"
        + "<p>Если абсолютное значение входа <i>X</i> меньше <i>db</i>, выход равен нулю,"
        + " в противном случае, выход равен входу <i>X</i>.";

    public DeadBand(FbdPage page, JSONObject src) throws JSONException, FbdLoadError {
        super(page, src, "DeadBand", "  DB");
    }

    @Override
    protected int initWidth(JSONObject src) throws JSONException, FbdLoadError {
        return 2;
    }


    @Override
    protected void createPins(JSONObject src) throws JSONException, FbdLoadError {
        inputs.add(new InputPin(this, 3, "X", 0));
        inputs.add(new InputPin(this, 3, "db", 1));
        // The empty name leaves the single output unlabelled.
        outputs.add(new OutputPin(this, 3, "", 0));
    }
    
}
