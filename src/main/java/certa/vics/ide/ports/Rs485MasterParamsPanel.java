/*
 * Edits the Modbus master settings of one RS485 port: timeout, pause, number of expansion modules,
 * and an ordered list of requests, each with function code, slave ID, start address, control
 * variables and a register table. loadData copies the port's profile requests into RequestView
 * objects, and updateVarList then refills the variable combos and calls setControls, which fills
 * the fields. Every user edit reaches updateData through the listeners. updateData writes
 * port-level values straight into port.masterProfile and request values into the selected
 * RequestView. saveData later rebuilds the profile's request list from those views, and the
 * inUpdate flag keeps programmatic filling of controls from being read back as edits.
 */
package certa.vics.ide.ports;

import certa.vics.Utils;
import certa.vics.compiler.ModbusMasterProfile;
import certa.vics.compiler.ModbusMasterRequest;
import certa.vics.compiler.ModbusReg;
import certa.vics.compiler.Port;
import certa.vics.compiler.Variable;
import certa.vics.ide.DialogErrorLabel;
import certa.vics.ide.IdeAction;
import certa.vics.ide.IdeUtils;
import certa.vics.ide.modbus.ModbusTableView;
import certa.vics.ide.modbus.RegView;
import certa.vics.ide.variables.VariableRef;
import certa.vics.ide.variables.VariablesEditor;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.InputVerifier;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

public class Rs485MasterParamsPanel extends JPanel
{
	private static final long serialVersionUID = 1L;
	/**
	 * Owning editor; gives access to the program, the variables editor and the shared modified
	 * flag and actions.
	 */
	final PortsEditor editor;
	final Port port;
	/**
	 * Zero-based position of this port among the program's RS485 ports; setControls matches it
	 * against other ports' gateway target index.
	 */
	final int portIndex;
	
	JPanel pnlMasterProps;
	JTextField tfTimeout, tfPause;
	JLabel lblGateways;
	
	/**
	 * Working copy of the requests that the list and property fields edit;
	 * port.masterProfile.requests is only rewritten from it in saveData.
	 */
	final ArrayList<RequestView> masterRequests = new ArrayList<RequestView>();
	final ModbusTableView requestRegisters;
	RequestsListModel requestsModel;
	JList<RequestView> requestsList;
	JScrollPane requestsScroll;
	IdeUtils.BorderedPanel pnlReqList;
	JToolBar reqListToolBar;
	JSplitPane masterSplitter;
	
	IdeUtils.BorderedPanel pnlReqProps;
	JPanel pnlReqPropsTop;
	
	JComboBox<String> cbxFunction;
	static final String[] FUNCTIONS = {
		"1 (Read Coils)",
		"2 (Read Discrete Inputs)",
		"3 (Read Holding Registers)",
		"4 (Read Input Registers)",
		"5 (Write Single Coil)",
		"6 (Write Single Register)",
		"15 (Write Multiple Coils)",
		"16 (Write Multiple Registers)",
	};
	/**
	 * Parallel to FUNCTIONS: combo index k maps to FUNCTION_CODES[k], so index 6 means code 15.
	 */
	static final int[] FUNCTION_CODES = {1, 2, 3, 4, 5, 6, 15, 16};
	
	JTextField tfSlaveId;
	DialogErrorLabel lblSlaveIdError;
	JTextField tfStartAddr;
	DialogErrorLabel lblStartAddrError;
	JComboBox<VariableRef> cbxCmdVar, cbxResultVar, cbxErrCountVar;
	
	JComboBox<String> cbxVxModulesCount;
	JLabel lblVxCountError;
	
