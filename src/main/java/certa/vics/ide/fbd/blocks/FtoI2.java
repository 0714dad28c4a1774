/*
 * Defines a block that splits a 4-byte FLOAT input f into two 16-bit outputs, H and L, with a swap
 * input that picks the byte order described in libDoc. It extends AbstractOperation and declares
 * only a fixed width and its pins.
 */
package certa.vics.ide.fbd.blocks;

import certa.vics.ide.FbdLoadError;
import certa.vics.ide.fbd.AbstractOperation;
import certa.vics.ide.fbd.FbdPage;
import certa.vics.ide.fbd.InputPin;
import certa.vics.ide.fbd.OutputPin;

import org.json.JSONException;
import org.json.JSONObject;

public class FtoI2 extends AbstractOperation
{
    public static String libName = "f -> 2i";
    /**
     * libDoc is one HTML string built from p, ul, li and b tags. By its text, swap 0 makes the
     * high byte of f the high byte of H and the low byte of f the low byte of L. Swap 1 puts the
     * high byte of f into the low byte of H and the low byte of f into the high byte of L.
     */
    public static String libDoc =
        "Преобразование двух целых в вещественное<p>" +
        "Блок в основном используется при обмене данными по протоколу " +
        "MODBUS, если необходимо передать число типа FLOAT через два " +
        "16-битных регистра.<p>" +
        "На вход блока подается 32-битное число типа " +
        "FLOAT, на выходе - два 16-битных (2-байтных) значения - H и L, " +
        "содержащие соответствующие байты из входного числа.<p>" +
        "Входы:<ul>" +
        "<li><b>f</b> - Входное число типа FLOAT (4 байта)." +
        "<li><b>swap</b> - Порядок байт:<ul>" +
        "<li>0 - Стандартный. Старший байт числа f равен старшему байту " +
        "числа H, младший байт числа f равен младшему байту числа L;" +
        "<li>1 - Перевернутый. Старший байт числа f равен младшему байту " +
        "числа H, младший байт числа f равен старшему байту числа L." +
        "</ul>" +
        "</ul>" +
        "Выходы:<ul>" +
        "<li><b>H</b> - Старшие 2 байта из входного 4-байтного числа f." +
        "<li><b>L</b> - Младшие 2 байта из входного 4-байтного числа f." +
        "</ul>";

    public FtoI2(FbdPage page, JSONObject src)
        throws JSONException, FbdLoadError
    {
        super(page, src, "FtoI2", "f→2i");
    }
    
    @Override
    protected int initWidth(JSONObject src)
        throws JSONException, FbdLoadError {
        return 3;
    }

    @Override
    protected void createPins(JSONObject src) 
        throws JSONException, FbdLoadError
    {
        // f and swap take input indexes 0 and 1, and H and L take output indexes 0 and 1, in the
        // same order libDoc lists them.
        inputs.add(new InputPin(this, 3, "f", 0));
        inputs.add(new InputPin(this, 1, "swap", 1));
        outputs.add(new OutputPin(this, 2, "H", 0));
        outputs.add(new OutputPin(this, 2, "L", 1));
    }
}
