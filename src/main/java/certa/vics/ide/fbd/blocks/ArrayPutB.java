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

/**
 * Writes v into element i of the array variable wired to X[n]. Nothing here checks i against n.
 */
public class ArrayPutB extends AbstractOperation {
	
	public static String libName = "Запись элемента (b)", 
			libDoc = "Блок записывает значение в элемент "
					+ "массива по указанному индексу."
					+ "<p>Входы:<ul><li><b>v</b> - Записываемое "
					+ "булевое значение."
					+ "<br><li><b>i</b> - Индекс элемента "
					+ "(от 0 до n-1, где n - размер массива)."
					+ "</ul><p>Выход:<ul>"
					+ "<li><b>X[n]</b> - Массив булевых значений "
					+ "(запрещено подключать выход этого блока ко "
					+ "входам других блоков).<br></ul>"
					+ "<p>Если <i>i</i> &lt; 0 или "
					+ "<i>i</i> &gt;= n, то блок ничего не делает.";

	private OutputPin xOutput;
	
	public ArrayPutB(
				FbdPage page, 
				JSONObject src) throws JSONException, FbdLoadError {
		super(page, src, "ArrayPutB", "➔X[i] ");
	}

	@Override
	protected int initWidth(JSONObject src) throws JSONException, FbdLoadError {
		return 4;
	}	

	@Override
	protected void createPins(JSONObject src) 
			throws JSONException, FbdLoadError {
		// The order of adding sets the operand order: inputs.get(0) is v, inputs.get(1) is i.
		inputs.add(new InputPin(this, 1, "v", 0));
		inputs.add(new InputPin(this, 2, "i", 1));
		xOutput = new OutputPin(this, 1, "X[n]", 0);
		outputs.add(xOutput);			
	}
	
	/**
	 * получить размер массива, подключенного к выходу.
	 * @param pin выходной пин
	 * @return -2 - ни к чему не подключен (не опр.), 
	 * -1 - нарушена логика подключения,
	 *  0 - подключен к чему-то другому, >0 - подключен к массиву
	 */
	private int getArraySize(OutputPin pin) { 
		// Zero targets is tested first, so an unconnected output reads -2 rather than -1.
		if (pin.targets.size() == 0) return -2;
		if (pin.targets.size() != 1) return -1;
		InputPin tgt = pin.targets.get(0);
		if (tgt != null)
			if (tgt.owner instanceof FbdVariable)
				return ((FbdVariable)tgt.owner).getVariable().arraySize();
			else
				return 0;
		else
			return -1;
	}
	
	/**
	 * проверка корректности подключений.
	 * Здесь определяем, подключен ли хоть один массив.
	 * @return null - все корректно; String с текстом ошибки
	 */
	@Override
	public String getError() {
		int size = getArraySize(xOutput);
		// An unconnected output (-2) passes. A non-variable target (0), several or null targets
		// (-1), and one-element arrays fail.
		if (size != -2 && size < 2)
			return "Неправильно подключен выход X[n]";
		
		return null;
	}

	/**
	 * Сгенерировать байткод, специфичный для данного блока.
	 * @param code - массив строк с байткодом, формируемый компилятором 
	 */
	@Override
	public void makeSpecificCode(ArrayList<String> code) {
		int size = getArraySize(xOutput);
		// Uses the same size threshold as getError. An unconnected output emits no command at all.
		if (size >= 2) { 
			// Emits "operation v i array", with the array given by its full array name.
			String cmd = operation 
					+ " " + inputs.get(0).getCompiledVar().fullName()
					+ " " + inputs.get(1).getCompiledVar().fullName()
					+ " " + xOutput.getCompiledVar().fullArrayName();
			code.add(cmd);
		}			
	}
	
}
