package certa.modbus.client;

/** SKELETON: stand-in for the maker's Modbus client library: a transport. */
public abstract class ModbusClientTransport {
}
