/*
 * Describes a function block with two 16-bit word inputs and one output that, per its library
 * text, yields the unsigned 32-bit value Hi·65536 + Lo; for example Hi=1 and Lo=2 give 65538. The
 * constructor passes the block's identifiers to AbstractOperation, and the two overrides supply
 * the block's fixed width and its pins.
 */
package certa.vics.ide.fbd.blocks;

import certa.vics.ide.FbdLoadError;
import certa.vics.ide.fbd.AbstractOperation;
import certa.vics.ide.fbd.FbdPage;
import certa.vics.ide.fbd.InputPin;
import certa.vics.ide.fbd.OutputPin;

import org.json.JSONException;
import org.json.JSONObject;

public class UInt32 extends AbstractOperation {

	public static String libName = "UInt32"; // Имя блока в библиотеке
	/**
	 * Above 16,777,216 a FLOAT32 can no longer hold every integer exactly, which is why the text
	 * warns about lost precision.
	 */
	public static String libDoc = "Выход блока равен значению беззнакового 32-битного числа, составленного из двух 16-битных чисел." +
			"<p>Входы:" +
			"<ul>" +
			"<li><b>Hi</b> - Старшее 16-битное слово." +
			"<li><b>Lo</b> - Младшее 16-битное слово." +
			"</ul>" +
			"<p>Значение выхода лежит в диапазоне от 0 до 4&nbsp;294&nbsp;967&nbsp;295. Однако, если значение " +
			"превышает 16&nbsp;777&nbsp;216, то происходит потеря точности, т.к. это значение хранится в формате FLOAT32.";

	// ****************************************************************************** Конструктор

	public UInt32(FbdPage page, JSONObject src) throws JSONException, FbdLoadError {
		super (page, src, "UInt32", "   UInt32");
	}    // Открытие файла проекта


	// ****************************************************************************** Виртуальные методы


	@Override
	protected int initWidth(JSONObject src) throws JSONException, FbdLoadError {
		// Width is constant and does not read the saved JSON.
		return 4;
	}


	@Override
	protected void createPins(JSONObject src) throws JSONException, FbdLoadError {
		// Hi is added first and Lo second, so the high word is always input 0 and the low word
		// input 1.
		inputs.add(new InputPin(this, 2, "Hi", 0));
		inputs.add(new InputPin(this, 2, "Lo", 1));
		outputs.add(new OutputPin(this, 3, "", 0));
	}

}
