package certa.modbus.client;

/** SKELETON: stand-in for the maker's Modbus client library: the client. */
public class ModbusClient {
	public void setTransport(ModbusClientTransport transport) { }
	public void InitReadCoilsRequest(int id, int addr, int count) { }
	public void InitReadDInputsRequest(int id, int addr, int count) { }
	public void InitReadHoldingsRequest(int id, int addr, int count) { }
	public void InitReadAInputsRequest(int id, int addr, int count) { }
	public void InitWriteCoilRequest(int id, int addr, boolean value) { }
	public void InitWriteRegisterRequest(int id, int addr, int value) { }
	public boolean execRequest() throws Exception { return false; }
	public void close() { }
}
