/*
 * Defines the range-alarm block for function block diagrams; its libDoc HTML says the output
 * latches to 1 when x leaves [min..max] until reset clears it. The constructor hands the block's
 * names and the count 4 to the shared base, allocGlobals fills four global slots through the
 * page's editor, and createPins declares five inputs and one unnamed output.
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

public class RangeAlarm extends AGlobalVarsOperation {
	public static String libName="Авария выхода за границы";
	public static String libDoc="Когда <b>x</b> выходит за границы диапазона [<b>min</b>..<b>max</b>], выход блока становится равным 1 "
			+ "и остается в этом состоянии, пока не будет сброшен командой <b>reset</b> = 1."
			+ "<p>Если <b>min</b> = <b>max</b>, то авария возникает, если <b>x</b> не равен <b>min</b> (и <b>max</b>)."
			+ "<p>Если <b>min</b> &gt; <b>max</b>, то авария активна постоянно."
			+ "<p>Если <b>delay</b> > 0, то авария на выходе блока появится через заданное количество секунд "
			+ "после выхода <b>x</b> за границы. Есди <b>x</b> возвратится в границы до окончания задержки, "
			+ "то авария не возникнет."
			+ "<p>Если <b>x</b> находится вне диапазона и при этом <b>reset</b> = 1, "
			+ "то на выходе блока будет 1."
			+ "<p>Если на вход <b>reset</b> постоянно подавать 1, то выход блока будет равен 1 "
			+ "только в те моменты, когда <b>x</b> выходит за границы диапазона. "
			+ "Т.е. происходит автосброс аварии."
			+ "<p>Типичное применение блока: контроль поломки датчика.";
	
	public RangeAlarm(FbdPage page,JSONObject src) throws JSONException,FbdLoadError {
		super(page,src,"RangeAlarm","     ALR",4);
	}
			
	@Override
	protected void allocGlobals() throws SyntaxError {
		// Slots 0 and 1 are allocated with size 1 and slots 2 and 3 with size 2, all starting at
		// 0.0; indices 0 to 3 line up with the 4 passed to the base constructor.
		globals[0]=page.editor.allocGlobalVar(1,0.0);
		globals[1]=page.editor.allocGlobalVar(1,0.0);
		globals[2]=page.editor.allocGlobalVar(2,0.0);
		globals[3]=page.editor.allocGlobalVar(2,0.0);
		}
		
		@Override
		protected int initWidth(JSONObject src) throws JSONException, FbdLoadError {
			// The width is always 3, whatever src holds.
			return 3;
		}

		@Override
		protected void createPins(JSONObject src) throws JSONException, FbdLoadError {
			// The trailing numbers do not follow insertion order: min is added second but carries
			// 2, and max is added third but carries 1.
			inputs.add(new InputPin(this,3,"x",0));
			inputs.add(new InputPin(this,3,"min",2));
			inputs.add(new InputPin(this,3,"max",1));
			inputs.add(new InputPin(this,2,"delay",3));
			inputs.add(new InputPin(this,1,"reset",4));
			outputs.add(new OutputPin(this,1,"",0));
		}
	}
