package app.ui;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Renders the items of a combo box as plain labels in the list's own font and colours; the
 * dialogs use it for their combo boxes on Windows XP and Vista.
 */
@SuppressWarnings("serial")
public class ComboBoxRenderer extends JLabel implements ListCellRenderer {

    /** Creates the renderer */
    public ComboBoxRenderer() {
        // A JLabel is transparent by default, so without this the background set for a selected
        // cell would never be painted.
        setOpaque(true);
        setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
    }

    /** Shows the value as text, highlighted while it is selected */
    public Component getListCellRendererComponent(JList list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {
        // A null item is shown as blank text rather than failing on toString().
        setText(value == null ? "" : value.toString());
        setFont(list.getFont());
        setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
        setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
        // One label serves every cell, so each call must set text, font and both colours again.
        return this;
    }
}
