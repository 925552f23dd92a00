/*
 * The listener's main window: a menu bar, a status text area, and handlers that pass user actions
 * to the owning Listen object. The constructor takes the font, size and position from Listen's
 * ListenIniChecker, so Listen must have that object and its language object ready first. Menu
 * commands arrive in actionPerformed as command strings. The Start checkbox item is also handled
 * in itemStateChanged under the same rule: start when no server exists, otherwise stop only if the
 * server's running-task list is empty. Closing the window and Exit call TerminateListen; Escape
 * calls CancelPressed.
 */
package AltaVan;

import TcaJdbc.Lng;

import java.awt.Button;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

public class ListenFrame extends Frame implements WindowListener, ItemListener, ActionListener, KeyListener
{
	Listen				m_Listen = null;
	ListenIniChecker	m_ListenIniChecker = null;
	Lng					m_Lng = null;
	Color				m_BackColor = null;
	Font				m_Font = null;
	String				m_szLanguage = "";
	static final int	WIDTH = 500,
						HEIGHT = 400;
	TextArea			m_TextAreaStatus;
	Button				m_OkButton,
						m_CancelButton;
	MenuItem			m_CommonItem;
	MenuItem			m_ExtendedItem;
	CheckboxMenuItem	m_CheckBoxMenuItem;
	GridBagLayout		m_Gridbag;

	ListenFrame(Listen listen)
	{
		super();

		GridBagConstraints	c;

		// zu uns
		m_Listen = listen ;
		m_Lng = m_Listen.m_Lng ;
		m_ListenIniChecker = m_Listen.m_ListenIniChecker;

		// Frame
		m_Gridbag = new GridBagLayout();
		setLayout(m_Gridbag);
		c = new GridBagConstraints();

		// Hintergrundfarbe
		if (System.getProperty("os.name").startsWith("Win"))
			m_BackColor = SystemColor.controlHighlight;
		else
			m_BackColor = SystemColor.window;
		setBackground(m_BackColor);

		// Titel
		setTitle(Lng.LoadString(900));

		// Font
		m_Font = new Font("Dialog", Font.PLAIN, 11);
		setFont(m_Font);

		Font	MenuFont = new Font("SansSerif", Font.PLAIN, 11);

		// Menu
		MenuBar		menu = new MenuBar();
		Menu		m;
		MenuItem	mItem;

		// Menu-Menu
		m = new Menu(Lng.LoadString(1));
		m.setFont(MenuFont);
		mItem = new MenuItem(Lng.LoadString(12));
		mItem.setActionCommand("Exit");
		mItem.addActionListener(this);
		mItem.setFont(MenuFont);
		m.add(mItem);
		menu.add(m);

		// Server-Menu
		m = new Menu(Lng.LoadString(966));
		m.setFont(MenuFont);

		// Start
		m_CheckBoxMenuItem = new CheckboxMenuItem(Lng.LoadString(967));
		// The shortcuts S, L, E, X and B are all built with MenuShortcut, which combines the key
		// with the platform's menu modifier.
		m_CheckBoxMenuItem.setShortcut(new MenuShortcut(KeyEvent.VK_S));
		m_CheckBoxMenuItem.setActionCommand("Start");
		m_CheckBoxMenuItem.addItemListener(this);
		m_CheckBoxMenuItem.addActionListener(this);
		m_CheckBoxMenuItem.setFont(MenuFont);
		m.add(m_CheckBoxMenuItem);
		m.addSeparator();

		// Tasklist
		mItem = new MenuItem(Lng.LoadString(968));
		mItem.setShortcut(new MenuShortcut(KeyEvent.VK_L));
		mItem.setActionCommand("TaskList");
		mItem.addActionListener(this);
		mItem.setFont(MenuFont);
		m.add(mItem);
		m.addSeparator();

		// Commonsettings-Menu
		m_CommonItem = new MenuItem(Lng.LoadString(910));
		m_CommonItem.setShortcut(new MenuShortcut(KeyEvent.VK_E));
		m_CommonItem.setActionCommand("Settings");
		m_CommonItem.addActionListener(this);
		m_CommonItem.setFont(MenuFont);
		m.add(m_CommonItem);

		// Extendedsettings-Menu
		m_ExtendedItem = new MenuItem(Lng.LoadString(931));
		m_ExtendedItem.setShortcut(new MenuShortcut(KeyEvent.VK_X));
		m_ExtendedItem.setActionCommand("Extended");
		m_ExtendedItem.addActionListener(this);
		m_ExtendedItem.setFont(MenuFont);
		m.add(m_ExtendedItem);

		menu.add(m);

		// Help-Menu
		m = new Menu(Lng.LoadString(304));
		m.setFont(MenuFont);
		mItem = new MenuItem(Lng.LoadString(400));
		mItem.setActionCommand("About");
		mItem.addActionListener(this);
		// Ctrl + B Shortcut auf About
		mItem.setShortcut(new MenuShortcut(KeyEvent.VK_B));
		mItem.setFont(MenuFont);
		m.add(mItem);
		// setHelpMenu places this menu as the menu bar's help menu instead of appending it in
		// order.
		menu.setHelpMenu(m);

		setMenuBar(menu);

		// TextArea fuer StatusInformationen
		m_TextAreaStatus = new TextArea();
		m_TextAreaStatus.addKeyListener(this);
		c.anchor = GridBagConstraints.CENTER;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		// 0 is the value of GridBagConstraints.REMAINDER, so with both weights at 1.0 and BOTH
		// fill the text area fills the frame inside its insets.
		c.gridheight = 0;
		c.insets = new Insets(10, 5, 5, 5);
		m_Gridbag.setConstraints(m_TextAreaStatus, c);
		add(m_TextAreaStatus);
		
		// The status font comes from the settings checker and is separate from the Dialog font set
		// on the frame.
		String szHandlerFont = m_ListenIniChecker.GetFont();
		int nHandlerFontSize = m_ListenIniChecker.GetFontSize();
		m_TextAreaStatus.setFont(new Font(szHandlerFont, Font.PLAIN, nHandlerFontSize));

		// The saved size and origin replace the frame's default size and location.
		Point pt = m_ListenIniChecker.GetListenSize();
		setSize(pt.x, pt.y);
		pt = m_ListenIniChecker.GetListenOrigin();
		setLocation(pt);

		// Listeners registrieren
		this.addWindowListener(this);
		this.addKeyListener(this);

		// Commonsettings enablen
		m_CommonItem.setEnabled(true);

		// Extendedsettings enablen
		m_ExtendedItem.setEnabled(true);

		// Frame Sichtbar machen und Sauber
		// positionieren
		this.setVisible(true);
		this.doLayout();
		this.repaint();
	}

