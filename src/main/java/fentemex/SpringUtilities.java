package fentemex;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Spring;
import javax.swing.SpringLayout;

/**
 * Grid layouts built on a container's SpringLayout.
 */
class SpringUtilities
{
    /**
     * Places the children of parent, in the order they were added, in a grid of cols columns.
     * Each column is as wide as its widest child and each row as high as its highest, with xPad
     * and yPad between the cells and around the grid; the parent's size follows the grid.
     */
    static void makeLabelTextGrid(Container parent, int cols, int xPad, int yPad)
    {
        SpringLayout layout = (SpringLayout) parent.getLayout();
        int n = parent.getComponentCount();
        int rows = (n + cols - 1) / cols;
        Spring[] widths = new Spring[cols];
        Spring[] heights = new Spring[rows];
        for (int i = 0; i < n; i++)
        {
            SpringLayout.Constraints c = layout.getConstraints(parent.getComponent(i));
            int col = i % cols, row = i / cols;
            widths[col] = widths[col] == null ? c.getWidth() : Spring.max(widths[col], c.getWidth());
            heights[row] = heights[row] == null ? c.getHeight() : Spring.max(heights[row], c.getHeight());
        }
        Spring[] xs = new Spring[cols];
        Spring x = Spring.constant(xPad);
        for (int col = 0; col < cols; col++)
        {
            xs[col] = x;
            if (widths[col] != null)
                x = Spring.sum(x, Spring.sum(widths[col], Spring.constant(xPad)));
        }
        Spring y = Spring.constant(yPad);
        for (int row = 0; row < rows; row++)
        {
            for (int col = 0; col < cols && row * cols + col < n; col++)
            {
                Component cmp = parent.getComponent(row * cols + col);
                SpringLayout.Constraints c = layout.getConstraints(cmp);
                c.setX(xs[col]);
                c.setY(y);
                c.setWidth(widths[col]);
                c.setHeight(heights[row]);
            }
            y = Spring.sum(y, Spring.sum(heights[row], Spring.constant(yPad)));
        }
        SpringLayout.Constraints pc = layout.getConstraints(parent);
        pc.setConstraint(SpringLayout.EAST, x);
        pc.setConstraint(SpringLayout.SOUTH, y);
    }
}
