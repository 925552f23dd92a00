/*
 * A modal AWT dialog that edits the listener's PC name, TCP/IP connection options, and register
 * and session polling intervals. The constructor lays out four labelled groups and two buttons,
 * wires every listener, and then calls InitializeDialog, which fills the fields from Listen and
 * ListenIniChecker and shows the dialog. OK copies the fields into Listen, writes them to the ini
 * checker and saves; Cancel only records m_bCancel. Enter, Escape and window closing are routed to
 * the same two actions. A text listener caps the PC name at 32 characters and keeps session
 * polling disabled while the register interval is zero.
 */
package AltaVan;

import TcaJdbc.Lng;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.InetAddress;
import java.net.UnknownHostException;

class CommonSettingsDialog extends Dialog implements KeyListener, WindowListener, TextListener , ActionListener {

  protected Button OkButton;
  protected Button CancelButton;

  protected TextField TextFieldPcName;
  protected Group GroupPcName;
  protected Group GroupConnection;
  protected Group GroupRegisterPolling;
  protected Group GroupSessionPolling;

  protected TCPIPPanel TCPIPpanel;

  /**
   * All three size getters return this field, so pack() and setVisible size the dialog to it
   * (400x380) rather than to the layout's own computed size.
   */
  protected Dimension m_BestSize = new Dimension(400, 380);

  protected Lng m_Lng;
  protected ListenIniChecker m_ListenIniChecker;
  protected Listen m_Listen;
  protected Color m_BackColor;

  /**
   * Set to true by CancelPressed and to false by OkPressed; it stays false if neither has run.
   */
  protected boolean m_bCancel;

  IntervalPanel m_RegisterPollingPanel;
  IntervalPanel m_SessionPollingPanel;

  CommonSettingsDialog(Frame Parent) {

    // Because the dialog is modal, the setVisible(true) at the end of InitializeDialog blocks the
    // constructor until the dialog is hidden, so a caller can read m_bCancel right after
    // construction.
    super(Parent, true); // Modal

    // The parent must be a ListenFrame, otherwise this cast throws ClassCastException.
    m_Listen = ((ListenFrame)Parent).m_Listen;

    setFont(new Font("Dialog", Font.PLAIN, 11));
    if (System.getProperty("os.name").startsWith("Win")) {
      m_BackColor = SystemColor.controlHighlight;
    } else {
      m_BackColor = SystemColor.window;
    }
    setBackground(m_BackColor);

    m_Lng = m_Listen.m_Lng;
    m_ListenIniChecker = m_Listen.m_ListenIniChecker;

    setTitle(Lng.LoadString(910));
    setResizable(false);

    GridBagLayout gridbag = new GridBagLayout();
    GridBagConstraints constraints = new GridBagConstraints();

    m_RegisterPollingPanel = new IntervalPanel(this);
    m_SessionPollingPanel = new IntervalPanel(this);

    OkButton         = new Button(Lng.LoadString( 4));
    CancelButton     = new Button(Lng.LoadString( 5));

    TCPIPpanel = new TCPIPPanel(this);

    TextFieldPcName = new TextField("", 50);
    TextFieldPcName.setColumns(32);

    OkButton.setActionCommand("Ok");
    CancelButton.setActionCommand("Cancel");

    // Each group takes a full row (gridwidth REMAINDER), and only the two buttons share the last
    // row: OK with width 1, Cancel finishing the row.
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.anchor = GridBagConstraints.NORTH;
    constraints.insets = new Insets(10, 10, 0, 10);  //top padding
    constraints.weightx = 1.0;
    constraints.weighty = 1.0;
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    constraints.gridheight = 1;
    GroupPcName = new Group( 370, 10, Lng.LoadString(912), 1, 1);
    GroupPcName.InsertTextField(TextFieldPcName);
    gridbag.setConstraints(GroupPcName, constraints);
    add(GroupPcName);

    constraints.gridheight = 2;
    constraints.insets = new Insets(2, 10, 0, 10);  //top padding
    GroupConnection = new Group( 370, 10, Lng.LoadString(980), 1, 1);
    GroupConnection.InsertPanel(TCPIPpanel);
    gridbag.setConstraints(GroupConnection, constraints);
    add(GroupConnection);

    constraints.gridheight = 3;
    constraints.insets = new Insets(2, 10, 0, 10);  //top padding
    GroupRegisterPolling = new Group( 370, 10, Lng.LoadString(914), 1, 1);
    GroupRegisterPolling.InsertPanel(m_RegisterPollingPanel);
    gridbag.setConstraints(GroupRegisterPolling, constraints);
    add(GroupRegisterPolling);

    constraints.gridheight = GridBagConstraints.RELATIVE;
    constraints.insets = new Insets(2, 10, 0, 10);  //top padding
    GroupSessionPolling = new Group( 370, 10, Lng.LoadString(915), 1, 1);
    GroupSessionPolling.InsertPanel(m_SessionPollingPanel);
    gridbag.setConstraints(GroupSessionPolling, constraints);
    add(GroupSessionPolling);

    constraints.insets = new Insets(10, 10, 10, 10);
    constraints.weightx = 1.0;
    constraints.gridwidth = 1;
    constraints.gridheight = GridBagConstraints.REMAINDER;
    gridbag.setConstraints(OkButton, constraints);
    add(OkButton);
    constraints.weightx = 1.0;
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    gridbag.setConstraints(CancelButton, constraints);
    add(CancelButton);

    OkButton.addActionListener(this);
    CancelButton.addActionListener(this);
    TextFieldPcName.addTextListener(this);
    // Only the register interval field is watched, because its value decides whether the session
    // polling controls are enabled.
    m_RegisterPollingPanel.m_TextField.addTextListener(this);

    setLayout(gridbag);

    addWindowListener(this);
    addKeyListener(this);

    TextFieldPcName.addKeyListener(this);

    OkButton.addKeyListener(this);
    CancelButton.addKeyListener(this);

    // pack() sizes the dialog through the overridden getPreferredSize, which returns m_BestSize.
    pack();

    OkButton.setEnabled(true);
    CancelButton.setEnabled(true);

    // Must come last, because it shows the modal dialog and does not return until the dialog is
    // closed.
    this.InitializeDialog();

 }


