/*
 * Lays out a five-column text field beside a choice list of three localized entries, which
 * Initialize fills. Enter or Escape pressed in either control goes to the owning
 * CommonSettingsDialog as OkPressed or CancelPressed. The constructor reads the dialog's language
 * object and background colour, so both must be set before this panel is built.
 */
package AltaVan;

import TcaJdbc.Lng;

import java.awt.Choice;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

class IntervalPanel extends Panel implements KeyListener
{
	Lng				m_Lng;
	TextField		m_TextField;
	Choice			m_Choice;
	Label			m_Dummy1,
					m_Dummy2;
	GridBagLayout 	m_Gridbag;
	Color			m_BackColor;
	Font			m_Font;
	CommonSettingsDialog m_CommonSettingsDialog;

	public IntervalPanel(CommonSettingsDialog commonSettingsDialog)
	{
		super();

		GridBagConstraints c;

		m_CommonSettingsDialog = commonSettingsDialog;
		m_Lng = m_CommonSettingsDialog.m_Lng;

		m_Gridbag = new GridBagLayout();
		setLayout(m_Gridbag);
		c = new GridBagConstraints();
		m_BackColor = m_CommonSettingsDialog.m_BackColor;
		setBackground(m_BackColor);
		m_Font = new Font("Dialog", Font.PLAIN, 11);
		setFont(m_Font);

		m_Dummy1 = new Label(" ");
		m_Dummy2 = new Label(" ");
		m_TextField = new TextField(5);
		m_Choice = new Choice();
		m_TextField.addKeyListener(this);
		m_Choice.addKeyListener(this);

		// One constraints object is reused; setConstraints stores a copy, so later changes affect
		// only the components added after them.
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.VERTICAL;
		c.weighty = 1.0;
		c.weightx = 1.0;
		c.gridwidth = 1;
		c.gridheight = GridBagConstraints.REMAINDER;
		c.insets = new Insets(1, 10, 1, 10);
		m_Gridbag.setConstraints(m_TextField, c);
		add(m_TextField);

		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		c.weighty = 1.0;
		c.gridwidth = 2;
		c.insets = new Insets(2, 10, 1, 10);
		m_Gridbag.setConstraints(m_Choice, c);
		add(m_Choice);

		// Both blank labels keep weightx 1.0 from above, so they close the row and take a share of
		// any spare width.
		c.gridwidth = GridBagConstraints.RELATIVE ; // next-to-last
		m_Gridbag.setConstraints(m_Dummy1, c);
		add(m_Dummy1);

		c.gridwidth = GridBagConstraints.REMAINDER ; // last
		m_Gridbag.setConstraints(m_Dummy2, c);
		add(m_Dummy2);

		Initialize();
		this.setVisible(true);
		this.doLayout();
		this.repaint();
	}

	void Initialize()
	{
		// Entries are appended, so calling this twice would list each one twice; their order sets
		// the choice indices 0 to 2.
		m_Choice.add(Lng.LoadString(986));
		m_Choice.add(Lng.LoadString(987));
		m_Choice.add(Lng.LoadString(988));
	}

	public void keyTyped(KeyEvent e)
	{}

	public void keyReleased(KeyEvent e)
	{}

	public void keyPressed(KeyEvent e)
	{
		if (e.getKeyCode() == KeyEvent.VK_ENTER)
			m_CommonSettingsDialog.OkPressed();
		else if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
			m_CommonSettingsDialog.CancelPressed();
	}
}
