/*
 * Builds the connection panel and fills it from the Listen object that the given
 * CommonSettingsDialog holds, so that dialog must already have m_Lng, m_BackColor and m_Listen set
 * when this constructor runs. The constructor lays out the controls in a GridBag and then calls
 * Initialize. Initialize lists every address of every local network interface, moves the stored
 * listening address to the top and copies the stored listen flags and port into the controls.
 * Enter or Escape pressed in any control is passed to the dialog's OkPressed or CancelPressed.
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
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Common settings dialog, connection panel: listen via TCP/IP, end the host
 * session while listening, port and address of this machine
 */
class TCPIPPanel extends Panel implements KeyListener
{
	Lng				m_Lng;
	Checkbox		m_CheckboxTCPIP,
					m_Terminate;
	TextField		m_TCPIPPort;
	Choice			m_TCPIPAddresses;
	Label			m_PortLabel,
					m_AddressLabel;
	GridBagLayout	m_Gridbag;
	Color			m_BackColor;
	Font			m_Font;
	CommonSettingsDialog m_CommonSettingsDialog;

	public TCPIPPanel(CommonSettingsDialog commonSettingsDialog)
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

		m_CheckboxTCPIP = new Checkbox(Lng.LoadString(981));
		m_Terminate = new Checkbox(Lng.LoadString(982));
		m_PortLabel = new Label(Lng.LoadString(984));
		m_TCPIPPort = new TextField(6);
		m_AddressLabel = new Label(Lng.LoadString(985));
		m_TCPIPAddresses = new Choice();
		m_CheckboxTCPIP.addKeyListener(this);
		m_Terminate.addKeyListener(this);
		m_TCPIPPort.addKeyListener(this);
		m_TCPIPAddresses.addKeyListener(this);

		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 1.0;
		// REMAINDER gives each checkbox a row of its own.
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.insets = new Insets(1, 10, 1, 10);
		m_Gridbag.setConstraints(m_CheckboxTCPIP, c);
		add(m_CheckboxTCPIP);
		m_Gridbag.setConstraints(m_Terminate, c);
		add(m_Terminate);

		// The constraints go back to single cells so the port label, port field and address label
		// share one row; the drop-down then gets REMAINDER and a weight of 1.0 to end that row and
		// take the spare width.
		c.weightx = 0.0;
		c.gridwidth = 1;
		m_Gridbag.setConstraints(m_PortLabel, c);
		add(m_PortLabel);
		m_Gridbag.setConstraints(m_TCPIPPort, c);
		add(m_TCPIPPort);
		m_Gridbag.setConstraints(m_AddressLabel, c);
		add(m_AddressLabel);
		c.weightx = 1.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		m_Gridbag.setConstraints(m_TCPIPAddresses, c);
		add(m_TCPIPAddresses);

		Initialize();
		this.setVisible(true);
		this.doLayout();
		this.repaint();
	}

	// fills the fields with the listener's current values
	void Initialize()
	{
		Listen listen = m_CommonSettingsDialog.m_Listen;

		try
		{
			// The null check lets the loop run zero times when no enumeration is returned.
			Enumeration Interfaces = NetworkInterface.getNetworkInterfaces();
			while (Interfaces != null && Interfaces.hasMoreElements())
			{
				Enumeration Addresses = ((NetworkInterface) Interfaces.nextElement()).getInetAddresses();
				while (Addresses.hasMoreElements())
					m_TCPIPAddresses.add(((InetAddress) Addresses.nextElement()).getHostAddress());
			}
		}
		catch (SocketException e)
		{
			// A SocketException only stops the listing, which may leave the drop-down partly
			// filled; the method goes on, so the stored address and other values still load.
			System.out.println("TCPIPPanel: " + e.toString());
		}
		if (listen.m_szAddress != null && listen.m_szAddress.length() != 0)
		{
			for (int i = m_TCPIPAddresses.getItemCount() - 1; i >= 0; i--)
				if (m_TCPIPAddresses.getItem(i).equals(listen.m_szAddress))
					m_TCPIPAddresses.remove(i);
			m_TCPIPAddresses.insert(listen.m_szAddress, 0);
		}
		// Choice.select(0) throws on an empty list, so the selection is made only when at least
		// one address exists.
		if (m_TCPIPAddresses.getItemCount() > 0)
			m_TCPIPAddresses.select(0);

		m_CheckboxTCPIP.setState(listen.m_bListenViaTCPIP);
		m_Terminate.setState(listen.m_bStopWhileListen);
		// The port is shown in decimal; nothing here checks it.
		m_TCPIPPort.setText(Integer.toString(listen.m_nPort));
	}

	public void keyTyped(KeyEvent e)
	{}

	public void keyReleased(KeyEvent e)
	{}

	/**
	 * Only Enter and Escape are acted on; other keys reach the focused control unchanged.
	 */
	public void keyPressed(KeyEvent e)
	{
		if (e.getKeyCode() == KeyEvent.VK_ENTER)
			m_CommonSettingsDialog.OkPressed();
		else if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
			m_CommonSettingsDialog.CancelPressed();
	}
}
