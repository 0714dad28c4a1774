/*
 * Holds one Modbus master request as edited in the IDE. It keeps the function code, the slave id,
 * the start address, the registers it covers, and the variables linked to its command, result and
 * error counter. Static checks limit the id, the address range and the register count for each
 * function code. toString shows either a short summary or an error label.
 */
package certa.vics.ide.ports;

import certa.vics.ide.modbus.RegView;
import certa.vics.ide.variables.VariableRef;

import java.util.ArrayList;

public class RequestView {
    public VariableRef varCmd, varResult, varErrorCounter;
    public int function, id, address;
    final ArrayList<RegView> regs = new ArrayList<RegView>();

    public RequestView(int function, int id, int addr,
            VariableRef varCmd, VariableRef varResult, VariableRef varErrorCounter)
    {
        this.varCmd = varCmd;
        this.varResult = varResult;
        this.varErrorCounter = varErrorCounter;
        this.function = function;
        this.id = id;
        this.address = addr;
    }

    // Тип запроса (true - дискретные; false - регистры).
    public boolean isDiscrete() {
        return function == 1 || function == 2 || function == 5 || function == 15;
    }

    public boolean varsWritable() {
        // Only the read functions 1 to 4 bring data into the linked variables.
        return function == 1 || function == 2 || function == 3 || function == 4;
    }

    public static boolean correctId(int id) {
        return id >= 0 && id <= 255;
    }

    public static boolean correctAddress(int addr, int size) {
        // The last register, addr + size - 1, must fit in 16-bit addressing. Address 65530 with
        // size 6 passes; with size 7 it fails.
        return addr >= 0 && addr + size <= 65536;
    }

    /**
     * Each function code has its own limit. Functions 5 and 6 write a single item, so the size
     * must be 0 or 1, and any unlisted code is rejected.
     */
    public static boolean correctSize(int size, int func) {
        if ( func == 1 || func == 2 || func == 15 )
            return size >= 0 && size <= 256;
        else if ( func == 3 || func == 4 )
            return size >= 0 && size <= 125;
        else if ( func == 16 )
            return size >= 0 && size <= 123;
        else if ( func == 5 || func == 6 )
            return size == 0 || size == 1;
        else
            return false;
    }

    public boolean isCorrect() {
        int size = regs.size();
        // The size is the number of entries in regs, so a request with no registers still passes
        // when the id and function are valid.
        return correctId(id) && correctAddress(address, size) && correctSize(size, function);
    }

    @Override
    public String toString() {
        if ( isCorrect() )
            return "ID: " + id + ", fn: " + function + ", addr: " +
                (regs.size() == 0 ? "----" : (address + (regs.size() > 1 ? "..." + (address + regs.size() - 1) : "")));
        return "--- ОШИБКА! ---";
    }

}
