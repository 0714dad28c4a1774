/*
 * Defines the block that splits a 16-bit input into sixteen one-bit outputs d0 to d15, at width 4,
 * bound to the Decode16 operation. It extends AbstractOperation, so unlike the DA-4 and filter
 * blocks it allocates no globals.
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
 * Разложение 16-битного числа на биты.
 */
public class Decode16bits extends AbstractOperation {
    
    public static String libName = "Decode";
    public static String libDoc = "Выходы блока равны соответствующим битам входного 16-битного числа.";
            
    public Decode16bits(FbdPage page, JSONObject src) throws JSONException, FbdLoadError {
        // The label "Dec." is followed by four spaces, kept as given.
        super(page, src, "Decode16", "Dec.    ");
    }

    @Override
    protected int initWidth(JSONObject src) throws JSONException, FbdLoadError {
        return 4;
    }

    @Override
    protected void createPins(JSONObject src) throws JSONException, FbdLoadError {
        // The single input has an empty name and index 0. Its kind code 2 is the same as the sec
        // input of DFilter.
        inputs.add(new InputPin(this, 2, "", 0));
        // Each output dN sits at index N, so according to the help text d0 carries bit 0. For
        // example, an input of 5 (binary 101) gives d0=1, d1=0 and d2=1, with all higher outputs
        // 0.
        outputs.add(new OutputPin(this, 1, "d0", 0));
        outputs.add(new OutputPin(this, 1, "d1", 1));
        outputs.add(new OutputPin(this, 1, "d2", 2));
        outputs.add(new OutputPin(this, 1, "d3", 3));
        outputs.add(new OutputPin(this, 1, "d4", 4));
        outputs.add(new OutputPin(this, 1, "d5", 5));
        outputs.add(new OutputPin(this, 1, "d6", 6));
        outputs.add(new OutputPin(this, 1, "d7", 7));
        outputs.add(new OutputPin(this, 1, "d8", 8));
        outputs.add(new OutputPin(this, 1, "d9", 9));
        outputs.add(new OutputPin(this, 1, "d10", 10));
        outputs.add(new OutputPin(this, 1, "d11", 11));
        outputs.add(new OutputPin(this, 1, "d12", 12));
        outputs.add(new OutputPin(this, 1, "d13", 13));
        outputs.add(new OutputPin(this, 1, "d14", 14));
        outputs.add(new OutputPin(this, 1, "d15", 15));
    }
    
}