	/**
	 * Set by markModified; this class never clears it.
	 */
	boolean isModified;
	/**
	 * True while controls are being filled from data, so that their change events do not run
	 * updateData and write half-filled values back.
	 */
	boolean inUpdate = false;
	
	
	public Rs485MasterParamsPanel(PortsEditor editor, Port port, int portIndex)
	{
		this.editor = editor;
		this.port = port;
		this.portIndex = portIndex;
		// Later code reads port.masterProfile without null checks, so a missing profile is created
		// here.
		if (port.masterProfile == null)
			port.masterProfile = new ModbusMasterProfile();
		
		pnlMasterProps = new JPanel(new MigLayout(""));
		JLabel lbl;
		
		lbl = new JLabel("Таймаут (мс):");
		lbl.setToolTipText("Время ожидания ответа на запрос");
		pnlMasterProps.add(lbl, "");
		
		tfTimeout = new JTextField(6);
		tfTimeout.getDocument().addDocumentListener(masterEditUpdate);
		tfTimeout.setInputVerifier(inputVerifier);
		pnlMasterProps.add(tfTimeout, "");
		
		lbl = new JLabel("Пауза (мс):");
		lbl.setToolTipText("Рекомендуется установить паузу между запросами не менее 10 мс");
		pnlMasterProps.add(lbl, "gap 20px");
		
		tfPause = new JTextField(6);
		tfPause.getDocument().addDocumentListener(masterEditUpdate);
		tfPause.setInputVerifier(inputVerifier);		
		pnlMasterProps.add(tfPause, "");
		
		lbl = new JLabel("Модули расширения:");
		lbl.setToolTipText("Модули можно подключать ТОЛЬКО К ОДНОМУ ПОРТУ");
		lblVxCountError = new DialogErrorLabel("Конфликт с другим портом");
		lblVxCountError.setToolTipText(lbl.getToolTipText());
		pnlMasterProps.add(lbl, "gap 20px");
		
		cbxVxModulesCount = new JComboBox<String>();
		// Items are "0" to "MaxVxModules", so the selected index equals the module count; for
		// example, with MaxVxModules = 4 there are five items and index 3 means three modules.
		String[] s = new String[editor.mainFrame.program.device.MaxVxModules + 1];
		for (int i = 0; i < s.length; i++)
			s[i] = Integer.toString(i);
		cbxVxModulesCount.setModel(new DefaultComboBoxModel<String>(s));
		cbxVxModulesCount.setMaximumRowCount(20);
		cbxVxModulesCount.addActionListener(updateVxModulesCount);
		pnlMasterProps.add(cbxVxModulesCount, "");
		// With hidemode 3 the hidden error label takes no space in the row.
		pnlMasterProps.add(lblVxCountError, "hidemode 3");
		
		lblGateways = new JLabel("");
		pnlMasterProps.add(lblGateways, "gap 20px");
		
		
		pnlReqList = new IdeUtils.BorderedPanel(new JPanel(new BorderLayout()), "Список запросов")
		{
			private static final long serialVersionUID = 1L;
			@Override
			public void titleClicked() { pnlReqList.requestFocusInWindow(); }
			@Override
			protected void focusChanged() { editor.actions.update(); }
		};
		reqListToolBar = IdeUtils.newToolBar();
		reqListToolBar.add(addRequest).setFocusable(false);
		reqListToolBar.add(moveRequestUp).setFocusable(false);
		reqListToolBar.add(moveRequestDown).setFocusable(false);
		reqListToolBar.addSeparator();
		reqListToolBar.add(deleteRequest).setFocusable(false);
		
		requestsModel = new RequestsListModel();		
		requestsList = new JList<RequestView>(requestsModel);
		requestsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		requestsList.addListSelectionListener(new ListSelectionListener()
		{
			@Override
			public void valueChanged(ListSelectionEvent e) { setRequestControls(); }			
		});
		// The same click listener goes on the list's wrapper panel and the bordered panel, so
		// clicks beside or below the items are handled like clicks on the list.
		MouseListener ml = IdeUtils.createOnClickFocuser(requestsList);
		// Wrapping the list in a panel with the list's background makes the empty area under the
		// last item look like part of the list.
		JPanel pnl = new JPanel(new BorderLayout()); 
		pnl.add(requestsList); 
		pnl.addMouseListener(ml);
		pnl.setBackground(requestsList.getBackground());
		JScrollPane scroll = new JScrollPane(pnl);
		pnlReqList.addMouseListener(ml);
		pnlReqList.add(reqListToolBar, BorderLayout.NORTH);
		pnlReqList.add(scroll, BorderLayout.CENTER);
		
		pnlReqProps = new IdeUtils.BorderedPanel(new JPanel(new BorderLayout()), "Параметры выделенного запроса")
		{
			private static final long serialVersionUID = 1L;
			@Override
			public void titleClicked() { pnlReqProps.requestFocusInWindow(); }
			@Override
			protected void focusChanged() { editor.actions.update(); }
		};
		
		requestRegisters = new ModbusTableView(editor, "Registers", false, false, null, true);
		
		pnlReqPropsTop = new JPanel(new MigLayout("insets 8 8 8 8", "", ""));
		
		JLabel lblFunction = new JLabel("Функция:");
		lblFunction.setToolTipText("Номер функции согласно спецификации MODBUS"); 
		cbxFunction = new JComboBox<String>(new DefaultComboBoxModel<String>(FUNCTIONS)); 
		cbxFunction.addActionListener(update);
		
		JLabel lblSlaveId = new JLabel("ID устройства:");
		lblSlaveId.setToolTipText("Сетевой номер slave-устройства, которому адресован запрос"); 
		tfSlaveId = new JTextField(6); 
		tfSlaveId.getDocument().addDocumentListener(masterEditUpdate);
		tfSlaveId.setInputVerifier(inputVerifier);
		lblSlaveIdError = new DialogErrorLabel("Неправильный ID");
		
		JLabel lblStartAddr = new JLabel("Адрес первого регистра:");
		lblStartAddr.setToolTipText("Адрес первого регистра в запросе. От 0 до 65535 с учетом размера таблицы.");
		tfStartAddr = new JTextField(6); 
		tfStartAddr.getDocument().addDocumentListener(masterEditUpdate);
		tfStartAddr.setInputVerifier(inputVerifier);
		lblStartAddrError = new DialogErrorLabel("Неправильный начальный адрес");
		
		JLabel lblCmdVar = new JLabel("Разрешение (автосброс):");
		lblCmdVar.setToolTipText("Переменная типа BOOL для управления выполнением запроса");
		cbxCmdVar = new JComboBox<VariableRef>();
		cbxCmdVar.addActionListener(update);
		
		JLabel lblResultVar = new JLabel("Результат:");
		lblResultVar.setToolTipText("Переменная типа BOOL для контроля результата выполнения запроса");
		cbxResultVar = new JComboBox<VariableRef>();
		cbxResultVar.addActionListener(update);
		
		JLabel lblErrCountVar = new JLabel("Счетчик ошибок:");
		lblErrCountVar.setToolTipText("Переменная типа INT для подсчета количества ошибок");
		cbxErrCountVar = new JComboBox<VariableRef>();
		cbxErrCountVar.addActionListener(update);
		
		pnlReqPropsTop.add(lblSlaveId, "alignx right");
		pnlReqPropsTop.add(tfSlaveId, "");
		pnlReqPropsTop.add(lblSlaveIdError, "");
		
		pnlReqPropsTop.add(lblFunction, "newline, alignx right");
		pnlReqPropsTop.add(cbxFunction, "span");
		
		pnlReqPropsTop.add(lblStartAddr, "newline, alignx right");
		pnlReqPropsTop.add(tfStartAddr, "");
		pnlReqPropsTop.add(lblStartAddrError, "");
		
		pnlReqPropsTop.add(lblCmdVar, "newline, alignx right");
		pnlReqPropsTop.add(cbxCmdVar, "span");
		
		pnlReqPropsTop.add(lblResultVar, "newline, alignx right");
		pnlReqPropsTop.add(cbxResultVar, "span");
		
		pnlReqPropsTop.add(lblErrCountVar, "newline, alignx right");
		pnlReqPropsTop.add(cbxErrCountVar, "span");

		pnlReqProps.add(pnlReqPropsTop, BorderLayout.NORTH);
		pnlReqProps.add(requestRegisters, BorderLayout.CENTER);
		
		masterSplitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, pnlReqList, pnlReqProps);
		IdeUtils.setupDivider(masterSplitter);
		
