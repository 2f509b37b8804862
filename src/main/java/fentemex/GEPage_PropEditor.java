/*
 * Side panel listing a page's nodes: two labels show the node and relation counts of the page's
 * parent view, and a tree below them lists that view's nodes sorted by caption. init lays out the
 * rows once with SpringLayout. setTarget can be called again to refresh the labels and swap in a
 * newly built tree. Choosing a tree entry scrolls the page's view to that node's zoomed bounds.
 */
package fentemex;

import java.awt.Component;
import java.awt.Event;
import java.awt.Font;
import java.awt.Rectangle;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ScrollPaneLayout;
import javax.swing.SpringLayout;
import javax.swing.border.BevelBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

class GEPage_PropEditor extends JPanel implements TreeSelectionListener{
	
	
	JComboBox cmbScenario	= new JComboBox();
	JLabel lblNodes 		= new JLabel();
	JLabel lblRelations 	= new JLabel();
	JTree  tvwObjects 		= new JTree();
	JScrollPane scrObjects 	= new JScrollPane();

	GEPage page;

	GEPage_PropEditor() {
		super();
		init();
	}

	GEPage_PropEditor(GEPage pg) {
		super();
		init();
		setTarget(pg);
	}


	void init() {

		this.setLayout(new SpringLayout());

		Component northc = addRowComponent(new JLabel("Document"), null);
		northc.setFont(northc.getFont().deriveFont(Font.BOLD));

		northc = addRowComponent(lblNodes, northc);
		lblNodes.show();

		northc = addRowComponent(lblRelations, northc);
		lblRelations.show();

		scrObjects.setLayout(new ScrollPaneLayout());
		scrObjects.getViewport().add(tvwObjects);
		addRowComponent(scrObjects, lblRelations);

	}

	public void setTarget(GEPage pg) {
		page = pg;

		// The old tree goes out first. If the page or its parent is missing, the method returns
		// below, leaving the viewport empty and the labels as they were.
		scrObjects.getViewport().remove(tvwObjects);

		DefaultMutableTreeNode root = new DefaultMutableTreeNode(new StringObject("Nodes",null));

		if (page==null) { return; }
		if (page.getParent()==null) { return; }
		lblNodes.setText("Nodes: " + ((GEPageView)page.getParent()).calcNodes());
		lblRelations.setText("Relations: " + ((GEPageView)page.getParent()).calcRelations());

		// Nodes sorted by caption
		TreeMap sortedNodes = new TreeMap();

		for (int i=0;i<page.getParent().getComponentCount();i++) {
			GEObject obj = (GEObject)page.getParent().getComponent(i);

			switch (obj.objectType) {
				case GENode.objectTypeNODE:
					// Keyed by caption and page index, so nodes with equal captions are all listed.
					sortedNodes.put(((GENode)obj).getCaption() + "\0" + i, obj);
					break;
			}

		}

		Object[] nodeValues = sortedNodes.values().toArray();
		for (int i=0;i<nodeValues.length;i++) {
			DefaultMutableTreeNode child = new DefaultMutableTreeNode( new StringObject( ((GENode)nodeValues[i]).getCaption() , nodeValues[i]) );
			root.add(child);
		}
		
		tvwObjects = new JTree(root);
		tvwObjects.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		tvwObjects.setScrollsOnExpand(true);

		// Only this rebuilt tree gets the listener, and it is built only after page has passed the
		// null checks, so valueChanged can rely on page.
		tvwObjects.addTreeSelectionListener(this);

		tvwObjects.setBorder(null);

		scrObjects.getViewport().add(tvwObjects);


	}

	/**
	 * Pins cmp to the panel's right edge and 5 px in from its left edge. It goes 5 px below
	 * northc, or 5 px below the panel's top when northc is null. Returning cmp lets the next row
	 * chain on it.
	 */
	Component addRowComponent(Component cmp, Component northc) {
		((SpringLayout)getLayout()).putConstraint(SpringLayout.EAST,cmp, 0, SpringLayout.EAST, this);
		((SpringLayout)getLayout()).putConstraint(SpringLayout.WEST, cmp, 5, SpringLayout.WEST, this);

		if (northc!=null)
			((SpringLayout)getLayout()).putConstraint(SpringLayout.NORTH, cmp, 5, SpringLayout.SOUTH, northc);
		else
			((SpringLayout)getLayout()).putConstraint(SpringLayout.NORTH, cmp, 5, SpringLayout.NORTH, this);

		add(cmp);
		return cmp;
	}

	// Chained init
	public GEPage_PropEditor initOn(GEPage pg) {
		setTarget(pg);
		return this;
	}

	protected void processEvent(Event e) {
		System.out.println(e);
	}

	public void valueChanged(TreeSelectionEvent e) {

		DefaultMutableTreeNode node = (DefaultMutableTreeNode)(tvwObjects.getLastSelectedPathComponent());
		if (node==null) { return; }
		StringObject nodeInfo = (StringObject)(node.getUserObject());
		if (nodeInfo.getObject() != null) {
		// Node bounds are in unzoomed units, so each is multiplied by the view's zoom. A node at x
		// 100 in a view at zoom 1.5 is scrolled to x 150, and the cast truncates fractions.
		page.getView().scrollRectToVisible(
			new Rectangle(
				(int)(((GENode)nodeInfo.getObject()).getX()*page.getView().getZoom()), 
				(int)(((GENode)nodeInfo.getObject()).getY()*page.getView().getZoom()), 
				(int)(((GENode)nodeInfo.getObject()).getWidth()*page.getView().getZoom()), 
				(int)(((GENode)nodeInfo.getObject()).getHeight()*page.getView().getZoom()))
			);
		}

	}

}
