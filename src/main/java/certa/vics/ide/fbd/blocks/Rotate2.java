/*
 * Defines a two-device rotation block; its libDoc HTML says one device runs at a time and the
 * working device switches after a period in hours or on a rising sw edge. The constructor passes
 * the names and the count 4 to the shared base. allocGlobals fills four global slots, asking for
 * the nonvolatile form on one of them only when the device reports NVRAM. createPins declares
 * three inputs and three outputs.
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

public class Rotate2 extends AGlobalVarsOperation {
	public static String libName="Ротация двух устройств";
	public static String libDoc="Блок управляет работой двух устройств таким образом, чтобы в каждый момент времени работало только одно из них "
			+ "и через заданный промежуток времени происходило переключение рабочего устройства."
			+"<p>Счетчик времени сохраняется в энергонезависимой памяти контроллера с точностью 5 минут "
			+ "(<b>интервалы работы меньше 5 минут не учитываются</b>)."
			+"<p>Типичное применение блока - обеспечение периодической смены рабочего насоса (ротация) для обеспечения равномерного износа пары насосов."
			+"<p style='border:1px solid black;padding:3px'><b>Внимание:</b>"
			+ " Правильная работа блока возможна только при исправной батарейке,"
			+ " питающей память NVRAM. В случае отказа, или отсутствия батарейки,"
			+ " счетчик часов сбрасывается при выключении питания контроллера."
			+ " Поэтому при каждом включении контроллера рабочим становится"
			+ " первое устройство и отсчет времени начинается сначала."
			+"<p>Входы:"
			+"<ul>"
				+"<li><b>work</b> - Разрешение работы блока. Если на этом входе 0, то все выходы блока =0."
				+"<li><b>sw</b> - Команда принудительного переключения. Когда этот вход меняется с 0 на 1 и если <i>work</i> = 1, "
				+ "происходит смена рабочего устройства и отсчет времени начинается заново."
				+"<li><b>time</b> - Период смены рабочего устройства (в часах). <b>От 0 до 2700</b>."
				+"<br>Если <i>time</i> = 0, то всегда работает первое устройство и переключение по времени не происходит (только по команде <i>sw</i>)."
			+"</ul>"
			+"<p>Выходы:"
			+"<ul>"
				+"<li><b>on1</b> - Управление первым устройством (вкл/выкл)."
				+"<li><b>on2</b> - Управление вторым устройством (вкл/выкл)."
				+"<li><b>left</b> - Количество часов, которое осталось до переключения рабочего устройства."
			+"</ul>";
	
	public Rotate2(FbdPage page,JSONObject src) throws JSONException,FbdLoadError {
		// As in the other blocks, 4 equals the number of global slots filled in allocGlobals.
		super(page,src,"Rotate2","   ROTATE",4);
	}
			
	@Override
	protected void allocGlobals() throws SyntaxError {
		// The flag is true only when the target device reports a positive NvramSize, so a device
		// with size 0 gets every slot allocated the ordinary way.
		boolean nvram=page.editor.mainFrame.program.device.NvramSize>0;
		globals[0]=page.editor.allocGlobalVar(1,0.0);
		globals[1]=page.editor.allocGlobalVar(1,0.0);
		// Only slot 2 receives the nvram flag; the other three use the two-argument call and start
		// at 0.0.
		globals[2]=page.editor.allocGlobalVar(2,0.0,nvram);
		globals[3]=page.editor.allocGlobalVar(2,0.0);
		}
		
		@Override
		protected int initWidth(JSONObject src) throws JSONException, FbdLoadError {
			// The width is always 6, independent of src.
			return 6;
		}

		@Override
		protected void createPins(JSONObject src) throws JSONException, FbdLoadError {
			// Here the trailing numbers run 0 to 2 in insertion order for both the inputs and the
			// outputs, so work, sw and time map to 0, 1 and 2.
			inputs.add(new InputPin(this,1,"work",0));
			inputs.add(new InputPin(this,1,"sw",1));
			inputs.add(new InputPin(this,2,"time",2));
			outputs.add(new OutputPin(this,1,"on1",0));
			outputs.add(new OutputPin(this,1,"on2",1));
			outputs.add(new OutputPin(this,2,"left",2));
		}
	}
