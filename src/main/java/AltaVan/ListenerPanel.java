/*
 * A panel for a request-editing dialog that lays out three labelled text fields, a checkbox and a
 * group holding a PollingPanel with a GridBagLayout. It takes its Lng instance from the owning
 * EditSingleRequestDialog and hands both itself and that dialog to the PollingPanel. It listens to
 * keys on each text field and on the checkbox, so Enter or Escape in any of them confirms or
 * cancels the owning dialog.
 */
package AltaVan;

import TcaJdbc.Lng;

import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.TextField;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * Single request dialog, listener panel 
 */
class ListenerPanel extends Panel implements KeyListener
{

  static final String LIST_NAME = "listen.lst";
  static final String HEADER = "Command list for the tcACCESS listener";

  Lng m_Lng;
  Group m_Group1;
  Group m_Group2;
  Group m_Group3;
  Group m_Group4;
  TextField m_TextField1;
  TextField m_TextField2;
  TextField m_TextField3;
  Checkbox m_CheckBox;
  PollingPanel m_PollingPanel;
  EditSingleRequestDialog m_EditSingleRequestDialog;
  GridBagLayout m_Gridbag;
  Color m_BackColor;
  Font m_Font;
  String m_szSelectedCommand;
  String m_szSelectedCommandToSave;
  String m_szSelectedClass;
  String m_szSelectedSql;

  //---------------------------------------------------------------------------
  // Konstruktor
  //---------------------------------------------------------------------------
  public ListenerPanel(EditSingleRequestDialog editSingleRequestDialog)
  {

    // The dialog must be stored before the next line reads m_Lng from it, and before the
    // PollingPanel is built with it.
    m_EditSingleRequestDialog = editSingleRequestDialog;
    m_Lng = m_EditSingleRequestDialog.m_Lng;
    m_Gridbag = new GridBagLayout();
    setLayout(m_Gridbag);
    // One constraints object is reused for every component, so any field not reset below carries
    // over; Group4 and Group1 keep fill HORIZONTAL set for Group3.
    GridBagConstraints c = new GridBagConstraints();
    // Windows uses the highlight colour and any other OS uses the window colour; the panel
    // background is set once here and not changed later.
    if (System.getProperty("os.name").startsWith("Win"))
    {
      m_BackColor = SystemColor.controlHighlight;
    }
    else
    {
      m_BackColor = SystemColor.window;
    }
    setBackground(m_BackColor);
    m_Font = new Font("Dialog", Font.PLAIN, 11);
    setFont(m_Font);

    // Group2
    m_Group2 = new Group(354, 10, Lng.LoadString(920), 1, 1);
    m_TextField1 = new TextField(50);
    m_TextField1.addKeyListener(this);
    m_Group2.InsertTextField(m_TextField1);
    c.anchor = GridBagConstraints.NORTHWEST;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 1.0;
    c.weighty = 1.0;
    // RELATIVE makes Group2 the next-to-last cell of its row, leaving the checkbox to close that
    // row with REMAINDER.
    c.gridwidth = GridBagConstraints.RELATIVE;
    c.gridheight = 1;
    c.insets = new Insets(5, 10, 5, 10);
    m_Gridbag.setConstraints(m_Group2, c);
    add(m_Group2);

    // CheckBox
    m_CheckBox = new Checkbox(Lng.LoadString(927));
    m_CheckBox.addKeyListener(this);
    c.anchor = GridBagConstraints.NORTHWEST;
    c.fill = GridBagConstraints.NONE;
    c.weightx = 0.0;
    c.weighty = 1.0;
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.gridheight = 1;
    // A top inset of 25 instead of 5 pushes the checkbox down relative to Group2 in the same row.
    c.insets = new Insets(25, 10, 5, 10);
    m_Gridbag.setConstraints(m_CheckBox, c);
    add(m_CheckBox);
     
    // Group3
    m_Group3 = new Group(554, 10, Lng.LoadString(928), 1, 1);
    m_TextField2 = new TextField(50);
    m_TextField2.addKeyListener(this);
    m_Group3.InsertTextField(m_TextField2);
    c.anchor = GridBagConstraints.NORTHWEST;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.gridwidth = GridBagConstraints.REMAINDER;
    // Group3 spans two rows and ends its row, so Group4 starts on a new row below it.
    c.gridheight = 2;
    c.insets = new Insets(5, 10, 5, 10);
    m_Gridbag.setConstraints(m_Group3, c);
    add(m_Group3);
    
    // Group4
    m_Group4 = new Group(554, 10, Lng.LoadString(929), 1, 1);
    m_TextField3 = new TextField(50);
    m_TextField3.addKeyListener(this);
    m_Group4.InsertTextField(m_TextField3);
    c.anchor = GridBagConstraints.NORTHWEST;
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.gridwidth = GridBagConstraints.REMAINDER;
    // RELATIVE height makes Group4 the next-to-last row, so Group1, with REMAINDER height, fills
    // the last row.
    c.gridheight = GridBagConstraints.RELATIVE;
    c.insets = new Insets(5, 10, 5, 10);
    m_Gridbag.setConstraints(m_Group4, c);
    add(m_Group4);

    // Group1
    m_Group1 = new Group(354, 10, Lng.LoadString(983), 1, 1);
    m_PollingPanel = new PollingPanel(this, m_EditSingleRequestDialog);
    m_Group1.InsertPanel(m_PollingPanel);
    c.anchor = GridBagConstraints.NORTHWEST;
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.gridheight = GridBagConstraints.REMAINDER;
    // The right inset of 200 keeps Group1 narrower than the text-field groups above it.
    c.insets = new Insets(5, 10, 5, 200);
    m_Gridbag.setConstraints(m_Group1, c);
    add(m_Group1);

    // Initialize runs after all components exist; the panel is then shown, laid out and repainted.
    Initialize();
    setVisible(true);
    doLayout();
    repaint();

  } // Konstruktor


  void Initialize()
  {

  
  } // Initialize
  


  // KeyListener
  public void keyTyped (KeyEvent e){}
  public void keyReleased (KeyEvent e){}
  /**
   * Enter calls OkPressed and Escape calls CancelPressed on the owning dialog; any other key is
   * ignored here.
   */
  public void keyPressed (KeyEvent e)
  {

    if (e.getKeyCode() == KeyEvent.VK_ENTER) m_EditSingleRequestDialog.OkPressed();
    else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) m_EditSingleRequestDialog.CancelPressed();

  } // keyPressed



  /**
   * This override only sets the panel font on the graphics context and draws nothing itself.
   */
  public void paint (Graphics g)
  {

    g.setFont(m_Font);

  } // paint

  

} // class ListenerPanel
