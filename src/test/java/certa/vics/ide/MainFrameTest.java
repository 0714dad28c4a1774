package certa.vics.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class MainFrameTest {

	@Test
	void frameShowsWithItsMenusAndEditors() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			MainFrame f = new MainFrame();
			f.setVisible(true);
			assertTrue(f.isShowing());
			JMenuBar mb = f.getJMenuBar();
			List<String> menus = new ArrayList<>();
			for (int i = 0; i < mb.getMenuCount(); i++)
				menus.add(mb.getMenu(i).getText());
			assertEquals(List.of("Файл", "Правка", "Вид", "Контроллер", "Справка"), menus);
			assertEquals(7, f.editors.size());
			assertEquals(7, mb.getMenu(0).getItem(0).getSubElements()[0].getSubElements().length);
			f.actions.setModbus.actionPerformed(null);
			assertEquals(5, f.getActiveEditorIndex());
			f.setVisible(false);
		});
	}
}
