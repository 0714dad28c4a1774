/*
 * Tests the ports editor of a mentor30 program through its two RS485 views, the Ethernet view and
 * the USB view. A port is switched to master mode, Modbus master requests are built in its request
 * panel, and the tests check validation labels, request order, expansion module counts and
 * forwarding of a slave port to a master port. Results are read either from the views or from the
 * Program's port objects after updateProgram or after a save and reload. Each test gets a fresh
 * frame through onEdt.
 */
package certa.vics.ide.ports;

import static org.junit.jupiter.api.Assertions.*;

import certa.vics.compiler.ModbusMasterRequest;
import certa.vics.compiler.Port;
import certa.vics.compiler.Program;
import certa.vics.ide.Edt;
import certa.vics.ide.MainFrame;
import certa.vics.ide.TestSteps;
import certa.vics.ide.modbus.ModbusTableView;
import certa.vics.ide.variables.VariableRef;

import java.io.File;
import java.nio.file.Path;

import javax.swing.JOptionPane;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PortsTest {

	interface Body {
		void run(MainFrame f, PortsEditor pe, Rs485PortView v0, Rs485PortView v1) throws Exception;
	}

	/**
	 * Editor 6 is cast to the ports editor and made active; tabs 0 and 1 are cast to RS485 views,
	 * so the tab order RS485_1, RS485_2, Ethernet, USB must hold.
	 */
	static void onEdt(Body body) throws Exception {
		Edt.run(() -> {
			MainFrame f = TestSteps.frameWithNewProgram("mentor30.devprops");
			PortsEditor pe = (PortsEditor) f.editors.get(6);
			f.setEditor(6);
			body.run(f, pe, (Rs485PortView) pe.tabbedPane.getComponentAt(0), (Rs485PortView) pe.tabbedPane.getComponentAt(1));
		});
	}

	@Test
	void masterRequestIsSavedIntoThePortProfile() throws Exception {
		onEdt((f, pe, v0, v1) -> {
			assertEquals(4, pe.tabbedPane.getTabCount());	// RS485_1, RS485_2, Ethernet, USB
			// Mode index 1 is master, as p.isRs485Master confirms after the save; index 0 turns a
			// port back to slave.
			v0.cbxMode.setSelectedIndex(1);
			Rs485MasterParamsPanel m = v0.masterParams;
			((PortsActions) pe.actions).addRequest.actionPerformed(null);
			// Combo index 2 is saved as function code 3, so entries and codes differ: index 4 is
			// function 5 in a later test.
			m.cbxFunction.setSelectedIndex(2);
			m.tfSlaveId.setText("5");
			m.tfStartAddr.setText("100");
			ModbusTableView regs = m.requestRegisters;
			regs.addReg.actionPerformed(null);
			regs.addReg.actionPerformed(null);
			VariableRef temp = TestSteps.variable(f, "temp", 3, 0), cnt = TestSteps.variable(f, "cnt", 2, 0);
			regs.model.setValueAt(temp, 0, 1);
			regs.model.setValueAt("1", 0, 2);
			regs.model.setValueAt(cnt, 1, 1);
			// Column 0 shows each row's register address: start 100 plus row 1 gives "101".
			assertEquals("101", regs.model.getValueAt(1, 0));
			// The list text sums up slave ID, function code and the range 100...101 covered by the
			// two rows.
			assertEquals("ID: 5, fn: 3, addr: 100...101", m.requestsList.getSelectedValue().toString());
			assertTrue(f.isModified());

			pe.updateProgram(new JSONObject());
			Port p = f.program.rs485Ports[0];
			assertTrue(p.isRs485Master);
			assertEquals(1, p.masterProfile.requests.size());
			ModbusMasterRequest rq = p.masterProfile.requests.get(0);
			assertEquals(3, rq.func);
			assertEquals(5, rq.id);
			assertEquals(100, rq.addr);
			assertEquals(2, rq.registers.size());
			assertSame(temp.getCompiledVar(), rq.registers.get(0).var);
			assertEquals(1, rq.registers.get(0).digits);
			assertSame(cnt.getCompiledVar(), rq.registers.get(1).var);
		});
	}

	@Test
	void deletingTheLastRequestSelectsTheOneBefore() throws Exception {
		onEdt((f, pe, v0, v1) -> {
			v0.cbxMode.setSelectedIndex(1);
			Rs485MasterParamsPanel m = v0.masterParams;
			// Adds four requests and gives them IDs 1 to 4 by typing into the ID field after each
			// add.
			for (int i = 1; i <= 4; i++) {
				m.addRequest.actionPerformed(null);
				m.tfSlaveId.setText("" + i);
			}
			// Queues a Yes answer for the confirmation that deleteRequest asks, so the test does
			// not block.
			Edt.answer(JOptionPane.YES_OPTION);
			m.deleteRequest.actionPerformed(null);
			// Deleting the last request, ID 4, selects ID 3, now the last, so Move Down is
			// disabled; moving it up gives the order 1, 3, 2.
			assertEquals(3, m.requestsList.getSelectedValue().id);
			assertFalse(m.moveRequestDown.isEnabled());
			m.moveRequestUp.actionPerformed(null);
			StringBuilder ids = new StringBuilder();
			for (RequestView rq : m.masterRequests)
				ids.append(rq.id);
			assertEquals("132", ids.toString());
		});
	}

	@Test
	void wrongIdAndAddressShowTheirErrors() throws Exception {
		onEdt((f, pe, v0, v1) -> {
			v0.cbxMode.setSelectedIndex(1);
			Rs485MasterParamsPanel m = v0.masterParams;
			m.addRequest.actionPerformed(null);
			m.requestRegisters.addReg.actionPerformed(null);
			m.requestRegisters.addReg.actionPerformed(null);
			RequestView rq = m.requestsList.getSelectedValue();
			// 256 is out of range: the error label shows and the request keeps its earlier ID 1,
			// while 255 is accepted.
			m.tfSlaveId.setText("256");
			assertTrue(m.lblSlaveIdError.isVisible());
			assertEquals(1, rq.id);
			m.tfSlaveId.setText("255");
			assertFalse(m.lblSlaveIdError.isVisible());
			// With two registers, start 65535 would reach 65536, past the 16-bit range; 65534 ends
			// at 65535 and is stored.
			m.tfStartAddr.setText("65535");	// two registers would end past 65535
			assertTrue(m.lblStartAddrError.isVisible());
			m.tfStartAddr.setText("65534");
			assertFalse(m.lblStartAddrError.isVisible());
			assertEquals(65534, rq.address);
			m.cbxFunction.setSelectedIndex(4);	// 5 (Write Single Coil) carries one item
			// A one-item function with two registers makes the request invalid, and its list text
			// becomes the error marker.
			assertEquals("--- ОШИБКА! ---", rq.toString());
		});
	}

	@Test
	void expansionModulesOnTwoPortsAreFlagged() throws Exception {
		onEdt((f, pe, v0, v1) -> {
			v0.cbxMode.setSelectedIndex(1);
			v1.cbxMode.setSelectedIndex(1);
			// Modules may be set on only one master port: port 1 with count index 2 raises no
			// error, port 2 then does; once port 1 becomes a slave, port 2 may take them.
			v0.masterParams.cbxVxModulesCount.setSelectedIndex(2);
			assertFalse(v0.masterParams.lblVxCountError.isVisible());
			v1.masterParams.cbxVxModulesCount.setSelectedIndex(1);
			assertTrue(v1.masterParams.lblVxCountError.isVisible());
			v0.cbxMode.setSelectedIndex(0);	// a slave port has no modules
			v1.masterParams.cbxVxModulesCount.setSelectedIndex(3);
			assertFalse(v1.masterParams.lblVxCountError.isVisible());
		});
	}

	@Test
	void forwardTargetThatStopsBeingMasterDropsFromTheList() throws Exception {
		onEdt((f, pe, v0, v1) -> {
			Program prg = f.program;
			v0.cbxMode.setSelectedIndex(1);
			// The request lives only in the view; the last check of the block shows that reloading
			// the target list did not lose it.
			v0.masterParams.addRequest.actionPerformed(null);	// not yet saved into the port
			Rs485SlaveParamsPanel s = v1.slaveParams;
			// Targets are master ports plus a null entry for none; here only RS485_1 is master.
			assertEquals(2, s.cbxRedirectTarget.getItemCount());	// none, RS485_1
			s.cbRedirect.doClick();
			s.cbxRedirectTarget.setSelectedItem(prg.rs485Ports[0]);
			// Choosing port 0 as target stores index 0 in port 1's gatewayTargetRS485index, and
			// the master panel's gateway label names the forwarding port.
			assertEquals(0, prg.rs485Ports[1].gatewayTargetRS485index);
			assertTrue(v0.masterParams.lblGateways.getText().contains("RS485_2"));
			assertEquals(1, v0.masterParams.masterRequests.size());	// the reload kept it

			// Once port 0 is a slave it leaves the list, only the null entry remains, and the
			// redirect checkbox is cleared.
			v0.cbxMode.setSelectedIndex(0);
			assertEquals(1, s.cbxRedirectTarget.getItemCount());
			assertNull(s.cbxRedirectTarget.getItemAt(0));
			assertFalse(s.cbRedirect.isSelected());
		});
	}

	/** Ethernet: a TCP port's profile and the gateway of a master RS485 port; USB: its profile; saved and reopened. */
	@Test
	void ethernetAndUsbSettingsAreSavedAndReadBack(@TempDir Path dir) throws Exception {
		File file = dir.resolve("ports.vics-fbd").toFile();
		onEdt((f, pe, v0, v1) -> {
			EthernetPortView eth = (EthernetPortView) pe.tabbedPane.getComponentAt(2);
			// The gateway checkbox of Ethernet panel 0 is shown only while RS485_1 is master.
			assertFalse(eth.panels[0].cbGateway.isVisible());	// no gateway into a slave port
			v0.cbxMode.setSelectedIndex(1);
			assertTrue(eth.panels[0].cbGateway.isVisible());
			eth.panels[0].cbGateway.doClick();
			eth.panels[1].cbxSlaveProfile.setSelectedIndex(2);
			((UsbPortView) pe.tabbedPane.getComponentAt(3)).cbxSlaveProfile.setSelectedIndex(3);
			assertTrue(f.isModified());
			assertTrue(f.saveVics(file, false));

			// A new program is made before loading, so the checked values can only come from the
			// file; the Ethernet view is read from the tabbed pane again after the load.
			f.createNewProgram("mentor30.devprops");
			f.loadVics(file);
			Program p = f.program;
			assertTrue(p.rs485Ports[0].isRs485TcpGateway);
			// Profile index 2 chosen on Ethernet panel 1 and index 3 on USB come back as those
			// same profile objects in the program.
			assertSame(p.slaveProfiles[2], p.tcpSlavePorts[1].slaveProfile);
			assertSame(p.slaveProfiles[3], p.usbPort.slaveProfile);
			eth = (EthernetPortView) pe.tabbedPane.getComponentAt(2);
			assertTrue(eth.panels[0].cbGateway.isSelected());
			assertEquals(2, eth.panels[1].cbxSlaveProfile.getSelectedIndex());
			assertEquals(3, ((UsbPortView) pe.tabbedPane.getComponentAt(3)).cbxSlaveProfile.getSelectedIndex());
		});
	}
}
