/*
 * Gathers three independent ways of wiring a Swing text component: forwarding its whole text on
 * each document change, adding an undo manager with shortcut-key undo and redo, and accumulating
 * typed characters on any component into a running string. The state a helper needs, an
 * UndoManager or a StringBuilder, is created per call and captured by its anonymous listeners.
 */
package com.quabelix.ui.components;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.function.Consumer;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;
import javax.swing.undo.UndoManager;

/**
 * Text component helpers.
 */
public final class TextComponentUtils {

    private TextComponentUtils() {
    }

    /** Gives the whole text to the consumer on every change. */
    public static void link(JTextComponent component, Consumer<String> onTextChange) {
        // All three callbacks pass the full current text, not the changed range, so the consumer
        // sees the result of inserts, removals and attribute changes alike.
        component.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                onTextChange.accept(component.getText());
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                onTextChange.accept(component.getText());
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                onTextChange.accept(component.getText());
            }
        });
    }

    /** Undo with Ctrl+Z, redo with Ctrl+Y (Cmd on Mac). */
    public static void addUndoRedoCapability(JTextComponent component) {
        UndoManager undoManager = new UndoManager();
        component.getDocument().addUndoableEditListener(undoManager);
        // The menu shortcut mask is Ctrl on most platforms and Command on macOS.
        int mask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
        component.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, mask), "undo");
        component.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, mask), "redo");
        component.getActionMap().put("undo", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Checking first avoids the CannotUndoException UndoManager throws when there is
                // nothing to undo.
                if (undoManager.canUndo()) {
                    undoManager.undo();
                }
            }
        });
        component.getActionMap().put("redo", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (undoManager.canRedo()) {
                    undoManager.redo();
                }
            }
        });
    }

    /** Keys typed on the (focused) component make a text, given to the consumer at each key; Backspace removes. */
    public static void addHiddenTypeListeners(JComponent component, Consumer<String> onText) {
        StringBuilder typed = new StringBuilder();
        component.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent e) {
                char c = e.getKeyChar();
                // Backspace trims one character and never goes below empty; e.g. typing a, b,
                // Backspace gives "a", "ab", "a".
                if (c == '\b') {
                    typed.setLength(Math.max(0, typed.length() - 1));
                } else if (c == '\n' || !Character.isISOControl(c)) {
                    typed.append(c);
                } else {
                    // Other control characters are dropped without calling the consumer.
                    return;
                }
                onText.accept(typed.toString());
            }
        });
    }
}
