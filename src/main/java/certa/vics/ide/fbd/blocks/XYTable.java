/*
 * Defines the table-lookup block. It wires two array inputs, X[n] and Y[n], and a scalar x to an
 * output y. It checks that both arrays come from variables of equal length of at least two. It
 * then emits either one instruction naming every pin or, when that check fails, a MovF that copies
 * x to y.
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

public class XYTable extends AbstractOperation
{
	public static String libName = "Табличное преобразование";
	public static String libDoc = "Блок вычисляет значение выхода <i>y</i>, соответствующее входному значению <i>x</i>, при помощи кусочно-линейного преобразования, заданного в виде таблицы, состоящей из двух столбцов: X и Y." +
	"<p>Типовое применение этого блока - сетевой график отопления: вычисление заданной температуры теплоносителя (y) по наружной температуре (x).<p>" +
	"Входы:<ul>" +
	"<li><b>x</b> - Текущее входное значение, которое нужно преобразовать в выходное." +
	"<li><b>X[n]</b> - Массив заданных входных значений (например, наружная температура в графике отопления).<br><b>Элементы массива <i>X</i> должны быть отсортированы по возрастанию.</b>" +
	"<li><b>Y[n]</b> - Массив заданных выходных значений (например, температуры теплоносителя в графике отопления).<br><b>Размеры массивов <i>X</i> и <i>Y</i> должны быть одинаковыми.</b></ul>" +
	"<p>Выходы:<ul>" +
	"<li><b>y</b> - Вычисленное выходное значение.</ul>" +
	"<p>Если <i>x</i> меньше первого элемента массива <i>X</i>, то <i>y</i> равен первому элементу массива <i>X</i>," +
	"<br>если <i>x</i> больше последнего элемента массива <i>X</i>, то <i>y</i> равен последнему элементу массива <i>X</i>.";

	/**
	 * Kept as fields so the size checks can find what feeds X[n] and Y[n].
	 */
	private InputPin xInput;
	private InputPin yInput;

	public XYTable(FbdPage page, JSONObject src) throws JSONException, FbdLoadError
	{
		super(page, src, "XYTable", "   TABLE");
	}

	protected int initWidth(JSONObject src) throws JSONException, FbdLoadError
	{
		return 4;
	}

	/**
	 * Pin order matters: the inputs are X[n], Y[n] and then x, which fixes the argument order of
	 * the emitted command and lets the fallback reach x at index 2.
	 */
	protected void createPins(JSONObject src) throws JSONException, FbdLoadError
	{
		xInput = new InputPin(this, 3, "X[n]", 1, true);
		yInput = new InputPin(this, 3, "Y[n]", 2, true);

		inputs.add(xInput);
		inputs.add(yInput);
		inputs.add(new InputPin(this, 3, "x", 0));

		outputs.add(new OutputPin(this, 3, "y", 0));
	}

	/**
	 * Returns -1 when the pin is unconnected, 0 when its source is not a variable block, and
	 * otherwise that variable's array size.
	 */
	private int getArraySize(InputPin pin)
	{
		OutputPin op = pin.getSource();
		if(op != null)
		{
			if(op.owner instanceof FbdVariable)
			{
				return ((FbdVariable)op.owner).getVariable().arraySize();
			}
			return 0;
		}
		return -1;
	}

	public String getError()
	{
		int xSize = getArraySize(xInput);
		int ySize = getArraySize(yInput);

		// Both pins unconnected gives -1 == -1 and passes; sizes 5 and 5 pass; 5 and 4, 1 and 1,
		// or a non-variable source (0) fail.
		if(xSize != ySize || (xSize >= 0 && xSize < 2))
			return "Неправильно подключены входы X[n] и Y[n]";

		return null;
	}

	public void makeSpecificCode(ArrayList<String> code)
	{
		String cmd;
		int xSize = getArraySize(xInput);
		int ySize = getArraySize(yInput);

		// For X and Y both of size 5, the command is the operation name followed by both full
		// array names, then x and y. Every other case, including both pins unconnected, falls
		// through to the copy.
		if(xSize == ySize && xSize >= 2)
		{
			cmd = operation;
			for(InputPin in : inputs)
				cmd += " " + (in.isArray ? in.getCompiledVar().fullArrayName() : in.getCompiledVar().fullName());
			for(OutputPin out : outputs)
				cmd += " " + out.getCompiledVar().fullName();
		}
		else
		{
			// Нет корректного подключения X[n] и Y[n]. Выхода y всегда приравниваем входу x
			cmd = "MovF " + inputs.get(2).getCompiledVar().fullName() + " " + outputs.get(0).getCompiledVar().fullName();
		}
		code.add(cmd);
	}
}
