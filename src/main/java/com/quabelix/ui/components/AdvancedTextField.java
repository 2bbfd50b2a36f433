/*
 * Binds a text field to a model parameter named after the field: the constructor seeds the text
 * from that parameter or a resource default, and every later edit is written back through
 * TextComponentUtils.link. Once enableBookmarkAndHistory is called, Enter records the text at the
 * front of a newline-joined history parameter, and the Down key offers those texts in a popup
 * whose choice fires Enter again.
 */
package com.quabelix.ui.components;

import com.quabelix.model.Model;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

/**
 * A text field kept in the model parameter of its name. Its first text is the parameter,
 * or the resource TextField.&lt;name&gt;.DefaultValue.
 */
public class AdvancedTextField extends JTextField {

    /**
     * Cap on stored history entries; older ones are cut off each time the history is written.
     */
    private static final int HISTORY_SIZE = 10;
    private final Model model;

    public AdvancedTextField(Model model, String name) {
        super(model.getParamOrDefault(name, model.getRscString("TextField." + name + ".DefaultValue")));
        this.model = model;
        setName(name);
        TextComponentUtils.link(this, text -> model.setParam(name, text));
    }

    /** Remembers the texts entered (Enter) in the parameter &lt;name&gt;.History; the Down key lists them. */
    public void enableBookmarkAndHistory() {
        // Removes the text and puts it back at the front, e.g. history "b\na" plus Enter on "a"
        // stores "a\nb".
        addActionListener(e -> {
            List<String> history = getHistory();
            history.remove(getText());
            history.add(0, getText());
            model.setParam(getName() + ".History", String.join("\n", history.subList(0, Math.min(HISTORY_SIZE, history.size()))));
        });
        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_DOWN && !getHistory().isEmpty()) {
                    JPopupMenu menu = new JPopupMenu();
                    for (String text : getHistory()) {
                        JMenuItem item = menu.add(text);
                        // Posting the action event runs the Enter listener, so a picked entry also
                        // moves to the front.
                        item.addActionListener(event -> {
                            setText(text);
                            postActionEvent();
                        });
                    }
                    menu.show(AdvancedTextField.this, 0, getHeight());
                }
            }
        });
    }

    private List<String> getHistory() {
        String history = model.getParam(getName() + ".History");
        return history.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(history.split("\n")));
    }
}
