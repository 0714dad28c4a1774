/*
 * Describes a run-time counter block whose outputs are to be wired only to variables, because the
 * count is kept in the connected variable itself. The constructor gives the base class a count of
 * 3, and allocGlobals fills exactly three globals slots from the page editor. The other overrides
 * set a fixed width and create two inputs and four outputs. Each counter wraps at a multiple of
 * 600, so dividing a count in a finer unit gives whole seconds, minutes, hours or days.
 */
package certa.vics.ide.fbd.blocks;

import certa.vics.compiler.SyntaxError;
import certa.vics.ide.FbdLoadError;
import certa.vics.ide.fbd.AGlobalVarsOperation;
import certa.vics.ide.fbd.FbdPage;
import certa.vics.ide.fbd.InputPin;
import certa.vics.ide.fbd.OutputPin;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkTime extends AGlobalVarsOperation {

	public static String libName = "Счетчик времени работы";      // Имя блока в библиотеке
	/**
	 * The wrap limits listed below follow the 600 rule: INT16 stops at 32,399 since 32,400 =
	 * 600·54, FLOAT32 at 16,777,199 since 16,777,200 = 600·27,962, and UINT32 at 4,294,966,799
	 * since 4,294,966,800 = 600·7,158,278.
	 */
	public static String libDoc =                                 // Описание блока
			"Блок подсчитывает время нахождения входа <i>work</i> в состоянии 1. Обычно используется для учета времени наработки механизмов.<p>" +

			"Значение счетчика хранится в переменной подключенной к соответствующему выходу блока, поэтому к выходам блока можно подключать ТОЛЬКО ПЕРЕМЕННЫЕ.<p>" +

			"Если переменные, подключенные к выходам блока, расположены в NVRAM, то время наработки будет сохраняться при выключении питания контроллера (с точностью равной единице измерения времени).<p>" +

			"Предусмотрено несколько выходов для возможности использовать разные типы переменных для хранения счетчиков.<p>" +

			"Когда значение счетчика превышает максимально допустимое значение, он обнуляется и счет начинается заново.<p>" +

			"Максимумы счетчиков кратны 600 (т.\u00a0е. кратны 100, 60 и 24 одновременно), поэтому счетчики всегда обнуляются на границе секунды, минуты, часа и суток. Это позволяет правильно вычислять крупные единицы времени из мелких путем деления.<p>" +

			"Для сброса счетчика просто запишите 0 в соответствующую переменную.<p>" +

			"Входы:<ul>" +
			"<li><b>work</b> - Разрешение работы блока. Если на этом входе 1, значения переменных, подключенных к выходам, будут инкрементироваться в соответствии с выбранной единицей времени." +
			"<li><b>unit</b> - Единица времени для счетчиков (0 - сотая доля секунды, 1 - секунда, 2 - минута, 3 - час)." +
			"</ul><p>" +
			"Выходы:<ul>" +
			"<li><b>i</b> - Счетчик в формате INT16 (от 0 до 32&nbsp;399)." +
			"<li><b>f</b> - Счетчик в формате FLOAT32 (от 0 до 16&nbsp;777&nbsp;199)." +
			"<li><b>hi</b> - Старшее слово счетчика в формате UINT32." +
			"<li><b>lo</b> - Младшее слово счетчика в формате UINT32.<br>" +
			"Счетчик UINT32 изменяется от 0 до 4&nbsp;294&nbsp;966&nbsp;799." +
			"</ul><p>" +
			"<b>Внимание!</b><br>" +
			"Выходы данного блока можно соединять <u>только с переменными</u>. Если соединить выход этого блока со входом другого блока, то блок-приемник будет получать непредсказуемые значения.";

	// ****************************************************************************** Конструктор

	public WorkTime (FbdPage page, JSONObject src) throws JSONException, FbdLoadError {
		// The final 3 equals the number of globals entries that allocGlobals fills, indices 0 to
		// 2.
		super (page, src, "WorkTime", "Time ", 3);
	}    // Открытие файла проекта


	// ****************************************************************************** Виртуальные методы


	@Override
	protected void allocGlobals() throws SyntaxError {
		// Each call asks the page editor for a global variable that starts at 0.0, and the result
		// is kept in this block's globals array.
		globals[0] = page.editor.allocGlobalVar(1, 0.0);
		globals[1] = page.editor.allocGlobalVar(2, 0.0);
		globals[2] = page.editor.allocGlobalVar(2, 0.0);
	}


	@Override
	protected int initWidth(JSONObject src) throws JSONException, FbdLoadError {
		// Fixed width; src is ignored.
		return 4;
	}


	@Override
	protected void createPins(JSONObject src) throws JSONException, FbdLoadError {
		// Input order fixes indices: work is input 0 and the unit selector is input 1, where per
		// the library text 0 means hundredths of a second, 1 seconds, 2 minutes and 3 hours.
		inputs.add(new InputPin(this, 1, "work", 0));
		inputs.add(new InputPin(this, 2, "units", 3));
		// The four outputs give the counter in different formats, in this order: INT16 on i,
		// FLOAT32 on f, and the UINT32 value split into high and low words on hi and lo.
		outputs.add(new OutputPin(this, 2, "i ", 0));
		outputs.add(new OutputPin(this, 3, "f ", 1));
		outputs.add(new OutputPin(this, 2, "hi", 2));
		outputs.add(new OutputPin(this, 2, "lo", 3));
	}

}
