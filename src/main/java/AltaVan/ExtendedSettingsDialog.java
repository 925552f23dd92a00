/*
 * Shows a modal dialog for the listener's extended settings: configuration name, task list name,
 * log file name and whether logging is on. InitializeDialog, called at the end of the constructor,
 * loads the current values from the ListenIniChecker of the parent frame's Listen and shows the
 * dialog, blocking until it closes. OkPressed writes the fields into both the Listen object and
 * the ini checker. It then opens, closes or reopens the log, reloads the task list if its name
 * changed, stores the config name as the SLOT property and saves the ini. CancelPressed only hides
 * and disposes the dialog.
 */
package AltaVan;

import TcaJdbc.Lng;

import java.awt.Button;
import java.awt.Checkbox;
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
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;

class ExtendedSettingsDialog extends Dialog implements KeyListener, WindowListener,
   ActionListener, ItemListener
{
   protected Button OkButton;
   protected Button CancelButton;
   protected TextField TextFieldConfigName;
   protected TextField TextFieldTaskName;
   protected TextField TextFieldLogName;
   protected Group GroupConfigName;
   protected Group GroupTaskName;
   protected Group GroupLogName;
   protected Checkbox CheckBoxLog;
   protected Dimension m_BestSize = new Dimension (400, 300);
   protected Lng m_Lng;
   protected ListenIniChecker m_ListenIniChecker;
   protected Listen m_Listen;
   protected Color m_BackColor;
   protected Font m_Font;
   protected boolean m_bCancel;
   protected String m_szOldTaskList;

   /**
    * Parent must be a ListenFrame, whose m_Listen provides the Lng and ListenIniChecker. Because
    * InitializeDialog shows this modal dialog, construction does not return until the dialog is
    * closed.
    */
   ExtendedSettingsDialog (Frame Parent)
   {
      super (Parent, true);

      m_Listen = ((ListenFrame) Parent).m_Listen;
      setFont (new Font ("Dialog", Font.PLAIN, 11));
      m_Font = new Font ("Dialog", Font.PLAIN, 12);
      if (System.getProperty ("os.name").startsWith ("Win"))
         m_BackColor = SystemColor.controlHighlight;
      else
         m_BackColor = SystemColor.window;

      setBackground (m_BackColor);

      m_Lng = m_Listen.m_Lng;
      m_ListenIniChecker = m_Listen.m_ListenIniChecker;

      setTitle (Lng.LoadString (931));
      setResizable (false);
      GridBagLayout gridbag = new GridBagLayout ();
      GridBagConstraints constraints = new GridBagConstraints ();

      TextFieldConfigName = new TextField ("", 50);
      TextFieldTaskName = new TextField ("", 50);
      TextFieldLogName = new TextField ("", 50);
      CheckBoxLog = new Checkbox (Lng.LoadString (935));

      TextFieldConfigName.setFont (m_Font);
      TextFieldTaskName.setFont (m_Font);
      TextFieldLogName.setFont (m_Font);

      OkButton = new Button (Lng.LoadString (4));
      CancelButton = new Button (Lng.LoadString (5));

      OkButton.setActionCommand ("Ok");
      CancelButton.setActionCommand ("Cancel");

      // Each group fills the full width of its own row, with heights 1, 2 and RELATIVE. The
      // buttons then use gridheight 0, which equals REMAINDER, to occupy the last row: OK takes
      // one cell and Cancel takes the rest.
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.anchor = GridBagConstraints.NORTH;
      constraints.insets = new Insets (10, 10, 0, 10);
      constraints.weightx = 1.0;
      constraints.weighty = 1.0;
      constraints.gridwidth = GridBagConstraints.REMAINDER;
      constraints.gridheight = 1;
      GroupConfigName = new Group (370, 10, Lng.LoadString (932), 1, 1);
      GroupConfigName.InsertTextField (TextFieldConfigName);
      gridbag.setConstraints (GroupConfigName, constraints);
      add (GroupConfigName);

      constraints.gridheight = 2;
      GroupTaskName = new Group (370, 10, Lng.LoadString (933), 1, 1);
      GroupTaskName.InsertTextField (TextFieldTaskName);
      gridbag.setConstraints (GroupTaskName, constraints);
      add (GroupTaskName);

      constraints.gridheight = GridBagConstraints.RELATIVE;
      GroupLogName = new Group (370, 10, Lng.LoadString (934), 1, 2);
      GroupLogName.InsertTextField (TextFieldLogName);
      GroupLogName.InsertCheckbox (CheckBoxLog);
      gridbag.setConstraints (GroupLogName, constraints);
      add (GroupLogName);

      constraints.insets = new Insets (10, 10, 10, 10);
      constraints.weightx = 1.0;
      constraints.gridwidth = 1;
      constraints.gridheight = 0;
      gridbag.setConstraints (OkButton, constraints);
      add (OkButton);

      constraints.weightx = 1.0;
      constraints.gridwidth = GridBagConstraints.REMAINDER;
      gridbag.setConstraints (CancelButton, constraints);
      add (CancelButton);

      OkButton.addActionListener (this);
      CancelButton.addActionListener (this);
      // The item listener keeps the log name field enabled only while the logging checkbox is
      // checked.
      CheckBoxLog.addItemListener (this);

      setLayout (gridbag);
      addWindowListener (this);
      addKeyListener (this);

      // Registering the dialog on every control makes Escape and Enter work wherever focus is. In
      // a text field this means Enter commits the whole dialog.
      TextFieldConfigName.addKeyListener (this);
      TextFieldTaskName.addKeyListener (this);
      TextFieldLogName.addKeyListener (this);
      CheckBoxLog.addKeyListener (this);
      OkButton.addKeyListener (this);
      CancelButton.addKeyListener (this);

      // pack asks for getPreferredSize, which is overridden to return m_BestSize, so the dialog
      // starts at 400 by 300.
      pack ();

      OkButton.setEnabled (true);
      CancelButton.setEnabled (true);
      InitializeDialog ();
   }

   void InitializeDialog ()
   {
      String szConfigName = m_ListenIniChecker.GetListenConfigName ();
      String szTaskName = m_ListenIniChecker.GetListenTaskName ();
      String szLogName = m_ListenIniChecker.GetListenLogName ();

      // The loaded name is kept so OkPressed can detect a task list change. OkPressed calls
      // equalsIgnoreCase on this value.
      m_szOldTaskList = szTaskName;

      TextFieldConfigName.setText (szConfigName);
      TextFieldTaskName.setText (szTaskName);
      TextFieldLogName.setText (szLogName);
      boolean bLog = m_ListenIniChecker.GetListenLog ();
      CheckBoxLog.setState (bLog);
      // This applies the same enabling rule as itemStateChanged, once, for the state loaded from
      // the ini.
      TextFieldLogName.setEnabled (bLog);

      setVisible (true);
   }

   public void CancelPressed ()
   {
      // Nothing is written to Listen or the ini. Unlike EditSingleRequestDialog, the dialog is
      // also disposed.
      setVisible (false);
      m_bCancel = true;
      dispose ();
   }

   public void OkPressed ()
   {
      m_Listen.m_szConfig = TextFieldConfigName.getText ();
      m_Listen.m_szTaskList = TextFieldTaskName.getText ();
      m_Listen.m_szLog = TextFieldLogName.getText ();
      // The stored log name is read before PutListenLogName below overwrites it. A null stored
      // name counts as unchanged, and case is ignored, so "Trace.log" versus "trace.log" is not a
      // change.
      String szLog = m_ListenIniChecker.GetListenLogName ();
      boolean bLog = CheckBoxLog.getState ();
      boolean bLogChanged = false;

      if (szLog != null)
         bLogChanged = !szLog.equalsIgnoreCase (m_Listen.m_szLog);

      m_ListenIniChecker.PutListenConfigName (m_Listen.m_szConfig);
      m_ListenIniChecker.PutListenTaskName (m_Listen.m_szTaskList);
      m_ListenIniChecker.PutListenLogName (m_Listen.m_szLog);

      // m_Listen.m_bLog is the running state and bLog the requested one. On-to-off closes the log,
      // and off-to-on prepares it. On-to-on with a changed name closes and prepares again, with
      // m_szLog already holding the new name. The requested state is stored only after this.
      if (m_Listen.m_bLog && !bLog)
         m_Listen.CloseLog ();

      else
      if (!m_Listen.m_bLog && bLog)
         m_Listen.PrepareLog ();

      else
      if (bLogChanged && bLog && m_Listen.m_bLog)
      {
         m_Listen.CloseLog ();
         m_Listen.PrepareLog ();
      }

      m_ListenIniChecker.PutListenLog (bLog);

      // When the name differs, the list name is resolved through GetRealListName. If
      // m_Listen.m_InputStream is null, a non-empty task list path is created first; createNewFile
      // leaves an existing file untouched, and a failure is only printed. The name is then
      // resolved again so it can reflect the new file. The resolved name replaces m_szTaskList
      // before LoadList reads it.
      if (!m_szOldTaskList.equalsIgnoreCase (m_Listen.m_szTaskList))
      {                                        // different file ?
         m_Listen.m_szListName = m_Listen.GetRealListName ();
         if (m_Listen.m_InputStream == null)
         {
            if (m_Listen.m_szTaskList != null && m_Listen.m_szTaskList.length () != 0)
            {                                   // not even empty
               File file = new File (m_Listen.m_szTaskList);
               try
               {
                  file.createNewFile ();
               }
               catch (IOException e)
               {
                  System.out.println (
                     new StringBuffer ("Tried to create file' ")
                        .append (m_Listen.m_szTaskList)
                        .append ("' but failed:").toString ());
                 System.out.println (e.toString ());
               }
            }
            m_Listen.m_szListName = m_Listen.GetRealListName ();
         }
         m_Listen.m_szTaskList = m_Listen.m_szListName;
         m_Listen.LoadList ();
      }

      // An empty or null config name leaves the SLOT property as it was.
      if (m_Listen.m_szConfig != null && m_Listen.m_szConfig.length () != 0)
         m_Listen.m_CHManagerProperties.put ("SLOT", m_Listen.m_szConfig);
      // SaveIni comes after every Put call, so a single save persists all of them.
      m_ListenIniChecker.SaveIni ();
      m_bCancel = false;
      setVisible (false);
      dispose ();
   }

   public void setVisible (boolean fVisible)
   {
      // getPreferredSize returns m_BestSize itself, so this reassigns the same object. The dialog
      // is therefore set to the fixed 400 by 300 unless m_BestSize is replaced.
      m_BestSize = getPreferredSize ();
      setSize (m_BestSize);
      super.setVisible (fVisible);
   }

   ////
   //// Implementation of the Container
   ////
   public Dimension getMinimumSize ()
   {
      // Minimum, maximum and preferred sizes all return m_BestSize, so pack and layout managers
      // treat the dialog as a fixed size.
      return m_BestSize;
   }

   ////
   //// Implementation of the Container
   ////
   public Dimension getMaximumSize ()
   {
      return m_BestSize;
   }

   ////
   //// Implementation of the Component
   ////
   public Dimension getPreferredSize ()
   {
      return m_BestSize;
   }

   ////
   //// Implementation of the KeyListener
   ////
   public void keyTyped (KeyEvent e)
   {
   }

   public void keyReleased (KeyEvent e)
   {
   }

   public void keyPressed (KeyEvent e)
   {
      // Escape cancels and Enter confirms; other keys do nothing. Both act on key press, not on
      // release.
      if (e.getKeyCode () == KeyEvent.VK_ESCAPE)
         CancelPressed ();
      else
      if (e.getKeyCode () == KeyEvent.VK_ENTER)
         OkPressed ();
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
   public void windowClosing (WindowEvent e)
   {
      // Closing the window behaves as Cancel, so no setting is saved.
      CancelPressed ();
   }

   ////
   //// Implementation of the ActionListener
   ////
   public void actionPerformed (ActionEvent e)
   {
      if (e.getActionCommand () .equals ("Cancel"))
         CancelPressed ();
      else
      if (e.getActionCommand () .equals ("Ok"))
         OkPressed ();
   }

   ////
   //// Implementation of the ItemListener
   ////
   public void itemStateChanged (ItemEvent e)
   {
      // Only the field's enabled state follows the checkbox here; the logging state itself is
      // applied in OkPressed.
      boolean bLog = CheckBoxLog.getState ();

      TextFieldLogName.setEnabled (bLog);
   }
}