		setLayout(new BorderLayout());
		add(pnlMasterProps, BorderLayout.NORTH);
		add(masterSplitter, BorderLayout.CENTER);
	}
	
	
	ActionListener updateVxModulesCount = new ActionListener()
	{
		@Override
		public void actionPerformed(ActionEvent e) { updateData(); }
	};
	
	
	final IdeAction addRequest = new IdeAction(null, "Добавить запрос", "add_item.png", "Создать новый запрос", 0, null)
	{
		private static final long serialVersionUID = 1L;
		@Override
		public boolean canExec() { return true; }
		@Override
		public void actionPerformed(ActionEvent e)
		{
			// New requests start as function 1, slave ID 1, address 0, with no variables; the
			// argument order matches the one loadData uses.
			RequestView r = new RequestView(1, 1, 0, null, null, null);
			masterRequests.add(r);
			markModified();
			requestsModel.update();
			// Selecting the new item fires the selection listener, which shows its fields through
			// setRequestControls.
			requestsList.setSelectedValue(r, true);
		}
	};


	final IdeAction deleteRequest = new IdeAction(null, "Удалить", "delete.png", "Удалить запрос", 0, null)
	{
		private static final long serialVersionUID = 1L;
		@Override
		public boolean canExec() { return requestsList.getSelectedValue() != null; }
		@Override
		public void actionPerformed(ActionEvent e)
		{
			RequestView rv = requestsList.getSelectedValue();
			if (rv != null)
			{
				if (!IdeUtils.confirmDialog("Удалить запрос '" + rv.toString() + "'?"))
					return;
				// The index to select next is computed before removal. With three requests,
				// deleting index 2 gives min(2, 1) = 1, the new last item, and deleting index 0
				// gives 0, the item that moves up into its place.
				int i = Math.min(requestsList.getSelectedIndex(), masterRequests.size() - 2);
				masterRequests.remove(rv);
				markModified();
				requestsModel.update();
				// Clearing first turns the next setSelectedIndex into a real selection change even
				// when i equals the old index. The direct setRequestControls call then refreshes
				// the fields in either case.
				requestsList.clearSelection();
				requestsList.setSelectedIndex(i);
				setRequestControls();
			}
		}
	};
	
	
	final IdeAction moveRequestUp = new IdeAction(null, "Вверх", "up.png", "Переместить выше", 0, null)
	{
		private static final long serialVersionUID = 1L;
		@Override
		public boolean canExec()
		{
			int i = requestsList.getSelectedIndex();
			return i > 0;			
		}
		@Override
		public void actionPerformed(ActionEvent e)
		{
			int i = requestsList.getSelectedIndex();
			if (i > 0)
			{
				// Swaps entries i-1 and i, then reselects the moved request at its new position so
				// it stays selected.
				RequestView r = masterRequests.get(i - 1);
				masterRequests.set(i - 1, masterRequests.get(i));
				masterRequests.set(i, r);
				markModified();
				requestsModel.update();
				requestsList.setSelectedIndex(i - 1);
			}
		}
	};


	final IdeAction moveRequestDown = new IdeAction(null, "Вниз", "down.png", "Переместить ниже", 0, null)
	{
		private static final long serialVersionUID = 1L;
		@Override
		public boolean canExec()
		{
			int i = requestsList.getSelectedIndex();
			return i >= 0 && i < masterRequests.size() - 1;			
		}
		@Override
		public void actionPerformed(ActionEvent e)
		{
			int i = requestsList.getSelectedIndex();
			if (i >= 0 && i < masterRequests.size() - 1)
			{
				// Mirror of moveRequestUp: swaps entries i and i+1 and follows the moved request
				// down.
				RequestView r = masterRequests.get(i + 1);
				masterRequests.set(i + 1, masterRequests.get(i));
				masterRequests.set(i, r);
				markModified();
				requestsModel.update();
				requestsList.setSelectedIndex(i + 1);
			}
		}
	};
	
	
	/**
	 * Fills the port-level fields from the profile and builds the gateway label, then selects a
	 * request and fills its fields.
	 */
	void setControls()
	{
		inUpdate = true;
		
		ModbusMasterProfile profile = port.masterProfile;
		tfTimeout.setText(Integer.toString(profile.timeout));
		tfPause.setText(Integer.toString(profile.pause));
		cbxVxModulesCount.setSelectedIndex(profile.vxModules);
		
		Port[] tcpPorts = editor.mainFrame.program.tcpSlavePorts;
		Port[] rs485Ports = editor.mainFrame.program.rs485Ports;
		String s = "+Запросы из ";
		// gw records whether any source was added; it decides both the comma and whether the label
		// is shown at all.
		boolean gw = false;
		// The label lists each source that forwards requests into this port, with one-based names.
		// The TCP slave port with the same index counts if this port is flagged as a TCP gateway.
		// Each non-master RS485 port whose gateway target is this port also counts. For example,
		// with portIndex 0, the flag set and RS485 port index 1 targeting 0, the label reads
		// "+Запросы из Modbus_TCP_1, RS485_2".
		if (tcpPorts.length > portIndex && port.isRs485TcpGateway)
		{
			s += "Modbus_TCP_" + (portIndex + 1);
			gw = true;
		}
		for (int i = 0; i < rs485Ports.length; i++)
		{
			Port p = rs485Ports[i];
			if (!p.isRs485Master && p.gatewayTargetRS485index == portIndex)
			{
				s += (gw ? ", " : "") + "RS485_" + (i + 1);
				gw = true;
			}
		}
		lblGateways.setText(gw ? s : "");
		// Selects the first request when none is selected, so a non-empty list never opens without
		// one.
		if (requestsList.getSelectedIndex() < 0 && requestsList.getModel().getSize() > 0)
			requestsList.setSelectedIndex(0);
		
		// Cleared before setRequestControls, which sets and clears the flag itself and must reach
		// its final updateData.
		inUpdate = false;
		setRequestControls();
	}
	

	void setRequestControls()
	{
		inUpdate = true;
		
		RequestView rq = requestsList.getSelectedValue();
		pnlReqProps.setContentsVisible(rq != null);
		if (rq != null)
		{
			// Maps the stored code to a combo index: 1 to 6 become 0 to 5, 15 and 16 become 6 and
			// 7 (t - 9), and any other code falls back to index 0.
			int t = rq.function;
			if (t >= 1 && t <= 6)
				cbxFunction.setSelectedIndex(t - 1);
			else
				if (t == 15 || t == 16)
					cbxFunction.setSelectedIndex(t - 9);
				else
					cbxFunction.setSelectedIndex(0);
			tfSlaveId.setText(Integer.toString(rq.id));
			tfStartAddr.setText(Integer.toString(rq.address));
			setVarInCombo(cbxCmdVar,  rq.varCmd);
			setVarInCombo(cbxResultVar,  rq.varResult);
			setVarInCombo(cbxErrCountVar,  rq.varErrorCounter);
			// The register table is rebuilt for this request's start address, discrete flag and
			// writability.
			requestRegisters.setRegList(rq.address, rq.regs, rq.isDiscrete(), rq.varsWritable(), editor.mainFrame.getVarsEditor());
		}
		else
			requestRegisters.loadRegs(null, null, null);
		inUpdate = false;
		
		// The actions' enabled states depend on the current selection, so they are refreshed after
		// each selection change.
		addRequest.update();
		deleteRequest.update();
		moveRequestUp.update();
		moveRequestDown.update();
		
		// Runs once with inUpdate false so that the error labels reflect the values just loaded.
		updateData();
	}

	
	/**
	 * Shows the conflict label when this port asks for at least one module and any other RS485
	 * port with a master profile already has modules assigned.
	 */
	void updateVxError()
	{
		lblVxCountError.setVisible(false);
		
		int t = cbxVxModulesCount.getSelectedIndex();
		if (t > 0)
			for (Port p: editor.mainFrame.program.rs485Ports)
				if (p.hasMasterProfile() && p.masterProfile.vxModules > 0 && p != port)
				{
					lblVxCountError.setVisible(true);
					return;
				}
	}
			
	
	void updateData()
	{
		// Skipped while controls are being filled from data; see inUpdate.
		if (inUpdate)
			return;
		
		// Timeout and pause are taken only when in 0..65535; otherwise the profile keeps its last
		// accepted value while the field shows the rejected text.
		int t = Utils.StringToIntDef(tfTimeout.getText(), -1);
		if (t >= 0 && t <= 0xFFFF)
			if (port.masterProfile.timeout != t)
			{
				markModified();
				port.masterProfile.timeout = t;
			}
		
		t = Utils.StringToIntDef(tfPause.getText(), -1);
		if (t >= 0 && t <= 0xFFFF)
			if (port.masterProfile.pause != t)
			{
				markModified();
				port.masterProfile.pause = t;
			}
		
		t = cbxVxModulesCount.getSelectedIndex();
		if (t >= 0 && t <= editor.mainFrame.program.device.MaxVxModules)
			if (port.masterProfile.vxModules != t)
			{
				markModified();
				port.masterProfile.vxModules = t;
			}
		
		updateVxError();
		
		RequestView rq = requestsList.getSelectedValue();
		if (rq != null)
		{	
			// The combo index is turned back into a protocol code; for example, index 7 stores 16.
			t = cbxFunction.getSelectedIndex();
			boolean ok = t >= 0;
			if (ok)
				rq.function = updateInt(rq.function, FUNCTION_CODES[t]);
			
			t = Utils.StringToIntDef(tfSlaveId.getText(), -1);
			ok = RequestView.correctId(t);
			lblSlaveIdError.setVisible(!ok);
			if (ok)
				rq.id = updateInt(rq.id, t);
			
			t = Utils.StringToIntDef(tfStartAddr.getText(), -1);
			// The address check takes the current register count, because the request's register
			// range must fit the address space. A valid address also shifts the addresses shown in
			// the register table.
			ok = RequestView.correctAddress(t, requestRegisters.list.size());
			lblStartAddrError.setVisible(!ok);
			if (ok)
			{
				rq.address = updateInt(rq.address, t);
				requestRegisters.setStartAddress(t, rq.isDiscrete(), rq.varsWritable(), editor.mainFrame.getVarsEditor());
			}
			
			// Variable choices are stored without a type check; saveData filters them through
			// getCompiledVar.
			rq.varCmd = updateVar(rq.varCmd, (VariableRef)cbxCmdVar.getSelectedItem()); 
			rq.varResult = updateVar(rq.varResult, (VariableRef)cbxResultVar.getSelectedItem());
			rq.varErrorCounter = updateVar(rq.varErrorCounter, (VariableRef)cbxErrCountVar.getSelectedItem());
		}
		
		// Called after every edit so the editor can refresh variable cross-references.
		editor.updateVarRefs();
	}
	
	
	void setVarInCombo(JComboBox<VariableRef> combo, VariableRef var)
	{
		// A non-editable JComboBox keeps its old selection when given an item that is not in its
		// list. Clearing first therefore leaves null rather than the previous request's variable.
		combo.setSelectedItem(null);
		combo.setSelectedItem(var);
	}
	
	
	/**
	 * Returns newValue unchanged and only flags the panel modified when the value actually
	 * differs.
	 */
	private int updateInt(int oldValue, int newValue)
	{
		if (oldValue != newValue)
			markModified();
		return newValue;
	}
	
	
	private VariableRef updateVar(VariableRef oldValue, VariableRef newValue)
	{
		// Uses equals when both are set. Otherwise a reference comparison covers the null cases:
		// null to a variable, or a variable to null, marks a change, while null to null does not.
		if (oldValue != null && newValue != null)
		{
			if (!oldValue.equals(newValue))
				markModified();
		}
		else
			if (newValue != oldValue)
				markModified();
		return newValue;
	}
	
	
	ActionListener update = new ActionListener()
	{
		@Override
		public void actionPerformed(ActionEvent e) { updateData(); }			
	};


	DocumentListener masterEditUpdate = new DocumentListener()
	{
		public void changedUpdate(DocumentEvent e) { updateData(); }
		public void removeUpdate(DocumentEvent e) { updateData(); }
		public void insertUpdate(DocumentEvent e) { updateData(); }
	};
	
	
	InputVerifier inputVerifier = new InputVerifier()
	{
		// Each time focus leaves a verified field the data is committed. Focus is never blocked,
		// since invalid input is reported by the error labels instead.
		public boolean shouldYieldFocus(JComponent input)
		{
			updateData();
			return true;
		}
		
		public boolean verify(JComponent input) { return true; }
	};

	
	protected void markModified()
	{
		isModified = true;
		// Also propagates to the owning editor so the whole document is marked changed.
		editor.markModified();
	}
	
	
	public void loadData(VariablesEditor ved)
	{
		// Keeps updateData from running while updateVarList replaces the combo models. setControls
		// clears the flag itself before filling the request fields.
		inUpdate = true;
		
		ModbusMasterProfile profile = port.masterProfile;
		
		masterRequests.clear();
		for (int i = 0; i < profile.requests.size(); i++)
		{
			ModbusMasterRequest src = profile.requests.get(i);
			// Compiled variables are turned into editor references; the profile's request objects
			// themselves are not kept.
			RequestView rq = new RequestView(src.func, src.id, src.addr, ved.makeRef(src.varCmd), ved.makeRef(src.varResult), ved.makeRef(src.varErrCount));
			masterRequests.add(rq);
			for (int j = 0; j < src.registers.size(); j++)
			{
				ModbusReg sr = src.registers.get(j);
				rq.regs.add(new RegView(ved.makeRef(sr.var), sr.digits));
			}
		}
		updateVarList();
		
		inUpdate = false;
	}
	
	
	/**
	 * Rebuilds the profile from scratch: clear, then for each request allocRequest followed by one
	 * allocVar per register, in list order.
	 */
	void saveData()
	{
		port.masterProfile.clear();
		
		for (int i = 0; i < masterRequests.size(); i++)
		{
			RequestView rq = masterRequests.get(i);
			// The control variables are filtered by getCompiledVar: the command must be a writable
			// BOOL, the result a writable BOOL, and the error counter a writable INT. A variable
			// failing these checks is saved as null.
			port.masterProfile.allocRequest(rq.function, rq.id, rq.address, 
					getCompiledVar(rq.varCmd, false, true, false, false),
					getCompiledVar(rq.varResult, true, true, false, false),
					getCompiledVar(rq.varErrorCounter, true, false, true, false));
			for (int j = 0; j < rq.regs.size(); j++)
			{
				RegView reg = rq.regs.get(j);
				// Register variables may be BOOL, INT or FLOAT, and must be writable only when the
				// request's variables are written by it.
				Variable v = getCompiledVar(reg.var, rq.varsWritable(), true, true, true);
				port.masterProfile.allocVar(v, reg.digits);
			}
		}
	}
	
	
	/**
	 * Live list view over masterRequests; out-of-range indexes return null instead of throwing.
	 */
	class RequestsListModel extends AbstractListModel<RequestView>
	{
		private static final long serialVersionUID = 1L;
		@Override
		public int getSize() { return masterRequests.size(); }	
		@Override
		public RequestView getElementAt(int index)
		{
			if (index >= 0 && index < masterRequests.size())
				return masterRequests.get(index);
			return null;
		}
		/**
		 * Reports the whole range as changed after any add, delete, swap or reference update.
		 */
		void update() { fireContentsChanged(this, 0, masterRequests.size()); }
	}


	/**
	 * Registers each request's command, result and error-counter variables, and each register
	 * variable, with its definition via addModbusRef. Register variables pass the request's
	 * writability, while control variables always pass true.
	 */
	public void updateVarRefs()
	{
		for (RequestView rq: masterRequests)
		{
			if (rq.varCmd != null)
				rq.varCmd.varDef.addModbusRef(rq, true);
			if (rq.varErrorCounter != null)
				rq.varErrorCounter.varDef.addModbusRef(rq, true);	
			if (rq.varResult != null)
				rq.varResult.varDef.addModbusRef(rq, true);
			for (RegView r: rq.regs)
				if (r.var != null)
					r.var.varDef.addModbusRef(r, rq.varsWritable());
		}
		requestsModel.update();
	}
	
	
	public void updateVarList()
	{
		VariablesEditor ved = editor.mainFrame.getVarsEditor();
		requestRegisters.updateVarList(ved);
		requestRegisters.model.fireTableDataChanged();
		// Each combo gets a leading null entry meaning "no variable". The command and result
		// combos take writable BOOL variables (type 1), and the error-counter combo takes writable
		// INT variables (type 2).
		ArrayList<VariableRef> vars = ved.getAllVariables(true, 0);
		Vector<VariableRef> vector = new Vector<VariableRef>();
		vector.add(null);
		for (VariableRef v: vars)
			if (v != null && v.type() == 1 && v.isWritableInFbd())
				vector.add(v);
		cbxCmdVar.setModel(new DefaultComboBoxModel<VariableRef>(vector));
		vector = new Vector<VariableRef>();
		vector.add(null);
		for (VariableRef v: vars)
			if (v != null && v.type() == 1 && v.isWritableInFbd())
				vector.add(v);
		cbxResultVar.setModel(new DefaultComboBoxModel<VariableRef>(vector));
		vector = new Vector<VariableRef>();
		vector.add(null);
		for (VariableRef v: vars)
			if (v != null && v.type() == 2 && v.isWritableInFbd())
				vector.add(v);
		cbxErrCountVar.setModel(new DefaultComboBoxModel<VariableRef>(vector));
		// The combo models were replaced, so the fields and selections are refilled from data.
		setControls();
	}
	
	
	// variable types: 1 = BOOL, 2 = INT, 3 = FLOAT
	Variable getCompiledVar(VariableRef vr, boolean writable, boolean needBool, boolean needInt, boolean needFloat)
	{
		// Returns the compiled variable only if it passes every check; for example, an INT
		// variable passed with only needBool set returns null, as does a read-only variable when
		// writable is requested.
		if (vr == null)
			return null;
		if (writable && !vr.isWritableInFbd())
			return null;
		if (vr.type() == 1 && !needBool)
			return null;
		if (vr.type() == 2 && !needInt)
			return null;
		if (vr.type() == 3 && !needFloat)
			return null;
		return vr.getCompiledVar();
	}
}
