package com.quabelix.decoration.component;

import com.quabelix.actions.QuickAction;
import com.quabelix.model.Model;
import com.quabelix.ui.EventUtils;
import com.quabelix.ui.WindowUtils;
import com.quabelix.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.InputStream;
import java.util.Properties;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.JTextComponent;

/**
 * Virtual Keyboard component. This component allows to chose and add non
 * standard characters in a text component. It only works with TextComponent
 * components. Use the installShortcut method to open this keyboard in a dialog.
 * 
 */
@SuppressWarnings("java:S110")
public final class VirtualKeyboard extends JPanel {

	private JTextComponent textTarget;
	private JComboBox<String> blockCombo;
	private Properties blockProperties;
	private JTable charTable;

	/**
	 * Constructor. Build the virtual keyboard with the specified text component
	 * target. Don't use directly this, use the method installShortcut to open
	 * it in a dialog instead.
	 * 
	 * @param textTarget
	 *            the target text component
	 */
	private VirtualKeyboard(JTextComponent textTarget) {
		this.textTarget = textTarget;
		setName("VirtualKeyboard");
		blockCombo = new JComboBox<>();
		charTable = new JTable();
		setLayout(new BorderLayout());
		JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		topPanel.add(blockCombo);
		add(topPanel, BorderLayout.NORTH);
		JScrollPane scrollPane = new JScrollPane(charTable);
		add(scrollPane, BorderLayout.CENTER);
		blockProperties = new Properties();
		// The file lists block names under "Blocks", separated by commas. Each block's range is
		// under name.start and name.end, parsed as decimal code points.
		try (InputStream blocks = this.getClass().getResourceAsStream(
				"/com/quabelix/decoration/resources/unicodeBlocks.properties")) {
			blockProperties.load(blocks);
		} catch (Exception ex) {
			System.err.println(
					"Failed to load unicodeBlocks properties file: "
							+ ex.getMessage());
		}
		Vector<String> blockNames = getAvailableBlocks();
		DefaultComboBoxModel<String> model = new DefaultComboBoxModel<>(
				blockNames);
		// This must name a block in the properties file, because buildCharModel parses its range
		// on first use.
		model.setSelectedItem("Basic latin");
		blockCombo.setModel(model);
		// Table
		charTable.setTableHeader(null);
		// Cells use the target's font, read on every render, so the glyphs match the text they are
		// inserted into.
		DefaultTableCellRenderer comp = new DefaultTableCellRenderer() {
			@Override
			public final Component getTableCellRendererComponent(JTable table,
					Object value, boolean isSelected, boolean hasFocus,
					int row, int column) {
				setFont(VirtualKeyboard.this.textTarget.getFont());
				JLabel l = (JLabel) super.getTableCellRendererComponent(table,
						value, isSelected, hasFocus, row, column);
				l.setFont(VirtualKeyboard.this.textTarget.getFont());
				return l;
			}
		};
		charTable.setDefaultRenderer(String.class, comp);
		charTable.setCellSelectionEnabled(true);
		charTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		charTable.setModel(buildCharModel());
		charTable.addMouseListener(new MouseAdapter() {
			@Override
			public final void mouseClicked(MouseEvent me) {
				int row = charTable.rowAtPoint(me.getPoint());
				int col = charTable.columnAtPoint(me.getPoint());
				// Cells past the last character of the final row hold null.
				String character = (String) charTable.getValueAt(row, col);
				if (StringUtils.isNotBlank(character)) {
					VirtualKeyboard.this.textTarget.replaceSelection(character);
				}
			}
		});
		charTable.addKeyListener(new KeyAdapter() {
			@Override
			public final void keyTyped(KeyEvent ke) {
				int keycode = ke.getKeyCode();
				if (keycode != KeyEvent.VK_LEFT && keycode != KeyEvent.VK_RIGHT
						&& keycode != KeyEvent.VK_UP
						&& keycode != KeyEvent.VK_DOWN
						&& keycode != KeyEvent.VK_ENTER) {
					// Typed keys are forwarded to the target component.
					VirtualKeyboard.this.textTarget.dispatchEvent(ke);
				}
			}

			@Override
			public final void keyPressed(KeyEvent ke) {
				// Enter has a key code only when pressed; consumed, it no longer moves the table's selection
				if (ke.getKeyCode() == KeyEvent.VK_ENTER
						&& !charTable.getSelectionModel().isSelectionEmpty()) {
					ke.consume();
					int row = charTable.getSelectedRow();
					int col = charTable.getSelectedColumn();
					String character = (String) charTable.getValueAt(row, col);
					if (StringUtils.isNotBlank(character)) {
						VirtualKeyboard.this.textTarget
								.replaceSelection(character);
					}
				}
			}
		});
		// Selecting another block replaces the whole table model.
		EventUtils.onSelect(blockCombo, selected -> charTable.setModel(buildCharModel()));
	}