  void InitializeDialog() {

    // An empty stored name falls back to the local host's IP address, and to "MyPc" if the local
    // host cannot be resolved.
    String szPcName = m_ListenIniChecker.GetListenPcName();
    try {
      if (szPcName.length() == 0) {
        szPcName = InetAddress.getLocalHost().getHostAddress();
      }
    } catch ( UnknownHostException e) {
      szPcName   = "MyPc";
    }
    TextFieldPcName.setText(szPcName);

    // The interval is held in seconds and is shown in the largest unit that divides it exactly.
    // For example, 7200 shows as 2 with choice index 2 (x3600), 120 shows as 2 with index 1 (x60),
    // and 90 stays 90 with index 0. A zero leaves the choice selection as it is and shows "0".
    long lInterval = m_Listen.m_lRegisterPollingInterval;
    if (lInterval != 0) {
      if ((lInterval % 3600) == 0) {
        lInterval /= 3600;
        m_RegisterPollingPanel.m_Choice.select(2);
      } else if ((lInterval % 60) == 0) {
        lInterval /= 60;
        m_RegisterPollingPanel.m_Choice.select(1);
      } else {
        m_RegisterPollingPanel.m_Choice.select(0);
      }
    }
    m_RegisterPollingPanel.m_TextField.setText(Long.toString(lInterval));

    lInterval = m_Listen.m_lSessionPollingInterval;
    if (lInterval != 0) {
      if ((lInterval % 3600) == 0) {
        lInterval /= 3600;
        m_SessionPollingPanel.m_Choice.select(2);
      } else if ((lInterval % 60) == 0) {
        lInterval /= 60;
        m_SessionPollingPanel.m_Choice.select(1);
      } else {
        m_SessionPollingPanel.m_Choice.select(0);
      }
    }
    m_SessionPollingPanel.m_TextField.setText(Long.toString(lInterval));

    // Applies the same rule as textValueChanged: session polling cannot be edited while register
    // polling is zero.
    if (m_Listen.m_lRegisterPollingInterval == 0) {
      m_SessionPollingPanel.m_TextField.setEnabled(false);
      m_SessionPollingPanel.m_Choice.setEnabled(false);
    } else {
      m_SessionPollingPanel.m_TextField.setEnabled(true);
      m_SessionPollingPanel.m_Choice.setEnabled(true);
    }
    this.setVisible(true);
  }

  public void CancelPressed() {

    // Hides the dialog first, which releases the blocked modal setVisible call, then flags the
    // cancel and releases the window's resources.
    this.setVisible(false);
    m_bCancel = true;
    dispose();

  }

