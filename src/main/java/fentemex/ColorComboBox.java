/*
 * Drop-down list of named colors: each entry is a ComboBoxItem holding a packed RGB int, the
 * renderer paints every entry with its own color as background, and getSelectedColor rebuilds a
 * Color from whichever entry is selected.
 */
package fentemex;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

class ColorComboBox extends JComboBox {
    static class ColorRenderer extends JLabel implements ListCellRenderer {
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // A null value, as with an empty combo box, returns the label with whatever text and
            // color it last had.
            if (value == null) return this;
            ComboBoxItem item = (ComboBoxItem)value;
            setText(value.toString());
            setBackground(new Color(item.toInt()));
            setForeground(Color.BLACK);

            setBorder(isSelected ? BorderFactory.createLineBorder(Color.BLACK) : null);

            return this;
        }

        public ColorRenderer(ColorComboBox owner) {
            super();

            this.owner = owner;
            // A JLabel is transparent by default, so without this the per-item background color
            // would not be painted.
            setOpaque(true);
        }

        private final ColorComboBox owner;
    }
    
    public ColorComboBox() {
        super();
        setRenderer(new ColorRenderer(this));
    }

    public void addColor(String name, Color c, boolean sel) {
        // getRGB packs alpha too, but new Color(int) used on read-back ignores alpha, so colors
        // come back fully opaque.
        ComboBoxItem item = new ComboBoxItem(name, c.getRGB());
        addItem(item);
        if (sel) {
            setSelectedItem(item);
        }
    }

    public void addColor(String name, Color c) {
        addColor(name, c, false);
    }

    public Color getSelectedColor() {
        // An item must be selected: the selected item is cast and dereferenced with no null check.
        return new Color( ((ComboBoxItem)getSelectedItem()).toInt() );
    }
}