	/**
	 * Build a new char model for this component
	 * 
	 * @return a new model
	 */
	@SuppressWarnings("serial")
	private DefaultTableModel buildCharModel() {
		String blockName = (String) blockCombo.getSelectedItem();
		int startNumber = Integer.parseInt(blockProperties
				.getProperty(blockName + ".start"));
		int endNumber = Integer.parseInt(blockProperties.getProperty(blockName
				+ ".end"));
		Font font = textTarget.getFont();
		// The table has 20 fixed columns. Every cell is a non-editable String so the custom
		// renderer applies.
		DefaultTableModel model = new DefaultTableModel(0, 20) {
			@Override
			public final Class<?> getColumnClass(int column) {
				return String.class;
			}

			@Override
			public final boolean isCellEditable(int row, int column) {
				return false;
			}
		};

		// For each row
		int maxColumn = 20;
		int columnIndex = 0;
		Vector<String> rowContent = new Vector<>(maxColumn);
		// Only code points the target font can display are kept, packed left to right. A cell's
		// column therefore does not match its offset within the block. A block of 96 displayable
		// characters fills 4 rows of 20 and a fifth row of 16.
		for (int c = startNumber; c <= endNumber; c++) {
			if (font.canDisplay(c)) {
				rowContent.add(Character.toString(c));
				columnIndex++;
				if (columnIndex == maxColumn) {
					columnIndex = 0;
					model.addRow(rowContent);
					rowContent = new Vector<>(maxColumn);
				}
			}
		}
		if (!rowContent.isEmpty()) {
			model.addRow(rowContent);
		}
		return model;
	}

	/**
	 * Return the list of available blocks for the target component
	 * 
	 * @return the list of blocks with characters that can be displayed
	 */
	private Vector<String> getAvailableBlocks() {
		// A block is listed only if the target font displays at least one of its code points. The
		// scan stops at the first one found.
		String[] blocks = blockProperties.getProperty("Blocks").split(",");
		Vector<String> vector = new Vector<>();
		for (String blockName : blocks) {
			int start = Integer.parseInt(blockProperties
					.getProperty(blockName + ".start"));
			int end = Integer.parseInt(blockProperties.getProperty(blockName
					+ ".end"));
			for (int c = start; c <= end; c++) {
				if (textTarget.getFont().canDisplay(c)) {
					vector.add(blockName);
					break;
				}
			}
		}
		return vector;
	}

	/**
	 * Install a shortcut to display this virtual keyboard for the text component.
	 * 
	 * @param model
	 *            the model of the main frame
	 * @param textComponent
	 *            the text component where to add some characters
	 */
	public static void installShortcut(Model model, JTextComponent textComponent) {
		// A new keyboard and dialog are built each time the shortcut fires.
		QuickAction action = new QuickAction(model, "ShowVirtualKeyboard", () -> {
			WindowUtils.showDialog(model, new VirtualKeyboard(textComponent));
			return true;
		});
		EventUtils.addShortcut(textComponent, action);
	}

}
