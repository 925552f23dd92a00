/*
 * Shows a modal, non-resizable dialog with one line of text above an Ok button, centred on the
 * screen. The constructor gives each box a new hidden Frame as its owner, and Init builds the
 * layout. Pressing Ok walks from the button up to the dialog, hides it and disposes that owner
 * Frame.
 */
package AltaVan;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class IniMessageBox extends Dialog implements ActionListener
{
	protected Button OkButton;
	protected String m_szMessageString;

	public IniMessageBox(String szTitleString, String szMessageString)
	{
		// Each box gets its own new Frame as owner, so the dispose in actionPerformed removes only
		// this box's frame and the box itself.
		super(new Frame(),szTitleString, true);
		Init(szMessageString);
	}

	void Init(String szMessageString)
	{
		GridBagLayout gridbag;
		GridBagConstraints c;
		Label	Message;

		setResizable(false);
		m_szMessageString = szMessageString;

		setFont(new Font("SansSerif", Font.PLAIN, 11));
		// Only non-Windows systems get a light grey background; on Windows the default colour is
		// kept.
		if (!System.getProperty("os.name").startsWith("Win"))
			setBackground(Color.lightGray);

		gridbag = new GridBagLayout();
		c = new GridBagConstraints();
		setLayout(gridbag);

		OkButton = new Button("Ok");
		Message = new Label(m_szMessageString);

		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.CENTER;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		// The label spans every column and every row but the last, which leaves the bottom row for
		// the button.
		c.gridheight = GridBagConstraints.RELATIVE ; // next-to-last in row
		gridbag.setConstraints(Message, c);
		add(Message);

		c.fill = GridBagConstraints.NONE;
		// The same constraints object is reused, so the anchor, weights and gridwidth set for the
		// label still apply to the button; only the fields changed here differ.
		c.insets = new Insets(10, 15, 10, 15);
		// The button's width is at least its minimum width plus 70 pixels.
		c.ipadx = 70;
		c.gridheight = GridBagConstraints.REMAINDER; //end row
		gridbag.setConstraints(OkButton, c);
		add(OkButton);
		OkButton.addActionListener(this);

		// pack must run before getSize below, or the centring would work from a zero size.
		pack();

		Toolkit ToolKit = getToolkit();
		Dimension Dim = ToolKit.getScreenSize();
		// Centres the dialog on screen; for example, a 300 by 100 dialog on a 1024 by 768 screen
		// lands at x 362, y 334.
		int x = (Dim.width / 2) - (getSize().width / 2);
		int y = (Dim.height / 2) - (getSize().height / 2);
		setLocation(x, y);
	}

	public void actionPerformed(ActionEvent e)
	{
		IniMessageBox Messagebox;

		Component component = (Component)e.getSource();

		// Walks up the parent chain from the Ok button that fired the event to the enclosing box.
		while (!(component instanceof IniMessageBox))
		{
			component =  component.getParent();
		}


		if (component == null)
			return;

		Messagebox = (IniMessageBox)component;
		Messagebox.setVisible(false);
		Messagebox.getOwner().dispose();	// with the box it owns
		Messagebox=null;
	}
}
