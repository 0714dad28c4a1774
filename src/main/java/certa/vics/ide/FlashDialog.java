/*
 * Writes a compiled program into the controller from one reusable modal dialog. showDialog()
 * builds the dialog once and refreshes it each time it opens. write() compiles the current
 * program, builds a Modbus transport from the settings panel and gives the image to a SwingWorker,
 * which runs writeImage() off the event thread and publishes progress. The worker field is the
 * busy flag: while it is set, the Write button stays disabled and close() refuses. done() clears
 * it on the event thread before the controls are enabled again.
 */
package certa.vics.ide;

import certa.modbus.client.ModbusClient;
import certa.modbus.client.ModbusClientTransport;
import certa.modbus.client.RtuOverTcpTransport;
import certa.modbus.client.RtuTransportJSerialComm;
import certa.modbus.client.TcpTransport;
import certa.vics.Utils;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.function.IntConsumer;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.KeyStroke;
import javax.swing.SwingWorker;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

/**
 * Writes the compiled program into the controller through the flash registers: the image length
 * in bytes to holding registers 20000..20001, the image from 20002 (two bytes a register,
 * big-endian) in chunks of at most CHUNK registers, then 1 to 19999; the controller stores the
 * image and sets 19999 back to 0. The writing runs off the event thread; the window stays open to
 * show the result and to try again.
 */
public class FlashDialog extends IdeUtils.IdeDialog {
	private static final long serialVersionUID = 1L;

	static final int COMMIT_REG = 19999, LENGTH_REG = 20000, IMAGE_REG = 20002;
	static final int CHUNK = 120;
	/** How long the controller may take to store the image, ms. */
	static final int COMMIT_TIMEOUT = 15000;

	/**
	 * Built once and reused; initControls() resets it each time it is shown.
	 */
	static FlashDialog dialog;

	public static void showDialog() {
		if (dialog == null)
			dialog = new FlashDialog(MainFrame.instance);
		try {
			dialog.initControls();
			dialog.setLocationRelativeTo(dialog.getParent());
			// Runs after initControls() so that the port name just loaded from Main.props is the
			// one kept when the list is refilled.
			dialog.pnlComm.updatePortsList();
			// The dialog is modal, so this call returns only once close() hides it.
			dialog.setVisible(true);
		} catch (Throwable ex) {
			Utils.ProcessException(ex, true);
		}
	}

	final CommSettingsPanel pnlComm = new CommSettingsPanel();
	final JLabel lblProgram = new JLabel();
	final JProgressBar progress = new JProgressBar(0, 100);
	final JLabel lblResult = new JLabel(" ");
	final JButton btnWrite = new JButton("Записать");
	final JButton btnClose = new JButton("Закрыть");
	SwingWorker<Void, Integer> worker;

