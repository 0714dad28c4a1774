package certa.vics.compiler;

/** An RS485, TCP slave or USB port of the controller. */
public class Port {
	public final int index;
	public boolean isRs485Master;
	public boolean isRs485TcpGateway;
	public int gatewayTargetRS485index = -1;
	public ModbusSlaveProfile slaveProfile;
	public ModbusMasterProfile masterProfile;

	public Port(int index) {
		this.index = index;
	}

	public boolean hasMasterProfile() {
		return isRs485Master && masterProfile != null;
	}

	@Override
	public String toString() {
		return "RS485_" + (index + 1);
	}
}
