/*
 * Shows a modal dialog for entering or editing one listener request: request text, SQL text, class
 * name, polling interval, a continue-after-processing flag and an activated flag. The constructor
 * builds the layout, fills the fields through Initialize and then shows the dialog, so it does not
 * return until OK, Cancel or the close box hides it. OkPressed copies the fields into the
 * package-visible result fields and clears m_bCancel. CancelPressed nulls the strings and sets
 * m_bCancel, which is how the caller tells the two outcomes apart once construction returns.
 */
package AltaVan;

import TcaJdbc.IniChecker;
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

class EditSingleRequestDialog extends Dialog implements ActionListener,
   WindowListener
{
   static final String LIST_NAME = "listen.lst";
   static final String HEADER = "Command list for the tcACCESS listener";

   protected Button OkButton;
   protected Button CancelButton;
   protected Lng m_Lng;
   protected IniChecker m_IniChecker;
   protected Listen m_Listen;
   protected Dimension m_BestSize = new Dimension (610, 300);
   protected Group m_GroupListenerPanel;
   protected ListenerPanel m_ListenerPanel;
   protected Color m_BackColor;
   protected boolean m_bCancel;
   String m_szRequest;
   String m_szSql;
   String m_szClass;
   int m_nPollingInterval;
   boolean m_bActivated;
   boolean m_bContinueAfterProcessing;

   /**
    * Parent must be a ListenFrame, because its m_Listen supplies the Lng and IniChecker. A null
    * szRequest selects title string 925 instead of 924. The other values are preloaded only where
    * they are non-null or non-zero.
    */
   EditSingleRequestDialog (Frame Parent, String szRequest, String szSql,
      String szClass, int nPollingInterval, boolean bContinueAfterProcessing,
      boolean bActivated)
   {
      super (Parent, true);

      m_Listen = ((ListenFrame) Parent).m_Listen;
      setFont (new Font ("Dialog", Font.PLAIN, 11));
      // Windows gets the control highlight colour as background, and every other system gets the
      // window colour.
      if (System.getProperty ("os.name").startsWith ("Win"))
         m_BackColor = SystemColor.controlHighlight;
      else
         m_BackColor = SystemColor.window;
      setBackground (m_BackColor);

      m_Lng = m_Listen.m_Lng;
      m_IniChecker = m_Listen.m_IniChecker;

      if (szRequest != null)
         setTitle (Lng.LoadString (924));
      else
         setTitle (Lng.LoadString (925));
      setResizable (false);
      GridBagLayout gridbag = new GridBagLayout ();
      GridBagConstraints constraints = new GridBagConstraints ();

      m_ListenerPanel = new ListenerPanel (this);
      m_GroupListenerPanel = new Group (590, 300, Lng.LoadString (926), 1, 1);
      m_GroupListenerPanel.InsertPanel (m_ListenerPanel);

      OkButton = new Button (Lng.LoadString (4));
      CancelButton = new Button (Lng.LoadString (5));

      OkButton.setActionCommand ("Ok");
      CancelButton.setActionCommand ("Cancel");

      // Register KeyStrokes as KeyListeners
      OkButton.addKeyListener (m_ListenerPanel);
      CancelButton.addKeyListener (m_ListenerPanel);

      // The group panel fills a whole row, and its RELATIVE height makes it the next-to-last row.
      // The buttons use gridheight 0, which equals REMAINDER, so they share the last row: OK takes
      // a RELATIVE width and Cancel closes the row with REMAINDER.
      constraints.fill = GridBagConstraints.BOTH;
      constraints.anchor = GridBagConstraints.NORTHWEST;
      constraints.insets = new Insets (10, 5, 0, 5);
      constraints.weightx = 1.0;
      constraints.weighty = 1.0;
      constraints.gridwidth = GridBagConstraints.REMAINDER;
      constraints.gridheight = GridBagConstraints.RELATIVE;
      gridbag.setConstraints (m_GroupListenerPanel, constraints);
      add (m_GroupListenerPanel);

      constraints.fill = GridBagConstraints.NONE;
      constraints.anchor = GridBagConstraints.SOUTH;
      constraints.insets = new Insets (10, 10, 10, 10);
      constraints.weightx = 1.0;
      constraints.weighty = 0.0;
      constraints.gridwidth = GridBagConstraints.RELATIVE;
      constraints.gridheight = 0;
      gridbag.setConstraints (OkButton, constraints);
      add (OkButton);

      constraints.weightx = 1.0;
      constraints.gridwidth = GridBagConstraints.REMAINDER;
      constraints.gridheight = 0;
      gridbag.setConstraints (CancelButton, constraints);
      add (CancelButton);

      OkButton.addActionListener (this);
      CancelButton.addActionListener (this);

      setLayout (gridbag);
      addWindowListener (this);
      addKeyListener (m_ListenerPanel);
      pack ();

      OkButton.setEnabled (true);
      CancelButton.setEnabled (true);

      // Fields are filled after pack and before setVisible(true), which blocks for this modal
      // dialog until OkPressed or CancelPressed hides it.
      Initialize (szRequest, szSql, szClass, nPollingInterval,
            bContinueAfterProcessing, bActivated);
      setVisible (true);
   }

   void Initialize (String szRequest, String szSql, String szClass,
      int nPollingInterval, boolean bContinueAfterProcessing, boolean bActivated)
   {
      // Null strings leave the corresponding text fields as ListenerPanel set them up.
      if (szRequest != null)
         m_ListenerPanel.m_TextField1.setText (szRequest);
      if (szSql != null)
         m_ListenerPanel.m_TextField2.setText (szSql);
      if (szClass != null)
         m_ListenerPanel.m_TextField3.setText (szClass);
      // The interval is shown in the largest unit that divides it exactly, using the same choice
      // indexes that OkPressed multiplies back. For example, 7200 shows 2 with index 2 (x3600),
      // 120 shows 2 with index 1 (x60), and 90 shows 90 with index 0. Zero skips the selection, so
      // the choice keeps its current entry and the field shows "0".
      int nInterval = nPollingInterval;
      if (nInterval != 0)
      {
         if (nInterval % 3600 == 0)
         {
            nInterval = nInterval / 3600;
            m_ListenerPanel.m_PollingPanel.m_Choice.select (2);
         }
         else
         if (nInterval % 60 == 0)
         {
            nInterval = nInterval / 60;
            m_ListenerPanel.m_PollingPanel.m_Choice.select (1);
         }
         else
         {
            m_ListenerPanel.m_PollingPanel.m_Choice.select (0);
         }
      }
      m_ListenerPanel.m_PollingPanel.m_TextField
         .setText (Integer.toString (nInterval));
      m_ListenerPanel.m_PollingPanel.m_CheckBox
         .setState (bContinueAfterProcessing);
      m_ListenerPanel.m_CheckBox.setState (bActivated);
   }

   void OkPressed ()
   {
      // Every field is read back here. Non-numeric interval text becomes 0, and the number is then
      // scaled by the selected unit index, so 5 with index 1 yields 300.
      m_szRequest = m_ListenerPanel.m_TextField1.getText ();
      m_szSql = m_ListenerPanel.m_TextField2.getText ();
      m_szClass = m_ListenerPanel.m_TextField3.getText ();
      m_bActivated = m_ListenerPanel.m_CheckBox.getState ();
      try
      {
         m_nPollingInterval
            = Integer.parseInt (m_ListenerPanel.m_PollingPanel.m_TextField
                                                          .getText ());
      }
      catch (NumberFormatException NFE)
      {
         m_nPollingInterval = 0;
      }
      if (m_ListenerPanel.m_PollingPanel.m_Choice.getSelectedIndex () == 1)
      {
         m_nPollingInterval = m_nPollingInterval * 60;
      }
      else
      if (m_ListenerPanel.m_PollingPanel.m_Choice.getSelectedIndex () == 2)
      {
         m_nPollingInterval = m_nPollingInterval * 3600;
      }
      m_bContinueAfterProcessing
         = m_ListenerPanel.m_PollingPanel.m_CheckBox.getState ();
      setVisible (false);
      // A false m_bCancel tells the caller that the result fields above hold the user's input.
      m_bCancel = false;
   }

   void CancelPressed ()
   {
      // Only the three strings and the activated flag are reset here. m_nPollingInterval and
      // m_bContinueAfterProcessing keep whatever they held, so m_bCancel is the reliable outcome
      // flag. Neither this method nor OkPressed disposes the dialog; it is only hidden.
      m_szRequest = null;
      m_szSql = null;
      m_szClass = null;
      m_bActivated = false;
      setVisible (false);
      m_bCancel = true;
   }

   ////
   //// Implementation of the WindowListener
   ////
   public void windowActivated (WindowEvent e) { }
   public void windowDeactivated (WindowEvent e) { }
   public void windowClosed (WindowEvent e) { }
   public void windowDeiconified (WindowEvent e) { }
   public void windowIconified (WindowEvent e) { }
   public void windowOpened (WindowEvent e) { }
   /**
    * Closing the window counts as Cancel, so every way out except OK sets m_bCancel.
    */
   public void windowClosing (WindowEvent e) { CancelPressed (); }

   ////
   //// Implementation of the ActionListener
   ////
   public void actionPerformed (ActionEvent e)
   {
      // The command strings are the ones given to setActionCommand in the constructor, and any
      // other command is ignored.
      if (e.getActionCommand () .equals ("Ok"))
         OkPressed ();
      else
      if (e.getActionCommand () .equals ("Cancel"))
         CancelPressed ();
   }
}