  public void OkPressed() {

    // The order matters: the values go into Listen first, then into the ini checker, and SaveIni
    // runs only after every Put call.
    m_Listen.m_szPcName     = TextFieldPcName.getText();
    m_Listen.m_bListenViaTCPIP = TCPIPpanel.m_CheckboxTCPIP.getState();
    m_Listen.m_bStopWhileListen= TCPIPpanel.m_Terminate.getState();
    // A non-numeric port becomes 0 and is saved as "0".
    try {
      m_Listen.m_nPort      = Integer.parseInt(TCPIPpanel.m_TCPIPPort.getText());
    } catch ( NumberFormatException NFE) {
      m_Listen.m_nPort     = 0;
    }

    // With no selection, the first list entry is used; the address is saved only when one was
    // obtained.
    m_Listen.m_szAddress    = TCPIPpanel.m_TCPIPAddresses.getSelectedItem();
    if (m_Listen.m_szAddress == null) {
      m_Listen.m_szAddress = TCPIPpanel.m_TCPIPAddresses.getItem(0);
    }
    if (m_Listen.m_szAddress != null) {
      m_ListenIniChecker.PutListenTCPIPAddress(m_Listen.m_szAddress);
    }

    m_ListenIniChecker.PutListenPcName(m_Listen.m_szPcName);
    m_ListenIniChecker.PutListenViaTCPIP(m_Listen.m_bListenViaTCPIP);
    m_ListenIniChecker.PutListenPort(Integer.toString(m_Listen.m_nPort));
    m_ListenIniChecker.PutStopWhileListen(m_Listen.m_bStopWhileListen);

    // The number is parsed and then scaled by the chosen unit. For example, "5" with index 2 gives
    // 18000 seconds. Non-numeric text gives 0.
    try {
      m_Listen.m_lRegisterPollingInterval = Long.parseLong(m_RegisterPollingPanel.m_TextField.getText());
    } catch ( NumberFormatException NFE) {
      m_Listen.m_lRegisterPollingInterval = 0;
    }
    if (m_RegisterPollingPanel.m_Choice.getSelectedIndex() == 1) {
      m_Listen.m_lRegisterPollingInterval *= 60;
    } else if (m_RegisterPollingPanel.m_Choice.getSelectedIndex() == 2) {
      m_Listen.m_lRegisterPollingInterval *= 3600;
    }
    m_ListenIniChecker.PutListenRegisterPollingInterval(m_Listen.m_lRegisterPollingInterval);

    // The session interval is read and saved even when its controls are disabled.
    try {
      m_Listen.m_lSessionPollingInterval = Long.parseLong(m_SessionPollingPanel.m_TextField.getText());
    } catch ( NumberFormatException NFE) {
      m_Listen.m_lSessionPollingInterval = 0;
    }
    if (m_SessionPollingPanel.m_Choice.getSelectedIndex() == 1) {
      m_Listen.m_lSessionPollingInterval *= 60;
    } else if (m_SessionPollingPanel.m_Choice.getSelectedIndex() == 2) {
      m_Listen.m_lSessionPollingInterval *= 3600;
    }
    m_ListenIniChecker.PutListenSessionPollingInterval(m_Listen.m_lSessionPollingInterval);

    m_ListenIniChecker.SaveIni();

    m_bCancel = false;

    this.setVisible(false);
    dispose();

  }

  /**
   * Because getPreferredSize returns m_BestSize, this reassignment leaves the size unchanged, and
   * the dialog stays at its fixed size each time it is shown.
   */
  public void setVisible(boolean fVisible) {

    m_BestSize = getPreferredSize();
    setSize(m_BestSize);
    super.setVisible(fVisible);

  }

  /**
   * The minimum, maximum and preferred sizes are all the same, which keeps the layout at one fixed
   * size.
   */
  public Dimension getMinimumSize() {

    return m_BestSize;

  }

  public Dimension getMaximumSize() {

    return m_BestSize;

  }

  public Dimension getPreferredSize() {

    return m_BestSize;

  }

  public void keyTyped(KeyEvent e) {

  }

  public void keyReleased(KeyEvent e) {

  }

  /**
   * Only the dialog, the PC name field and the two buttons carry this listener. Enter in any of
   * them accepts the dialog, and Escape cancels it.
   */
  public void keyPressed(KeyEvent e) {

    if ( e.getKeyCode() == KeyEvent.VK_ESCAPE ) {
      CancelPressed(); 
    } else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
      OkPressed(); 
    }

  }

  public void windowActivated(WindowEvent e) {

  }

  public void windowDeactivated(WindowEvent e) {

  }

  public void windowClosed(WindowEvent e) {

  }

  public void windowDeiconified(WindowEvent e) {

  }

  public void windowIconified(WindowEvent e) {

  }

  public void windowOpened(WindowEvent e) {

  }

  /**
   * Closing the window from its frame counts as Cancel.
   */
  public void windowClosing(WindowEvent e) {

    CancelPressed();

  }

  public void textValueChanged(TextEvent e) {

    TextField Textfield = (TextField) e.getSource();

    if (Textfield.equals(TextFieldPcName)) {

      String szText = Textfield.getText();

      // Pasting 40 characters, for example, keeps only the first 32 and moves the caret to the
      // end.
      if ((szText != null) && (szText.length() > 32)) {
        szText = szText.substring(0, 32);
        Textfield.setText(szText);
        Textfield.setCaretPosition(32);
      }
    } else if (Textfield.equals(m_RegisterPollingPanel.m_TextField)) {

      // Empty or non-numeric register text counts as zero, which disables the session controls.
      long lInterval = 0;
      try {
        lInterval = Long.parseLong(m_RegisterPollingPanel.m_TextField.getText());
      } catch ( NumberFormatException NFE) {
        lInterval = 0;
      }
      if (lInterval == 0) {
        m_SessionPollingPanel.m_TextField.setEnabled(false);
        m_SessionPollingPanel.m_Choice.setEnabled(false);
      } else {
        m_SessionPollingPanel.m_TextField.setEnabled(true);
        m_SessionPollingPanel.m_Choice.setEnabled(true);
      }
    }

  }

  /**
   * Matches the action command strings assigned to the two buttons in the constructor.
   */
  public void actionPerformed(ActionEvent e) {

    if (e.getActionCommand().equals("Cancel")) {
      CancelPressed();
    } else if (e.getActionCommand().equals("Ok")) {
      OkPressed();
    }

  }

}
