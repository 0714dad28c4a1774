/*
 * Polls a MODBUS slave in a background loop and keeps the latest values in Register arrays that
 * the poll window reads and edits. The constructor builds a serial RTU, TCP or RTU-over-TCP
 * transport from the window's settings and starts the worker. Every cycle, about 100 ms apart,
 * reloads the archive if asked, syncs the selected schedule, writes pending values and reads the
 * register type chosen in the window, then publishes so the window refreshes on the event thread.
 * The window changes settings through synchronized setters and volatile fields while the worker
 * reads them, and done reports the error text, or null, back to the window.
 */
package certa.vics.ide.modbus;

import certa.modbus.client.ModbusClient;
import certa.modbus.client.ModbusClientTransport;
import certa.modbus.client.RtuOverTcpTransport;
import certa.modbus.client.RtuTransportJSerialComm;
import certa.modbus.client.TcpTransport;
import certa.vics.Utils;

import java.util.List;

import javax.swing.SwingWorker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ConnectionThread extends SwingWorker<Void, Void> {
	private static final Logger log = LoggerFactory.getLogger(ConnectionThread.class);

	ModbusClientTransport transport;
	int id;
	PollDialog dialog;

	/**
	 * Set by stop and checked once per cycle, so stopping takes effect only after the current
	 * cycle finishes.
	 */
	volatile boolean done;

	/**
	 * Both counters are raised under the object lock by the worker; every request adds to
	 * requestsCount, and failed ones also add to errorsCount.
	 */
	public int requestsCount;
	public int errorsCount;

	public ConnectionThread(PollDialog dialog) {
		this.dialog = dialog;
		// Array sizes follow the window's lists, and register index i is read from MODBUS address
		// i.
		inputs = createRegs(dialog.inputs.list.size());
		coils = createRegs(dialog.coils.list.size());
		iregs = createRegs(dialog.iregs.list.size());
		hregs = createRegs(dialog.hregs.list.size());
		schedule = createRegs(260);
		archive = createRegs(768);

		try {
			if (dialog.comm.isRtu())
				transport = new RtuTransportJSerialComm(dialog.comm.getPortName(),
					dialog.comm.getBaudRate(), 8, dialog.comm.getParity(), dialog.comm.getStopBits(), 800, 50);
			else if (dialog.comm.isTcp())
				transport = new TcpTransport(dialog.comm.getTcpHost(), dialog.comm.getTcpPort(), null, 0, 5000, 800, 50, true);
			else if (dialog.comm.isRtuOverTcp())
				transport = new RtuOverTcpTransport(dialog.comm.getTcpHost(), dialog.comm.getTcpPort(), null, 0, 5000, 800, 50, true);
			else
				throw new Exception("Unknown transport");

			id = dialog.comm.getDeviceId();

			execute();
		} catch (Throwable e) {
			Utils.ProcessException(e, false);
			error = e.getMessage();
			if (Utils.strEmpty(error))
				error = e.getClass().getSimpleName();
			done();
		}
	}

	public void stop() {
		done = true;
	}

	private static Register[] createRegs(int count) {
		Register[] regs = new Register[count];
		for (int i = 0; i < regs.length; i++)
			regs[i] = new Register();
		return regs;
	}

	// 1 - discrete inputs, 2 - coils, 3 - input registers, 4 - holding registers
	private volatile int regType = 1;

	public final Register[] inputs;
	public final Register[] coils;
	public final Register[] iregs;
	public final Register[] hregs;

	private volatile boolean archiveActive = false;
	private volatile boolean needReloadArchive = false;
	private volatile boolean archiveLoaded = false;

	private volatile int scheduleNumber = 0;
	public final Register[] schedule;
	public final Register[] archive;
	private int prevScheduleNumber = 0;
	private volatile boolean scheduleEmpty = true;

	private String error = null;
	private ModbusClient modbus;

	private synchronized void incRequestsCount() {
		requestsCount++;
	}

	private synchronized void incErrorsCount() {
		errorsCount++;
	}

	synchronized void setArchiveActive(boolean active) {
		archiveActive = active;
		if (active)
			reloadArchive();
	}

	synchronized boolean isArchiveLoaded() {
		return archiveActive && archiveLoaded;
	}

	synchronized void reloadArchive() {
		needReloadArchive = true;
		archiveLoaded = false;
	}

	synchronized void setScheduleNumber(int num) {
		scheduleNumber = num;
	}

	boolean isScheduleEmpty() {
		return scheduleEmpty;
	}

	synchronized void setRegType(int t) {
		regType = t;
	}

	/**
	 * The flag and value are taken and cleared under the lock, and the request is sent outside it;
	 * a value the window sets meanwhile is sent on the next cycle, and a failed write is only
	 * counted, not retried.
	 */
	private void writeReg(Register reg, int addr, boolean analog) throws Exception {
		boolean write = false;
		int value = 0;

		synchronized (this) {
			write = reg.needWrite;
			value = reg.valueToWrite;
			reg.needWrite = false;
		}

		if (write) {
			log.trace("Write {} at {}", analog ? "HR" : "coil", addr);

			if (analog)
				modbus.InitWriteRegisterRequest(id, addr, value);
			else
				modbus.InitWriteCoilRequest(id, addr, value != 0);

			if (!modbus.execRequest())
				incErrorsCount();
			incRequestsCount();
		}
	}

	/**
	 * write is true for the writable tables, coils and holding registers, so their pending writes
	 * go out first and the same registers are then read back.
	 */
	private void processRegArray(Register[] regs, boolean write, boolean analog) throws Exception {
		int count = regs.length;

		if (count == 0)
			return;

		if (write) {
			for (int i = 0; i < count; i++)
				writeReg(regs[i], i, analog);
		}

		if (analog) {
			for (int i = 0, addr = 0; i < count; ) {
				// Analog reads are split into requests of at most 125 registers; 300 registers
				// become requests at addresses 0, 125 and 250 for 125, 125 and 50.
				int c = Math.min(count - i, 125);

				if (write)
					modbus.InitReadHoldingsRequest(id, addr, c);
				else
					modbus.InitReadAInputsRequest(id, addr, c);

				if (!modbus.execRequest())
					incErrorsCount();
				incRequestsCount();
				for (int j = addr; j < addr + c; j++)
					regs[j].updateValue(modbus, j, false);

				i += c;
				addr += c;
			}
		} else {
			// Discrete reads fetch the whole array in one request starting at address 0.
			if (write)
				modbus.InitReadCoilsRequest(id, 0, count);
			else
				modbus.InitReadDInputsRequest(id, 0, count);

			if (!modbus.execRequest())
				incErrorsCount();
			incRequestsCount();
			for (int i = 0; i < count; i++)
				regs[i].updateValue(modbus, i, false);
		}
	}

	private void processArchive() throws Exception {
		// Runs only while the archive is active and a reload was requested; the request flag is
		// cleared before reading, so a Refresh pressed during the read causes one more pass.
		synchronized (this) {
			if (!archiveActive || !needReloadArchive)
				return;

			needReloadArchive = false;
		}

		// The 768 archive registers are read from address 16000 in six requests of 125 and one of
		// 18, ending at 16767.
		for (int i = 0, addr = 16000, count = archive.length; i < count;) {
			int c = Math.min(count - i, 125);
			modbus.InitReadAInputsRequest(id, addr, c);
			if (!modbus.execRequest())
				incErrorsCount();

			incRequestsCount();
			for (int j = 0; j < c; j++)
				archive[i + j].updateValue(modbus, addr + j, true);

			i += c;
			addr += c;
		}

		synchronized (this) {
			// Marked loaded once every chunk was requested; failed requests show only in
			// errorsCount.
			archiveLoaded = true;
		}
	}

	private void processSchedule() throws Exception {
		// Valid numbers are 1..12. The first cycle after a change only drops pending writes and
		// reports empty. Reading starts on the next cycle. The number is read once, so a change
		// made meanwhile on the event thread never moves this pass's writes to another address.
		int number = scheduleNumber;
		if (number < 1 || number > 12 || number != prevScheduleNumber) {
			synchronized (this) {
				for (Register reg : schedule)
					reg.needWrite = false;

				prevScheduleNumber = scheduleNumber;
				scheduleEmpty = true;
			}
			return;
		}

		// Schedule 3 starts at 1000 + 260 * 2 = 1520 and is read as 125, 125 and 10 registers up
		// to 1779.
		int addr = 1000 + 260 * (number - 1);
		for (int i = 0; i < schedule.length; i++)
			writeReg(schedule[i], addr + i, true);

		for (int i = 0, count = schedule.length; i < count; ) {
			int c = Math.min(count - i, 125);
			modbus.InitReadHoldingsRequest(id, addr, c);
			if (!modbus.execRequest())
				incErrorsCount();

			incRequestsCount();
			for (int j = 0; j < c; j++)
				schedule[i + j].updateValue(modbus, addr + j, false);

			i += c;
			addr += c;
		}

		// If the window picked another number during this pass, the schedule is reported empty so
		// values read for the old number are not taken as current; the next cycle then resets.
		scheduleEmpty = prevScheduleNumber != scheduleNumber;
	}

	private boolean notify = true;

	@Override
	protected Void doInBackground() throws Exception {
		try {
			modbus = new ModbusClient();
			try {
				modbus.setTransport(transport);

				while (!done) {
					processArchive();
					processSchedule();

					// Only the one register type chosen in the window is polled each cycle.
					if (regType == 1)
						processRegArray(inputs, false, false);
					else if (regType == 2)
						processRegArray(coils, true, false);
					else if (regType == 3)
						processRegArray(iregs, false, true);
					else if (regType == 4)
						processRegArray(hregs, true, true);

					// Publishing carries no data; it only makes SwingWorker call process on the
					// event thread.
					publish();

					Thread.sleep(100);
				}
			} finally {
				log.debug("DONE");
				modbus.close();
			}
		} catch (InterruptedException e) {
			log.debug("Interrupted");
		} catch (Throwable e) {
			Utils.ProcessException(e, false);
			error = e.getMessage();
			if (Utils.strEmpty(error))
				error = e.getClass().getSimpleName();
		}

		return null;
	}

	/**
	 * SwingWorker runs this on the event thread after the background work ends; error stays null
	 * after a normal stop.
	 */
	@Override
	public void done() {
		if (modbus != null)
			modbus.close();
		dialog.disconnected(error);
	}

	@Override
	protected void process(List<Void> chunks) {
		if (notify) {
			dialog.connected();
			notify = false;
		}
		dialog.updateData();
	}
}
