/*
 * Defines the XOR block on the dynamic-input base class, supplying the name "Xor", the operation
 * text " XOR", a width of 2 and type code 1 for both inputs and outputs.
 */
package certa.vics.ide.fbd.blocks;

import certa.vics.ide.FbdLoadError;
import certa.vics.ide.fbd.ADynInputsOperation;
import certa.vics.ide.fbd.FbdPage;

import org.json.JSONException;
import org.json.JSONObject;

public class Xor extends ADynInputsOperation
{
	public static String libName = "Исключающее ИЛИ (XOR)";
	public static String libDoc = "Выход блока равен 1, если первый вход не равен второму." +
	"<p>Если блок имеет более двух входов, то сначала сравниваются первые два входа. Затем результат сравнивается с третьим входом и так далее до последнего входа." +
	"<p>Таким образом, выход блока XOR равен 1, если количество единиц на его входах нечетное.";

	public Xor(FbdPage page, JSONObject src) throws JSONException, FbdLoadError
	{
		super(page, src, "Xor", " XOR");
	}

	protected int initWidth(JSONObject src) throws JSONException, FbdLoadError
	{
		return 2;
	}

	/**
	 * Returns the same code 1 as getOutputType, so the inputs and the output share one type.
	 */
	protected int getInputType()
	{
		return 1;
	}

	protected int getOutputType()
	{
		return 1;
	}
}
