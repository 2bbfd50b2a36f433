/*
 * Builds a virtual keyboard on a text field and finds its block chooser and character table by
 * their position among the keyboard's components. It checks that the first block starts with "!"
 * at row 0, column 1. It then switches to the Greek block and inserts alpha twice, once by a mouse
 * click on its cell and once by Enter on the selected cell. The listeners are called directly, so
 * no window or dialog is shown.
 */
package com.quabelix.decoration.component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Container;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.reflect.Constructor;

import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/** The virtual keyboard: Unicode blocks the font shows, a click or Enter inserts the character. */
class VirtualKeyboardTest {

	@Test
	void aClickOrEnterInsertsACharacterOfTheChosenBlock() throws Exception {
		JTextField target = new JTextField("x");
		target.setFont(new Font(Font.DIALOG, Font.PLAIN, 12));
		Constructor<VirtualKeyboard> constructor = VirtualKeyboard.class.getDeclaredConstructor(javax.swing.text.JTextComponent.class);
		constructor.setAccessible(true); // installShortcut opens it in a dialog
		VirtualKeyboard keyboard = constructor.newInstance(target);
		@SuppressWarnings("unchecked")
		JComboBox<String> combo = (JComboBox<String>) ((Container) keyboard.getComponent(0)).getComponent(0);
		JTable table = (JTable) ((JScrollPane) keyboard.getComponent(1)).getViewport().getView();
		assertEquals("Basic latin", combo.getSelectedItem());
		assertEquals("!", table.getValueAt(0, 1));
		combo.setSelectedItem("Greek and Coptic");
		String alpha = "\u03b1";
		int row = 0, column = 0;
		// If alpha occurs more than once, the last cell that holds it is the one kept.
		for (int r = 0; r < table.getRowCount(); r++) {
			for (int c = 0; c < table.getColumnCount(); c++) {
				if (alpha.equals(table.getValueAt(r, c))) {
					row = r;
					column = c;
				}
			}
		}
		assertNotNull(table.getValueAt(row, column));
		// Gives the table its preferred size so the cell rectangle matches the laid-out grid the
		// click point is resolved against.
		table.setSize(table.getPreferredSize());
		java.awt.Rectangle cell = table.getCellRect(row, column, true);
		// The caret goes after "x", so the first insert gives "xα".
		target.setCaretPosition(1);
		for (MouseListener listener : table.getMouseListeners()) {
			// The click lands one pixel inside the cell's top-left corner, with a click count of
			// 1.
			listener.mouseClicked(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, cell.x + 1, cell.y + 1, 1, false));
		}
		assertEquals("x" + alpha, target.getText());
		// Enter acts on the selected cell, so that cell is selected first.
		table.changeSelection(row, column, false, false);
		for (KeyListener listener : table.getKeyListeners()) {
			// Both the pressed and the typed event are sent, so the check holds whichever of the
			// two the keyboard listens to.
			listener.keyPressed(new KeyEvent(table, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
			listener.keyTyped(new KeyEvent(table, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, '\n'));
		}
		assertEquals("x" + alpha + alpha, target.getText(), "Enter inserts the selected character");
	}
}
