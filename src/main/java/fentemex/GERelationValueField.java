/*
 * Editable combo for a relation's value. It shows a number when the solver is numeric and
 * otherwise one of four signs, and reads typed text back as a number in -1..1.
 */
package fentemex;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComboBox;

/**
 * Editable combo taking a number or a sign label. m_lastValue, the last value read, is the fallback
 * when the text cannot be read.
 */
class GERelationValueField extends JComboBox implements FocusListener {

    public GERelationValueField() {
	super();
	this.setEditable(true);
	super.addItem("+");
	super.addItem("++");
	super.addItem("-");
	super.addItem("--");
	// Listens on the editor's text field, which is what takes focus in an editable combo.
	getEditor().getEditorComponent().addFocusListener(this);
    }


    public void focusGained(FocusEvent focusevent) {

    }

    public void focusLost(FocusEvent evt) {
	m_lastValue = safeGetValue();
	// Rewrites the text as the number read, so "++" becomes "1.0".
	super.setSelectedItem(String.valueOf(m_lastValue));
    }

    public void setValue (float val) {
	setValue(val, SIGN);
    }

    public void setValue(float val,String[] signs) {
	this.m_lastValue = val;
	if (GEApp.frame.isSolverNumeric()) {
	    super.setSelectedItem(String.valueOf(val));
	} else {
	    if (val<0) {
		// With a threshold of 0.5: -0.3 gives "-", -0.8 gives "--", 0.3 gives "+", 0.8 gives "++",
		// and 0 counts as "+". signs must follow that order.
		super.setSelectedItem(signs[(val>=  -GEApp.conf.getFloat("RelThreshold")?2:3)]);
	    } else {
		super.setSelectedItem(signs[(val<=   GEApp.conf.getFloat("RelThreshold")?0:1)]);
	    }
	}
    }


    protected float safeGetValue() {
	return safeGetValue( (String)super.getSelectedItem() , m_lastValue);
    }

    public static float safeGetLabelValue(String s, float def) {
	if ("+".equals(s.toUpperCase())) return GEApp.conf.getFloat("RelThreshold");
	if ("++".equals(s.toUpperCase())) return 1.0f;
	if ("-".equals(s.toUpperCase())) return -GEApp.conf.getFloat("RelThreshold");
	if ("--".equals(s.toUpperCase())) return -1.0f;
	return def;
    }

    // Parses a number or sign label, clamped to [-1, 1]
    public static float safeGetValue(String s, float def) {
	float ret = def;
	try {
	    ret = Float.parseFloat(s);
	} catch (Exception ex) {
	    ret = safeGetLabelValue(s, def);
	}
	// Text that is neither a number nor a label falls back to def, which is clamped as well; "2.5"
	// gives 1.
	if (ret>1) ret = 1;
	if (ret<-1) ret = -1;
	return ret;
    }

    public float getValue() {
	return m_lastValue = safeGetValue();
    }

    static String[] SIGN = {"+","++","-","--"};

    float m_lastValue;

}
