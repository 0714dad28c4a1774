/*
 * Defines a function-block-diagram block for a three-point PI valve controller. It supplies a
 * library name and an HTML help text, fixes the block width, registers ten input pins and four
 * output pins, and reserves five global variables through the page's editor. Each global starts at
 * 0.0. The class only describes the block's interface and storage; it computes none of the control
 * behaviour itself.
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

/**
* Блок "3-точечный ПИ-регулятор клапана" 
*/ 
public class Actuator3P extends AGlobalVarsOperation {
	
	/**
	 * Display title of the block in the block library. It is public and static, so every instance
	 * shares one value.
	 */
	public static String libName = "3-точечный ПИ-регулятор";
	/**
	 * HTML help text built by concatenating strings, with entities such as &nbsp; and &lt; kept
	 * for rendering. It explains the sign convention: negative e gives open pulses, positive e
	 * gives close pulses, and zero gives none. It also gives the pulse period as one fifth of the
	 * travel time, the priority of man close over man open, and the clean sequence of close,
	 * pause, then open.
	 */
	public static String libDoc = "Блок выдает команды на открытие или закрытие 3-точечного регулирующего клапана в соответствии"
			+" с ПИ-законом в зависимости от величины рассогласования (<i>e</i>)."
			+"<br>"
			+"Если <i>e</i>&nbsp;&lt;&nbsp;0, то выдаются импульсы на открытие, если <i>e</i>&nbsp;&gt;&nbsp;0, выдаются импульсы на закрытие,"
			+" если <i>e</i>&nbsp;=&nbsp;0 - импульсы не выдаются."
			+"<br>"
			+"Длительность импульсов зависит от величины рассогласования и времени."
			+"<br>"
			+"Период выдачи импульсов равен 1/5 времени полного хода клапана <i>travel&nbsp;time</i>."
			+"<p>"
			+"Предусмотрена возможность прогона клапана (по команде <i>clean</i>) для предотвращения заклинивания."
			+"<p>"
			+"Входы:"
			+"<ul>"
			+"<li><b>work</b> - Разрешение работы ПИ-регулятора. Если <i>work</i>=1 и при этом <i>man&nbsp;close</i>=0 и <i>man&nbsp;open</i>=0, то блок выдает импульсы на выходах в соответствии с ПИ-законом (см. выше)"
			+""
			+"<li><b>man&nbsp;open</b> - Принудительное открытие клапана. Если <i>man&nbsp;open</i> становится равным 1 "
			+"и при этом <i>man&nbsp;close</i>=0, то на выход <i>open</i> выдается значение 1 в течении времени <i>travel&nbsp;time</i>+10%. Если значение <i>man&nbsp;open</i> "
			+"станет равным 0 до того, как пройдет это время, выход <i>open</i> тоже станет равным нулю в этот-же момент."
			+""
			+"<li><b>man&nbsp;close</b> - Принудительное закрытие клапана. "
			+"<b><i>Команда закрытия приоритетнее команды открытия</i></b>. Когда <i>man&nbsp;close</i> становится равным 1, "
			+"на выход <i>close</i> выдается единица длительностью <i>travel&nbsp;time</i>+10% при этом все другие операции отменяются. "
			+"Если значение <i>man&nbsp;close</i> станет равным 0 до того, как пройдет время <i>travel&nbsp;time</i>, выход "
			+"<i>close</i> тоже станет равным нулю в этот-же момент."
			+"<li><b>e</b> - Рассогласование регулируемого сигнала."
			+" В процессе работы ПИ-регулятор стремится свести это рассогласование к нулю (см. выше). "
			+"Для уменьшения износа исполнительного механизма рекомендуется сигнал рассогласования подключать через блок \"Зона нечувствительности\"."
			+""
			+"<li><b>Kp</b> - Коэффициент пропорциональности ПИ-регулятора (%ИМ на единицу рассогласования)"
			+""
			+"<li><b>Ti</b> - Постоянная времени интегрирования ПИ-регулятора (в секундах)"
			+""
			+"<li><b>travel&nbsp;time</b> - Время полного хода клапана (<b><i>в секундах</i></b>, от 0 до 2000)."
		    +" Если <i>travel&nbsp;time</i>=0, блок не работает"
		    +""
		    +"<li><b>min.&nbsp;impulse10</b> - Минимальная длительность импульса, который можно выдавать на клапан (<b><i>в десятых долях секунды</i></b>, от 0 до 3000)"
		    +""
			+"<li><b>clean&nbsp;enable</b> - Разрешение прогона. Если этот вход =1, то при изменении входа <i>clean</i> с 0 на 1 начнется процедура прогона"
			+""
			+"<li><b>clean</b> - Команда начала прогона. "
			+"Когда этот вход меняется с 0 на 1, и при этом <i>clean&nbsp;enable</i>=1, начинается процедура прогона исполнительного механизма: "
			+"сначала на выход <i>close</i> выдается импульс длительностью <i>travel&nbsp;time</i>+10%, "
			+"затем выдается импульс такой-же длительности на выход <i>open</i>. "
			+"Между импульсами на закрытие и открытие - пауза, равная <i>min.&nbsp;impulse</i>. "
			+"Если в течении цикла прогона вход <i>clean&nbsp;enable</i> будет сброшен в 0, то прогон прекратится. "
			+"После начала прогона значение входа <i>clean</i> может быть любым. "
			+"Важен только переход с 0 в 1."
			+"Прогон отменяется при принудительном открытии или закрытии (входы <i>man&nbsp;open</i> или <i>man&nbsp;close</i> равны 1). "
			+"<br>Прогон не зависит от значения входа <i>work</i>. После завершения прогона, ПИ-регулирование продолжается по обычному алгоритму."
		    +"</ul>" 
		    +"<p>Выходы:"
		    +"<ul>"
		    +"<li><b>open</b> - Команда открытия клапана"
		    +"<li><b>close</b> - Команда закрытия клапана"
		    +"<li><b>P</b> - Относительная длительность текущего импульса в процентах. Отрицательное значение "
		    +"обозначает импульс на закрытие"
		    +"<li><b>cleaning</b> - Выполняется процедура прогона клапана"
		    +"</ul>";

	
	public Actuator3P(FbdPage page, JSONObject src) throws JSONException, FbdLoadError {
		// Passes the page and the JSON source on to the superclass, together with the type name
		// "Actuator3P", the text shown on the block and the number 5. Five is also the count of
		// global slots that allocGlobals fills.
		super(page, src, "Actuator3P", "     3point PI", 5);
	}


