/*
 * Defines the DA-4 decoding block for the function-block diagram editor. The block has one input V
 * and four outputs i1 to i4, a fixed width of 4, and the DecodeDA4 operation name. It extends
 * AGlobalVarsOperation. Its allocGlobals reserves three editor globals, which matches the count 3
 * passed to the base constructor. The libDoc HTML explains the voltage coding and the switching
 * hysteresis.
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
 * Блок расшифровки аналогового сигнала модуля DA-4 в 4 дискретных сигнала.
 */
public class DA4 extends AGlobalVarsOperation {
    
    public static String libName = "DA-4";
    /**
     * HTML help text whose table maps each 0.5 V step to one of 16 combinations, with i1 as the
     * lowest bit. For example, 2.5 V is step 5, binary 101, so i1=1, i2=0 and i3=1. The hysteresis
     * paragraph works out as follows: a row turns on 0.1 V below its voltage and releases 0.2 V
     * below it. So the 2.0 V row turns on at 1.9 V and hands back to the 1.5 V row at 1.8 V. The
     * &nbsp; entities keep each value on the same line as its unit.
     */
    public static String libDoc =
        "Блок расшифровывает аналоговый сигнал (0...10&nbsp;В), полученный от модуля Certa DA-4" +
        " и преобразует его в 4 дискретных сигнала, соответствующих состоянию входов модуля." +
        "<p>На вход V данного блока нужно подать значение аналогового входа контроллера, " +
        "к которому подключен аналоговый выход модуля DA-4." +
        "<p>На выходах i1...i4 будут значения соответствующих дискретных входов модуля DA-4. "+
        "Таблица соответствия комбинации входов и напряжений приведена ниже." +
        "<p><b>Через модуль DA-4 можно подключать только дискретные сигналы," +
        " которые переключаются не чаще, чем раз в 2 секунды.</b>" +
        " Это связано с тем, что сигналы на аналоговых входах контроллера" +
        " фильтруются и не могут изменяться быстро и ступенчато." +
        " Установите коеффициент фильтрации для аналогового входа контроллера равным 10" +
        " (переменная AIx_Filter)." +
        "<p>Включение соответствующей комбинации происходит на 0.1&nbsp;В ниже," +
        " чем порог, указанный в таблице, а выключение - на 0.2&nbsp;В ниже порога." +
        " Например, комбинация (i1=1,&nbsp;i2=1,&nbsp;i3=0,&nbsp;i4=0) включается, когда V=1.4&nbsp;В." +
        " Когда V вырастет до 1.9&nbsp;В, то включится комбинация (i1=0,&nbsp;i2=0,&nbsp;i3=1,&nbsp;i4=0)." +
        " Когда V опустится до 1.8&nbsp;В, то снова включится комбинация (i1=1,&nbsp;i2=1,&nbsp;i3=0,&nbsp;i4=0)." +
        "<p><table border=1 cellpadding=4 cellspacing=0>" +
        "<thead><tr><th>V</th><th>i1</th><th>i2</th><th>i3</th><th>i4</th></tr></thead>" +
        "<tbody>" +
        "<tr><td>0.0&nbsp;В</td><td>0</td><td>0</td><td>0</td><td>0</td></tr>" +
        "<tr><td>0.5&nbsp;В</td><td>1</td><td>0</td><td>0</td><td>0</td></tr>" +
        "<tr><td>1.0&nbsp;В</td><td>0</td><td>1</td><td>0</td><td>0</td></tr>" +
        "<tr><td>1.5&nbsp;В</td><td>1</td><td>1</td><td>0</td><td>0</td></tr>" +
        "<tr><td>2.0&nbsp;В</td><td>0</td><td>0</td><td>1</td><td>0</td></tr>" +
        "<tr><td>2.5&nbsp;В</td><td>1</td><td>0</td><td>1</td><td>0</td></tr>" +
        "<tr><td>3.0&nbsp;В</td><td>0</td><td>1</td><td>1</td><td>0</td></tr>" +
        "<tr><td>3.5&nbsp;В</td><td>1</td><td>1</td><td>1</td><td>0</td></tr>" +
        "<tr><td>4.0&nbsp;В</td><td>0</td><td>0</td><td>0</td><td>1</td></tr>" +
        "<tr><td>4.5&nbsp;В</td><td>1</td><td>0</td><td>0</td><td>1</td></tr>" +
        "<tr><td>5.0&nbsp;В</td><td>0</td><td>1</td><td>0</td><td>1</td></tr>" +
        "<tr><td>5.5&nbsp;В</td><td>1</td><td>1</td><td>0</td><td>1</td></tr>" +
        "<tr><td>6.0&nbsp;В</td><td>0</td><td>0</td><td>1</td><td>1</td></tr>" +
        "<tr><td>6.5&nbsp;В</td><td>1</td><td>0</td><td>1</td><td>1</td></tr>" +
        "<tr><td>7.0&nbsp;В</td><td>0</td><td>1</td><td>1</td><td>1</td></tr>" +
        "<tr><td>7.5&nbsp;В</td><td>1</td><td>1</td><td>1</td><td>1</td></tr>" +
        "</tbody>" +
        "</table>";
            
    /**
     * Passes DecodeDA4 as the operation name and "DA-4 " as the label, with its trailing space
     * kept as given. The final 3 equals the number of globals slots that allocGlobals fills.
     */
    public DA4(FbdPage page, JSONObject src) throws JSONException, FbdLoadError {
        super(page, src, "DecodeDA4", "DA-4 ", 3);
    }

    @Override
    protected int initWidth(JSONObject src) throws JSONException, FbdLoadError {
        // The width is constant; src is not read.
        return 4;
    }

    @Override
    protected void createPins(JSONObject src) throws JSONException, FbdLoadError {
        // V is the only input, at index 0. Its kind code 3 is the same one DeadBand uses for all
        // its pins.
        inputs.add(new InputPin(this, 3, "V", 0));
        // The four outputs take indexes 0 to 3 in the order i1 to i4, which matches the column
        // order of the help table.
        outputs.add(new OutputPin(this, 1, "i1", 0));
        outputs.add(new OutputPin(this, 1, "i2", 1));
        outputs.add(new OutputPin(this, 1, "i3", 2));
        outputs.add(new OutputPin(this, 1, "i4", 3));
    }

    @Override
    protected void allocGlobals() throws SyntaxError {
        // Each slot is allocated through the page's editor with kind code 2 and a starting value
        // of 0.0. Indexes 0 to 2 line up with the count 3 given to the constructor.
        globals[0] = page.editor.allocGlobalVar(2, 0.0);
        globals[1] = page.editor.allocGlobalVar(2, 0.0);
        globals[2] = page.editor.allocGlobalVar(2, 0.0);
    }

}
