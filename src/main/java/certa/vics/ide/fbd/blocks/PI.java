/*
 * Defines a PI-controller block for the function block diagram editor. The constructor passes the
 * base operation a name, a code string and a count of four global slots. The base class then uses
 * allocGlobals to fill those slots through the page's editor and createPins to declare the block's
 * inputs and outputs. The block has a fixed width, and its library name and HTML help text are
 * static strings.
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

public class PI extends AGlobalVarsOperation {
	/**
	 * Russian display name and HTML help text for the block; the help text describes the inputs
	 * work, e, y0, Kp and Ti/Kp and the output y.
	 */
	public static String libName = "ПИ-регулятор";
	public static String libDoc = "В рабочем режиме вычисляет управляющее воздействие на исполнительный механизм в соответствии с ПИ-законом " +
			"таким образом, чтобы рассогласование <i>e</i> стремилось к нулю." +
			"<p>Управляющее воздействие обновляется 1 раз в секунду." +
			"<p>Рассогласование должно быть предварительно вычислено в программе, как разность заданного " +
			"и измеренного значений регулируемой величины.<br>" +
			"Знак рассогласования определяет направление изменения управляющего " +
			"сигнала <i>y</i>. Если <i>e</i>&gt;0, <i>y</i> будет увеличиваться, если <i>e</i>&lt;0, " +
			"<i>y</i> будет уменьшаться. При <i>e</i>=0, <i>y</i> не будет изменяться." +
			"<p>Входы:<ul>" +
			"<li><b>work</b> - Разрешение работы блока. Если на этом входе 0, выход <i>y</i> будет равен входу <i>y0</i>." +
			"<li><b>e</b> - Рассогласование (см. выше)." +
			"<li><b>y0</b> - Значение управляющего сигнала при выключенном регуляторе (когда <i>work</i>=0)." +
			"<li><b>Kp</b> - Коэффициент пропорциональности." +
			"<li><b>Ti/Kp</b> - Постоянная времени интегрирования (в секундах), деленная на Kp.</ul>" +
			"<p>Выходы:<ul>" +
			"<li><b>y</b> - Вычисленное управляющее воздействие (от 0 до 100%). " +
			"Обычно подключается на вход блока, управляющего исполнительным механизмом.</ul>";

	public PI(FbdPage page, JSONObject jsonNode) throws JSONException, FbdLoadError {
		// The count 4 equals the number of globals slots that allocGlobals writes (indices 0 to
		// 3), so change both together.
		super(page, jsonNode, "PI", "   PI" , 4);
	}
		
	@Override
	protected void allocGlobals() throws SyntaxError {
		// Each slot gets a new editor variable starting at 0.0; the first argument differs across
		// slots (1, 2, 3, 3), so the slots are not interchangeable.
		globals[0] = page.editor.allocGlobalVar(1, 0.0);
		globals[1] = page.editor.allocGlobalVar(2, 0.0);
		globals[2] = page.editor.allocGlobalVar(3, 0.0);
		globals[3] = page.editor.allocGlobalVar(3, 0.0);
	}
	
	@Override
	protected int initWidth(JSONObject jsonNode) throws JSONException, FbdLoadError {
		// Width is always 3, whatever jsonNode holds.
		return 3;
	}
	
	@Override protected void createPins(JSONObject jsonNode) 
		throws JSONException, FbdLoadError 
	{
		// Pins are listed as work, Kp, Ti/Kp, e, y0, but their last constructor arguments run 0,
		// 3, 4, 1, 2 and do not follow list position, so keep each name with its number when
		// reordering.
		inputs.add(new InputPin(this, 1, "work", 0));			
		inputs.add(new InputPin(this, 3, "Kp", 3));
		inputs.add(new InputPin(this, 3, "Ti/Kp", 4));	
		inputs.add(new InputPin(this, 3, "e", 1));
		inputs.add(new InputPin(this, 3, "y0", 2));	
		outputs.add(new OutputPin(this, 3, "y", 0));		
	}
}