	@Override
	protected void allocGlobals() throws SyntaxError {
		// Slots 0, 1 and 4 use type code 2, and slots 2 and 3 use type code 3. These are the same
		// codes the integer-range and real-valued pins use in createPins. All slots start at 0.0,
		// so the block begins with no state carried over.
		globals[0] = page.editor.allocGlobalVar(2, 0.0);
		globals[1] = page.editor.allocGlobalVar(2, 0.0);
		globals[2] = page.editor.allocGlobalVar(3, 0.0);
		globals[3] = page.editor.allocGlobalVar(3, 0.0);
		globals[4] = page.editor.allocGlobalVar(2, 0.0);
	}


	@Override
	protected int initWidth(JSONObject src) throws JSONException, FbdLoadError {
		// The width is always 5, whatever the JSON source holds.
		return 5;
	}


	@Override
	protected void createPins(JSONObject src) throws JSONException, FbdLoadError {
		// The fourth argument is the pin's fixed index, and it differs from the order of the list.
		// For example, clean enable is added fourth but has index 8, and e is added last but has
		// index 3. Changing an index rather than the list position changes what the pin connects
		// to.
		inputs.add(new InputPin(this, 1, "work", 0));
		inputs.add(new InputPin(this, 1, "man open", 1));
		inputs.add(new InputPin(this, 1, "man close", 2));
		inputs.add(new InputPin(this, 1, "clean enable", 8));
		inputs.add(new InputPin(this, 1, "clean", 9));                           
		// Travel time is in seconds and min.impulse10 is in tenths of a second, with ranges of 0
		// to 2000 and 0 to 3000 per the help text. A travel time of 0 disables the block.
		inputs.add(new InputPin(this, 2, "travel time", 6));
		inputs.add(new InputPin(this, 2, "min.impulse10", 7));                  
		// Kp, Ti/Kp and e take type code 3, the same code as global slots 2 and 3.
		inputs.add(new InputPin(this, 3, "Kp", 4));              
		inputs.add(new InputPin(this, 3, "Ti/Kp", 5));        
		inputs.add(new InputPin(this, 3, "e", 3));              
		// The output indices run 0, 1, 2 and then 9, so cleaning shares index 9 with the clean
		// input. P uses type code 2; a negative P marks a close pulse.
		outputs.add(new OutputPin(this, 1, "open", 0));                               
		outputs.add(new OutputPin(this, 1, "close", 1));
		outputs.add(new OutputPin(this, 2, "P", 2));
		outputs.add(new OutputPin(this, 1, "cleaning", 9));
	}

}
