/*
 * Holds the variable editor's Swing actions: add, duplicate, delete, edit properties, copy, cut
 * and paste. Each is an inner IdeAction that reads the editor's current selection and forwards the
 * work to a VariablesEditor method. The inner classes are non-static, so they all reach the shared
 * editor field. Each canExec enables its action from the selected VariableDef's system, used and
 * writable flags.
 */
package certa.vics.ide.variables;

import certa.vics.ide.ActionsBundle;
import certa.vics.ide.IdeAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class VariablesActions extends ActionsBundle {

    final VariablesEditor editor;

    /**
     * The public action fields are initialized after super(editor) returns but before this.editor
     * is assigned, so the action constructors run while editor is still null.
     */
    public VariablesActions(VariablesEditor editor) {
        super(editor);
        this.editor = editor;
    }

    /**
     * Always enabled. It seeds a new variable from the current selection, which may be null, and
     * clears the selection while the properties dialog is open. A confirmed dialog adds, commits
     * and notifies; a cancelled one restores the earlier selection.
     */
    public class AddVar extends IdeAction {
        private static final long serialVersionUID = 1L;

        public AddVar(ActionsBundle bundle, String text, String image, String desc, int mnemonic, KeyStroke accelerator) {super(bundle, text, image, desc, mnemonic, accelerator);}

        @Override
        protected boolean canExec() {return true;}

        @Override
        public void actionPerformed(ActionEvent e) {
            VariableDef sel = editor.getSelectedVariable();
            VariableDef vd = editor.createVariable(sel);
            editor.selectVariable(null);
            // Only a confirmed dialog puts the variable into the editor. Until then, vd exists
            // only as the object returned by createVariable.
            if (VariablePropsDialog.showDialog(vd, 2, true)) {
                // добавили
                editor.addVariable(vd);
                // Adding commits with true, while Delete passes false.
                editor.commitAction(true);
                editor.notifyChanged();
            } else {
                // переключимся на предыдущий выбор
                editor.selectVariable(sel);
            }
        }
    }

    /**
     * Enabled only for a non-system selection. The copy is built from whatever getSelectedVariable
     * returns at invocation time.
     */
    public class CreateCopy extends IdeAction {
        private static final long serialVersionUID = 1L;

        public CreateCopy(ActionsBundle bundle, String text, String image, String desc, int mnemonic, KeyStroke accelerator) {super(bundle, text, image, desc, mnemonic, accelerator);}
        @Override protected boolean canExec() {VariableDef vd = editor.getSelectedVariable(); return (vd != null && !vd.isSystem());}
        @Override public void actionPerformed(ActionEvent e) {editor.duplicateVariable(editor.getSelectedVariable());}
    }

    public class Delete extends IdeAction {
        private static final long serialVersionUID = 1L;

        public Delete(ActionsBundle bundle, String text, String image, String desc, int mnemonic, KeyStroke accelerator) {super(bundle, text, image, desc, mnemonic, accelerator);}
        /**
         * Deletion also requires that the variable is not in use. For example, a non-system
         * variable with isUsed() true leaves the action disabled.
         */
        @Override protected boolean canExec() {VariableDef vd = editor.getSelectedVariable(); return (vd != null && !vd.isSystem() && !vd.isUsed());}
        /**
         * deleteSelected runs before commitAction, so the commit sees the editor without the
         * variable.
         */
        @Override public void actionPerformed(ActionEvent e) {editor.deleteSelected(); editor.commitAction(false);}
    }

    public class EditProps extends IdeAction {
        private static final long serialVersionUID = 1L;

        public EditProps(ActionsBundle bundle, String text, String image, String desc, int mnemonic, KeyStroke accelerator) {super(bundle, text, image, desc, mnemonic, accelerator);}
        /**
         * Non-system variables are always editable. System variables are editable only when
         * isWritable() is true.
         */
        @Override protected boolean canExec() {
            VariableDef vd = editor.getSelectedVariable();
            return (vd != null && (!vd.isSystem() || vd.isWritable()));
        }
        @Override public void actionPerformed(ActionEvent e) {
            VariableDef vd = editor.getSelectedVariable();
            // Re-checks the selection, so invoking the action with nothing selected does nothing.
            if (vd != null) editor.editProperties(vd);
        }
    }


    // ------------------------------------------------------------------------------------------
    // ------------------------------------------------------------------------------------------
    // ------------------------------------------------------------------------------------------
    //                                      C&P
    // ------------------------------------------------------------------------------------------
    // ------------------------------------------------------------------------------------------
    // ------------------------------------------------------------------------------------------

    public class Copy extends IdeAction {
        private static final long serialVersionUID = 1L;

        /**
         * Selects the clipboard mode passed to copyToClipboard: true cuts, false copies. The same
         * class serves both the copy and cut fields.
         */
        final boolean cut;

        public Copy(ActionsBundle bundle, String text, String image, String desc, int mnemonic, KeyStroke accelerator, boolean cut) {super(bundle, text, image, desc, mnemonic, accelerator); this.cut = cut;}
        /**
         * Same guard as CreateCopy, so system variables can be neither copied nor cut.
         */
        @Override protected boolean canExec() {VariableDef vd = editor.getSelectedVariable(); return (vd != null && !vd.isSystem());}
        @Override public void actionPerformed(ActionEvent e) {editor.copyToClipboard(cut);}
    }

    public class Paste extends IdeAction {
        private static final long serialVersionUID = 1L;

        public Paste(ActionsBundle bundle, String text, String image, String desc, int mnemonic, KeyStroke accelerator) {super(bundle, text, image, desc, mnemonic, accelerator);}
        /**
         * Enabled whatever is selected; pasteFromClipboard decides what a paste does.
         */
        @Override protected boolean canExec() {return true;}
        @Override public void actionPerformed(ActionEvent e) {editor.pasteFromClipboard(); }
    }




    // ------------------------------------------------------------------------------------------
    // ------------------------------------------------------------------------------------------
    // ------------------------------------------------------------------------------------------
    //                                      FIELDS
    // ------------------------------------------------------------------------------------------
    // ------------------------------------------------------------------------------------------
    // ------------------------------------------------------------------------------------------

    public final IdeAction add = new AddVar(this, "Добавить", "add_var.png", "Добавить переменную", 0, KeyStroke.getKeyStroke("INSERT"));

    /**
     * The modifier mask UNI_CTRL_MASK is inherited from ActionsBundle and is shared by the
     * duplicate, copy, cut and paste shortcuts.
     */
    public final IdeAction duplicate = new CreateCopy(this, "Дублировать", null, "Создать копию переменной", 0, KeyStroke.getKeyStroke(KeyEvent.VK_D, UNI_CTRL_MASK));

    public final IdeAction delete = new Delete(this, "Удалить", "delete.png", "Удалить переменную", 0, KeyStroke.getKeyStroke("DELETE"));

    /**
     * ENTER opens the properties of the selected variable, subject to EditProps.canExec.
     */
    public final IdeAction editProps = new EditProps(this, "Свойства", "props.png", "Редактировать свойства переменной", 0, KeyStroke.getKeyStroke("ENTER"));

    // последний параметр: true - вырезать, false - копировать
    public final IdeAction copy = new Copy(this, "Копировать", "copy.png", "Копировать в буфер обмена", 0, KeyStroke.getKeyStroke(KeyEvent.VK_C, UNI_CTRL_MASK), false);

    /**
     * Same Copy class as the copy field, with the flag set to true.
     */
    public final IdeAction cut = new Copy(this, "Вырезать", "cut.png", "Вырезать в буфер обмена", 0, KeyStroke.getKeyStroke(KeyEvent.VK_X, UNI_CTRL_MASK), true);

    public final IdeAction paste = new Paste(this, "Вставить", "paste.png", "Вставить из буфера обмена", 0, KeyStroke.getKeyStroke(KeyEvent.VK_V, UNI_CTRL_MASK));
}
