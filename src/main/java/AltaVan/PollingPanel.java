/*
 * Builds a one-row AWT panel holding a five-column text field, a drop-down and a checkbox, using
 * the background colour of the given ListenerPanel and the Lng of the given dialog. The drop-down
 * is filled with the strings that Lng.LoadString returns for ids 986 to 988. The panel listens for
 * keys on all three controls so that Enter or Escape in any of them is passed to the dialog's
 * OkPressed or CancelPressed.
 */
package AltaVan;

import TcaJdbc.Lng;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * Single request dialog, polling panel: polling interval with its unit and
 * continue after processing
 */
class PollingPanel extends Panel implements KeyListener
{
	Lng				m_Lng;
	TextField		m_TextField;
	Choice			m_Choice;
	Checkbox		m_CheckBox;
	GridBagLayout	m_Gridbag;
	Color			m_BackColor;
	Font			m_Font;
	ListenerPanel	m_ListenerPanel;
	EditSingleRequestDialog m_EditSingleRequestDialog;

	public PollingPanel(ListenerPanel listenerPanel, EditSingleRequestDialog editSingleRequestDialog)
	{
		super();

		GridBagConstraints c;

		m_ListenerPanel = listenerPanel;
		m_EditSingleRequestDialog = editSingleRequestDialog;
		m_Lng = m_EditSingleRequestDialog.m_Lng;

		m_Gridbag = new GridBagLayout();
		setLayout(m_Gridbag);
		c = new GridBagConstraints();
		m_BackColor = m_ListenerPanel.m_BackColor;
		setBackground(m_BackColor);
		m_Font = new Font("Dialog", Font.PLAIN, 11);
		setFont(m_Font);

		m_TextField = new TextField(5);
		m_Choice = new Choice();
		m_CheckBox = new Checkbox(Lng.LoadString(989));
		m_TextField.addKeyListener(this);
		m_Choice.addKeyListener(this);
		m_CheckBox.addKeyListener(this);

		// These constraints are shared by the three controls; a gridwidth of 1 puts the text field
		// and the drop-down side by side on the same row.
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.0;
		c.gridwidth = 1;
		c.insets = new Insets(1, 10, 1, 5);
		m_Gridbag.setConstraints(m_TextField, c);
		add(m_TextField);

		m_Gridbag.setConstraints(m_Choice, c);
		add(m_Choice);

		// REMAINDER ends the row with the checkbox, and its weight of 1.0 gives it all spare
		// width, so the first two controls stay packed at the left.
		c.weightx = 1.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.insets = new Insets(1, 5, 1, 0);
		m_Gridbag.setConstraints(m_CheckBox, c);
		add(m_CheckBox);

		// This runs only after the drop-down has been added, and it fills only the drop-down; AWT
		// selects the first added item, so the first entry shows until a caller selects another.
		Initialize();
		this.setVisible(true);
		this.doLayout();
		this.repaint();
	}

	void Initialize()
	{
		m_Choice.add(Lng.LoadString(986));
		m_Choice.add(Lng.LoadString(987));
		m_Choice.add(Lng.LoadString(988));
	}

	public void keyTyped(KeyEvent e)
	{}

	public void keyReleased(KeyEvent e)
	{}

	/**
	 * Only Enter and Escape are acted on; every other key reaches the focused control unchanged.
	 */
	public void keyPressed(KeyEvent e)
	{
		if (e.getKeyCode() == KeyEvent.VK_ENTER)
			m_EditSingleRequestDialog.OkPressed();
		else if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
			m_EditSingleRequestDialog.CancelPressed();
	}
}