	public void PopupAboutDialog()
	{
		String	szInsert;

		// The version and the Java vendor and version are joined with the $+LF+$ marker and passed
		// to MessageBox as insert text with ids 400 and 906.
		szInsert = "Version "+Listen.STR_VERSION;
		szInsert = szInsert + "$+LF+$JAVA VM: "+System.getProperty("java.vendor")+
						" ("+System.getProperty("java.version")+")";
		m_Lng.MessageBox(400, 906, szInsert, 1);
	}

	void PrintText(String szText)
	{
		// Appends without a newline; PrintTextln adds one.
		m_TextAreaStatus.append(szText);
	}

	void PrintTextln(String szText)
	{
		m_TextAreaStatus.append(szText+"\n");
	}

	public void paint(Graphics g)
	{
		g.setColor(SystemColor.controlDkShadow);
		// Draws a fixed horizontal line at y 45 that reaches x 2000, well past the 500 px WIDTH
		// constant.
		g.drawLine(0, 45, 2000, 45);
	}

	public void keyTyped(KeyEvent e)
	{}

	public void keyReleased(KeyEvent e)
	{}

	public void keyPressed(KeyEvent e)
	{
		// This listener is registered on both the frame and the status text area, so Escape
		// reaches Listen from either one.
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
			m_Listen.CancelPressed();
	}

	//-------------------------------------------------------------
	//
	//		WindowsListener Funktionen
	//
	//-------------------------------------------------------------
	public void windowActivated(WindowEvent e)
	{}

	public void	windowDeactivated(WindowEvent e)
	{}

	public void windowClosed(WindowEvent e)
	{}

	public void windowDeiconified(WindowEvent e)
	{}

	public void	windowIconified(WindowEvent e)
	{}

	public void windowOpened(WindowEvent e)
	{}

	public void	windowClosing(WindowEvent e)
	{
		// Closing the window ends the listener in the same way as the Exit item.
		m_Listen.TerminateListen();
	}

	public void itemStateChanged(ItemEvent e)
	{
		Object	obj = e.getSource();

		// A user click has already flipped the item's state, so each branch sets the state
		// explicitly to match what Listen does.
		if (obj == m_CheckBoxMenuItem)
		{
			// noch net vorhanden
			if (m_Listen.m_Server == null)
			{
				m_CheckBoxMenuItem.setState(true);
				m_Listen.StartListening();
			}
			else
			{
				// laufenden Request vorhanden
				if (!m_Listen.m_Server.m_vRunningTasks.isEmpty())
				{
					// While tasks are still running, the server is kept, a warning is shown and
					// the item is set back to checked.
					m_Lng.MessageBox(900, 955,
									65, true, this);
					m_CheckBoxMenuItem.setState(true);
					return;
				}

				m_CheckBoxMenuItem.setState(false);
				m_Listen.StopListening();
			}
		}
	}

	public void actionPerformed(ActionEvent e)
	{
		String szActionCommand = e.getActionCommand();

		// Stop is accepted as well; Start with a server already present, or Stop with none,
		// returns without any change.
		if (szActionCommand.equals("Start") ||
			szActionCommand.equals("Stop"))
		{
			// noch net vorhanden
			if (m_Listen.m_Server == null)
			{
				if (e.getActionCommand().equals("Stop"))
					return;

				m_CheckBoxMenuItem.setState(true);
				m_Listen.StartListening();
			}
			else
			{
				if (e.getActionCommand().equals("Start"))
					return;

				// laufenden Request vorhanden
				if (!m_Listen.m_Server.m_vRunningTasks.isEmpty())
				{
					m_Lng.MessageBox(900, 955,
									65, true, this);
					m_CheckBoxMenuItem.setState(true);
					return;
				}

				m_CheckBoxMenuItem.setState(false);
				m_Listen.StopListening();
			}
		}
		else if (szActionCommand.equals("TaskList"))
		{
			m_Listen.EditRequest();
		}
		else if (szActionCommand.equals("Settings"))
		{
			// Settings and Extended repaint the frame after Listen's call returns.
			m_Listen.Common();
			this.repaint();
		}
		else if (szActionCommand.equals("Extended"))
		{
			m_Listen.Extended();
			this.repaint();
		}
		else if (szActionCommand.equals("About"))
		{
			PopupAboutDialog();
		}
		else if (szActionCommand.equals("Exit"))
		{
			m_Listen.TerminateListen();
		}
	}
}