	FlashDialog(JFrame parent) {
		super(parent, "Запись программы в контроллер");
		// Every way out (the window's close box, Escape and the Close button) goes through
		// close(), which refuses while a write runs.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				close();
			}
		});
		ActionListener close = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		};
		getRootPane().registerKeyboardAction(close, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		pnlComm.setListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The settings panel may show or hide its error line or swap its sub-panels, so
				// the button state is rechecked and the window resized.
				validData();
				pack();
			}
		});
		btnWrite.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				write();
			}
		});
		btnClose.addActionListener(close);
		progress.setStringPainted(true);

		getContentPane().setLayout(new MigLayout("", "[grow]", ""));
		add(lblProgram, "wrap");
		add(pnlComm, "wrap");
		add(progress, "growx, w 320!, wrap");
		add(lblResult, "growx, wrap");
		add(btnWrite, "split 2, alignx center");
		add(btnClose, "");
		getRootPane().setDefaultButton(btnWrite);
		pack();
		setResizable(false);
	}

	void initControls() {
		File f = MainFrame.instance.getCurrentFile();
		lblProgram.setText("Программа: " + (f != null ? f.getName() : "(не сохранена)"));
		pnlComm.initControls();
		progress.setValue(0);
		showResult(null, " ");
		validData();
		pack();
	}

	void validData() {
		btnWrite.setEnabled(worker == null && pnlComm.isDataValid());
	}

	void close() {
		if (worker != null)
			return;
		pnlComm.saveParams();
		setVisible(false);
	}

	private void showResult(Boolean ok, String text) {
		// null means neutral text in the look and feel's label colour, true means green and false
		// means red.
		lblResult.setForeground(ok == null ? UIManager.getColor("Label.foreground") : ok ? new Color(0, 128, 0) : Color.RED);
		lblResult.setText(text);
		pack();
	}

	/** Compiles the program and starts writing it. */
	void write() {
		// The settings are saved before compiling, so they are kept even when compilation fails.
		pnlComm.saveParams();
		byte[] image;
		try {
			image = MainFrame.instance.program.compile();
		} catch (Exception e) {
			showResult(false, "Ошибка компиляции: " + e.getMessage());
			return;
		}
		// The transport and the id are read here on the event thread; the worker gets only these
		// values and the image, never the Swing controls.
		ModbusClientTransport transport = createTransport(pnlComm);
		int id = pnlComm.getDeviceId();
		progress.setValue(0);
		showResult(null, "Запись " + image.length + " байт...");
		worker = new SwingWorker<Void, Integer>() {
			@Override
			protected Void doInBackground() throws Exception {
				writeImage(transport, id, image, new IntConsumer() {
					@Override
					public void accept(int p) {
						publish(p);
					}
				});
				return null;
			}

			@Override
			protected void process(List<Integer> chunks) {
				// Several published values may arrive together, and only the latest one matters
				// for the bar.
				progress.setValue(chunks.get(chunks.size() - 1));
			}

			@Override
			protected void done() {
				// Cleared before validData() so that the Write button can be enabled again.
				worker = null;
				btnClose.setEnabled(true);
				validData();
				try {
					get();
					showResult(true, "Программа записана (" + image.length + " байт)");
				} catch (ExecutionException e) {
					Throwable c = e.getCause() != null ? e.getCause() : e;
					Utils.ProcessException(c, false);
					showResult(false, "Ошибка: " + (c.getMessage() != null ? c.getMessage() : c.getClass().getSimpleName()));
				} catch (InterruptedException e) {
					showResult(false, "Прервано");
				}
			}
		};
		btnWrite.setEnabled(false);
		btnClose.setEnabled(false);
		worker.execute();
	}

	static ModbusClientTransport createTransport(CommSettingsPanel comm) {
		if (comm.isRtu())
			return new RtuTransportJSerialComm(comm.getPortName(), comm.getBaudRate(), 8, comm.getParity(), comm.getStopBits(), 1000, 20);
		if (comm.isRtuOverTcp())
			return new RtuOverTcpTransport(comm.getTcpHost(), comm.getTcpPort(), null, 0, 5000, 1000, 20, true);
		return new TcpTransport(comm.getTcpHost(), comm.getTcpPort(), null, 0, 5000, 1000, 20, true);
	}

	/**
	 * Writes image into the controller with the given id and waits until it is stored; progress
	 * hears 0..100. Throws with the reason when the controller can't be reached, does not answer,
	 * refuses a request or does not confirm in COMMIT_TIMEOUT.
	 */
	static void writeImage(ModbusClientTransport transport, int id, byte[] image, IntConsumer progress) throws Exception {
		// Two bytes go in each register, rounding up: a 5-byte image takes 3 registers.
		int regs = (image.length + 1) / 2;
		ModbusClient modbus = new ModbusClient();
		try {
			modbus.setTransport(transport);
			// The length goes as a 32-bit value, high word first: 70000 bytes is written as [1,
			// 4464].
			modbus.InitWriteRegistersRequest(id, LENGTH_REG, new int[] {image.length >>> 16, image.length & 0xFFFF});
			exec(modbus, "записи длины программы");
			for (int i = 0; i < regs; i += CHUNK) {
				int n = Math.min(CHUNK, regs - i);
				int[] v = new int[n];
				for (int j = 0; j < n; j++) {
					int b = (i + j) * 2;
					// Byte b is the high half and b + 1 the low half; the bounds check pads an odd
					// final byte with a zero low byte.
					v[j] = (image[b] & 0xFF) << 8 | (b + 1 < image.length ? image[b + 1] & 0xFF : 0);
				}
				modbus.InitWriteRegistersRequest(id, IMAGE_REG + i, v);
				exec(modbus, "записи программы");
				// Reports 0..90 percent by registers sent. For example, 300 registers go in chunks
				// of 120, 120 and 60, reporting 36, 72 and 90; the last 10 percent is the commit.
				progress.accept((i + n) * 90 / regs);
			}
			modbus.InitWriteRegisterRequest(id, COMMIT_REG, 1);
			exec(modbus, "записи программы");
			long end = System.currentTimeMillis() + COMMIT_TIMEOUT;
			// The controller may not answer while it stores the image: only the time limit ends the wait.
			while (true) {
				// Polls every 100 ms. A read that fails or gets no answer counts only as not yet
				// done and is tried again.
				Thread.sleep(100);
				modbus.InitReadHoldingsRequest(id, COMMIT_REG, 1);
				if (modbus.execRequest() && modbus.getValue(COMMIT_REG, true) == 0)
					break;
				if (System.currentTimeMillis() > end)
					throw new Exception("контроллер не подтвердил запись программы за " + COMMIT_TIMEOUT / 1000 + " с");
			}
			progress.accept(100);
		} finally {
			// The client is closed on success and on every failure, including the timeout.
			modbus.close();
		}
	}

	private static void exec(ModbusClient modbus, String what) throws Exception {
		// Turns a failed or refused request into an exception that names the failed step and
		// carries the client's last error.
		if (!modbus.execRequest())
			throw new Exception("ошибка " + what + ": " + modbus.getLastError());
	}
}
