/*
 * A modal dialog that shows every request stored in the Properties shared with m_Listen and lets
 * the user add, edit, delete and switch requests on or off. Each key is the request name with
 * blanks written as "$WS$", and each value reads "class;activated;continue;interval;sql". FillList
 * rebuilds both the on-screen list and m_Listen.m_Tasks from those properties, putting " + " or "
 * - " before each name, so substring(3) recovers the name. New, Edit, Delete and SpacePressed
 * update the properties, register or deregister the request with m_Listen.m_Server when one
 * exists, and then refill the list. New, Edit and Delete first refuse any request that
 * RequestRunning finds among the server's running tasks. Buttons, popup items, mouse and keys all
 * route into these methods.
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
import java.awt.Label;
import java.awt.List;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

/**
 * The dialog is its own listener for button actions, list mouse presses, window closing and keys
 * on every component.
 */
class EditRequestDialog
	extends Dialog
	implements ActionListener, MouseListener, WindowListener, KeyListener
{
	//
	//	protected variables
	//
	protected Button		m_CloseButton;
	protected Button		m_NewButton;
	protected Button		m_EditButton;
	protected Button		m_DeleteButton;
	protected Lng			m_Lng;
	protected IniChecker	m_IniChecker;
	protected Listen		m_Listen;
	/**
	 * A fixed size used by setVisible, getMinimumSize and getMaximumSize, so the dialog keeps this
	 * size instead of the one pack computes.
	 */
	protected Dimension		m_BestSize = new Dimension( 610, 400 );
	protected Group			m_GroupListenerPanel;
	protected ListenerPanel	m_ListenerPanel;
	protected Label			m_Label;
	protected List			m_List;
	protected Color			m_BackColor;
	protected boolean		m_bCancel;
	String					m_strListName;
	InputStream				m_InputStream;
	/**
	 * This is the same map as m_Listen.m_Properties (assigned in Initialize), so every put or
	 * remove here changes the listener's request store directly.
	 */
	Properties				m_Properties;

    /**
     * Constructor
     *
     * @param Parent - the parent frame
     */
	EditRequestDialog( Frame Parent )
	{
		super ( Parent, true );
		// The parent must be a ListenFrame; any other Frame fails this cast with a
		// ClassCastException.
		m_Listen = ( ( ListenFrame ) Parent ).m_Listen;

		//
		//	change font name/size
		//
		setFont ( new Font ("Dialog", Font.PLAIN, 11 ) );

		//	initialize backcolor
		if ( System.getProperty ( "os.name" ).startsWith ( "Win" ) )
		{
		    // Windows hosts get the control highlight colour as background, other systems the
		    // window colour.
		    m_BackColor = SystemColor.controlHighlight;
		}
		else
		{
			 m_BackColor = SystemColor.window;
		}
		
		setBackground( m_BackColor );

		m_Lng = m_Listen.m_Lng;
		m_IniChecker = m_Listen.m_IniChecker;
		// The title joins a localized string with the name of the current task list.
		setTitle ( Lng.LoadString ( 968 ) + " [" + m_Listen.m_szTaskList + "]" );
		setResizable ( false );

		//
		//	Create Content
	    //
		GridBagLayout gridbag = new GridBagLayout();
	    GridBagConstraints constraints = new GridBagConstraints();

		
		m_CloseButton = new Button( Lng.LoadString( 13 ) );
		m_NewButton = new Button( Lng.LoadString( 29 ) );
		m_EditButton = new Button( Lng.LoadString( 922 ) );
		m_DeleteButton = new Button( Lng.LoadString( 923 ) );

		m_CloseButton.setActionCommand("Button_CLOSE");
		m_NewButton.setActionCommand("Button_NEW");
		m_EditButton.setActionCommand("Button_EDIT");
		m_DeleteButton.setActionCommand("Button_DELETE");

		m_CloseButton.addKeyListener ( this );
		m_NewButton.addKeyListener ( this );
		m_EditButton.addKeyListener ( this );
		m_DeleteButton.addKeyListener ( this );

		m_Label = new Label( "        " + Lng.LoadString( 920 ) );
		m_Label.addKeyListener ( this );
		m_List = new List( 20 );
		m_List.addKeyListener ( this );
		// A monospaced font keeps the three-character " + " / " - " prefixes lined up across rows.
		m_List.setFont ( new Font("Courier", Font.PLAIN, 11 ) );


	    //
	    //    Layout components.
	    //
	    constraints.fill = GridBagConstraints.BOTH;
	    // The label fills a whole row at the top and takes no extra vertical space.
	    constraints.anchor = GridBagConstraints.NORTH;
	    constraints.insets = new Insets(10,10,0,10);
	    constraints.weightx = 1.0f;
	    constraints.weighty = 0.0f;
	    constraints.gridwidth = GridBagConstraints.REMAINDER;
	    constraints.gridheight = 2;
	    gridbag.setConstraints(m_Label,constraints);

		this.add( m_Label );

	   // The list takes all extra height (weighty 1), and its RELATIVE height leaves the final row
	   // for the buttons.
	   constraints.fill = GridBagConstraints.BOTH;
	   constraints.anchor = GridBagConstraints.NORTH;
	   constraints.insets = new Insets(0,10,0,10);
	   constraints.weightx = 1.0f;
	   constraints.weighty = 1.0f;
	   constraints.gridwidth = GridBagConstraints.REMAINDER;
	   constraints.gridheight = GridBagConstraints.RELATIVE;
	   gridbag.setConstraints(m_List,constraints);

	    this.add ( m_List );
	    m_List.addMouseListener ( this );
	    m_List.addActionListener ( this );

	    //
	    // Layout buttons.
	    //
	    constraints.fill = GridBagConstraints.NONE;
	    // The buttons share the final row. Their widths 1, 2, RELATIVE and REMAINDER place New,
	    // Edit and Delete left to right, and Close ends the row.
	    constraints.anchor = GridBagConstraints.SOUTH;
	    constraints.insets = new Insets(10,10,10,10);
		constraints.weightx = 1.0f;
		constraints.weighty = 0.0f;
		constraints.gridwidth = 1;
	    constraints.gridheight = GridBagConstraints.REMAINDER;
	    gridbag.setConstraints(m_NewButton,constraints);
	    this.add(m_NewButton);

		constraints.weightx = 1.0f;
		constraints.gridwidth = 2;
		constraints.gridheight = GridBagConstraints.REMAINDER;
	    gridbag.setConstraints(m_EditButton,constraints);
	    this.add(m_EditButton);

		constraints.weightx = 1.0f;
		constraints.gridwidth = GridBagConstraints.RELATIVE;
		constraints.gridheight = GridBagConstraints.REMAINDER;
	    gridbag.setConstraints(m_DeleteButton,constraints);
	    this.add(m_DeleteButton);

		constraints.weightx = 1.0f;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.gridheight = GridBagConstraints.REMAINDER;
	    gridbag.setConstraints(m_CloseButton,constraints);
	    this.add(m_CloseButton);

		 m_CloseButton.addActionListener ( this );
		 m_NewButton.addActionListener ( this );
		 m_EditButton.addActionListener ( this );
		 m_DeleteButton.addActionListener ( this );

		this.setLayout(gridbag);
		addWindowListener ( this );
	    addKeyListener ( this );
		pack();

		// Edit and Delete start disabled. FillList enables them once the list has at least one
		// entry.
		m_CloseButton.setEnabled ( true );
		m_NewButton.setEnabled ( true );
		m_EditButton.setEnabled ( false );
		m_DeleteButton.setEnabled ( false );

		// The list must be filled before setVisible(true), because showing a modal dialog blocks
		// until it is closed.
		Initialize();
		this.setVisible(true);
	}

    /**
     * Is called on startup.
     * It fills the request list with content.
     */
	void Initialize()
	{
		// The map is shared with m_Listen rather than copied, which is why saving through m_Listen
		// picks up the changes made here.
		m_Properties = m_Listen.m_Properties;

		FillList();
		
		// start the CH manager if not already started
		if ( m_Listen.m_Server != null && m_Listen.m_Server.m_CHManager == null )
		{
			m_Listen.m_Server.StartCHManager();
		}
	}

    /**
     * Fills the request list.
     */
	void FillList()
	{
		// The selected text is kept before clearing so FillList can reselect the same row after
		// the rebuild.
		String  szSelected = m_List.getSelectedItem(),
				szEntry;

		// The list and the task vector are both cleared, so m_Tasks always mirrors the properties
		// after this loop.
		m_List.removeAll();
		m_Listen.m_Tasks.removeAllElements();

		// fill the list with the stored requests
		Enumeration enumeration = m_Properties.propertyNames();
		int nCountEntries = 0;
		while ( enumeration.hasMoreElements() )
		{
			szEntry  = ( String ) enumeration.nextElement();

			String szValue = m_Properties.getProperty( szEntry, "No entry;N;No entry" );

			// The stored key is turned back into the display name, with its blanks restored.
			szEntry = InsertWhiteSpaces( szEntry );

			String szInsert = "";

			int nIndex = szValue.indexOf( ";" );

			// The character after the first ';' is the activation flag. For "Job;Y;N;30;SELECT 1"
			// the row becomes " + Job", and any other letter gives " - ". A value without ';' adds
			// the name with no prefix.
			if ( nIndex != -1 )
			{
				if ( szValue.charAt( nIndex + 1 ) == 'Y'  )
				{
					szInsert = " + ";
				}
				else
				{
					szInsert = " - ";
				}
			}

			szInsert += szEntry;

			// insert alphabetically
			InsertAlphabetically( szInsert, szEntry );
			// Each Task keeps the display name and the raw stored value. SpacePressed later finds
			// it by that display name.
			Task task = new Task ( szEntry, szValue );
			m_Listen.m_Tasks.addElement ( task );
		}

		String[] Items = m_List.getItems();

		if ( Items.length > 0 )
		{
			int i;

			// If szSelected is null or its text no longer exists, the loop runs to the end and the
			// first row is selected instead.
			for ( i = 0; i < Items.length; i++ )
			{
				if ( Items[i].equals( szSelected ) )
				{
					m_List.select( i );
					break;
				}
			}
			if ( i == Items.length )
			{
				m_List.select( 0 );
			}
			m_EditButton.setEnabled ( true );
			m_DeleteButton.setEnabled ( true );
		}
		else
		{
			m_EditButton.setEnabled ( false );
			m_DeleteButton.setEnabled ( false );
		}
	}

    /**
     * Method called to add a request.
     */
	void New()
	{
		// It uses the same constructor as Edit, with no name, SQL or class, an interval of 0,
		// continue set to true and activated set to false. The result is read from the dialog's
		// fields right after it returns.
		EditSingleRequestDialog ESRD = new EditSingleRequestDialog(( ListenFrame ) m_Listen.m_objFrame, null, null, null, 0, true, false );
		if ( !ESRD.m_bCancel )
		{
			// An empty or missing name stores nothing and only prints a message, but the list is
			// still rebuilt.
			if ( ESRD.m_szRequest != null && ESRD.m_szRequest.length() != 0 )
			{
				String szRequestToSave = RemoveWhiteSpaces( ESRD.m_szRequest );
				
				String szActivated = "N";
				if ( ESRD.m_bActivated )
					szActivated = "Y";

				String szCAP = "N";
				if ( ESRD.m_bContinueAfterProcessing )
					szCAP = "Y";

				String szPollingInterval = Integer.toString( ESRD.m_nPollingInterval );

				// A request with this name that is running on the server is not overwritten. The
				// method returns before storing, so the list is not refilled.
				if ( RequestRunning( ESRD.m_szRequest ) )
				{
					m_Lng.MessageBox( 900, 952, ESRD.m_szRequest, 65, true, ( ListenFrame ) m_Listen.m_objFrame );
					return;
				}
				
				// This builds the value, for example "Job;Y;N;30;SELECT 1". An existing key with
				// the same name is silently replaced.
				m_Properties.put( szRequestToSave, ESRD.m_szClass + ";" + szActivated + ";" + szCAP + ";" + szPollingInterval + ";" + ESRD.m_szSql );

				// register job with handler server
				if ( m_Listen.m_Server != null && ESRD.m_bActivated )
				{
					m_Listen.m_Server.RegisterRequest( ESRD.m_szRequest );
				}
			}
			else
			{
				System.out.println("Request not completely defined.");
			}
			FillList();	
		}
		m_List.requestFocus();
	}

    /**
     * Method called to edit a request.
     */
	void Edit()
	{
		String szRequest = m_List.getSelectedItem();

		if ( szRequest == null )
			return;

		// This strips the three-character activation prefix, so " + Daily job" becomes "Daily
		// job".
		szRequest = szRequest.substring( 3 );

		if ( RequestRunning( szRequest ) )
		{
			m_Lng.MessageBox( 900, 953, szRequest, 65, true, ( ListenFrame ) m_Listen.m_objFrame );
			return;
		}

		String szRequestToSave = RemoveWhiteSpaces( szRequest );

		// The default value applies when the key is missing. It yields the class "No entry",
		// inactive, and the SQL "No entry".
		String szValue = m_Properties.getProperty( szRequestToSave, "No entry;N;No entry" );
		String	szClass = null,
				szSql = null;
		int nPollingInterval = 0;
		boolean bContinueAfterProcessing = false;
		boolean bActivated = false;

		int nIndex = szValue.indexOf( ";" );

		// The value is parsed in order. For "Job;Y;N;30;SELECT 1", the class is "Job" and the flag
		// 'Y' sets active. Skipping to the second ';' leaves "N;30;SELECT 1", and since the ';'
		// sits at index 1 the 'N' is the continue flag. That leaves "30;SELECT 1", giving interval
		// 30 and SQL "SELECT 1".
		if ( nIndex != -1 )
		{
			szClass = szValue.substring( 0, nIndex );
			
			if ( szValue.charAt( nIndex + 1 ) == 'Y'  )
			{
				bActivated = true;
			}
			
			nIndex += 2;
			szSql = szValue.substring( nIndex + 1 );
			
			nIndex = szSql.indexOf( ";" );
			
			// A continue flag is only recognized when it is exactly one character long. Otherwise
			// the remainder stays as the SQL, and the interval and continue keep their defaults.
			if ( nIndex != -1 && nIndex == 1 )
			{
				if ( szSql.charAt( 0 ) == 'Y'  )
				{
					bContinueAfterProcessing = true;
				}
				
				szSql = szSql.substring( nIndex + 1 );
				nIndex = szSql.indexOf( ";" );
				
				if ( nIndex != -1 )
				{
					String szPollingInterval = szSql.substring( 0, nIndex );
					try
					{
						nPollingInterval = Integer.parseInt( szPollingInterval );
					}
					catch( NumberFormatException NFE )
					{
						// A non-numeric interval falls back to 0 instead of aborting the edit.
						nPollingInterval = 0;
					}
					szSql = szSql.substring( nIndex + 1 );
				}
			}
		}

		EditSingleRequestDialog ESRD = new EditSingleRequestDialog(( ListenFrame ) m_Listen.m_objFrame, szRequest, szSql, szClass, nPollingInterval, bContinueAfterProcessing, bActivated );

		if ( !ESRD.m_bCancel )
		{
			if ( ESRD.m_szRequest != null && ESRD.m_szRequest.length() != 0 )
			{
				szRequestToSave = RemoveWhiteSpaces( ESRD.m_szRequest );
				
				String szActivated = "N";
				
				if ( ESRD.m_bActivated )
					szActivated = "Y";
				
				String szCAP = "N";
				
				if ( ESRD.m_bContinueAfterProcessing )
					szCAP = "Y";
				
				String szPollingInterval = Integer.toString( ESRD.m_nPollingInterval );
				
				// Registrations change only when a server exists, but the properties below are
				// updated either way.
				if ( m_Listen.m_Server != null )
				{
					// For a rename, the new name must not be running. The old name is deregistered
					// if it was active, and the new name is registered if it is now active.
					if ( !ESRD.m_szRequest.equals( szRequest ) )
					{
						if ( RequestRunning( ESRD.m_szRequest ) )
						{
							m_Lng.MessageBox( 900, 953, ESRD.m_szRequest, 65, true, ( ListenFrame ) m_Listen.m_objFrame );
							return;
						}
						
						if ( bActivated )
						{
							m_Listen.m_Server.DeRegisterRequest( szRequest );
						}
						if ( ESRD.m_bActivated )
						{
							m_Listen.m_Server.RegisterRequest( ESRD.m_szRequest );
						}
					}
					else
					{
						// This checks again, because the request may have started while the edit
						// dialog was open. The server is only told when the activation flag
						// actually changed.
						if ( RequestRunning( szRequest ) )
						{
							m_Lng.MessageBox( 900, 953, szRequest, 65, true, ( ListenFrame ) m_Listen.m_objFrame );
							return;
						}
						
						if ( bActivated && !ESRD.m_bActivated )
						{
							m_Listen.m_Server.DeRegisterRequest( szRequest );
						}
						else if ( !bActivated && ESRD.m_bActivated )
						{
							m_Listen.m_Server.RegisterRequest( szRequest );
						}
					}
				}
				
				// The request is stored under its possibly new key first. The old key is removed
				// only after a rename, so an unchanged name keeps its single entry.
				m_Properties.put( szRequestToSave, ESRD.m_szClass + ";" + szActivated + ";" + szCAP + ";" + szPollingInterval + ";" + ESRD.m_szSql );	

				if ( !ESRD.m_szRequest.equals( szRequest ) )
				{
					m_Properties.remove( RemoveWhiteSpaces( szRequest ) );
				}
			}
			else
			{
				System.out.println( "Request not completely defined.");
			}
			
			FillList();
		}
		this.repaint();
		m_List.requestFocus();
	}
	
    /**
     * Method called to delete a request.
     */
	void Delete()
	{
		// A selected row is required. Key handlers and the popup check this, and the Delete button
		// is enabled only when the list has entries.
		String szRequest = m_List.getSelectedItem();
		szRequest = szRequest.substring( 3 );
		
		if ( RequestRunning( szRequest ) )
		{
			m_Lng.MessageBox( 900, 954, szRequest, 65, true, ( ListenFrame ) m_Listen.m_objFrame );
			return;
		}

		// Nothing is deleted unless the confirmation box returns 1.
		if ( m_Lng.MessageBox( 900, 930, szRequest, 34, true, ( ListenFrame ) m_Listen.m_objFrame ) == 1 )
		{
			String szRequestToDelete = RemoveWhiteSpaces( szRequest );

			String szValue = m_Properties.getProperty( szRequestToDelete, "No entry;N;No entry" );
			int nIndex = szValue.indexOf( ";" );

			if ( nIndex != -1 )
			{
				// Only an active request with a server present is deregistered, after one more
				// running check.
				if ( m_Listen.m_Server != null && szValue.charAt( nIndex + 1 ) == 'Y'  )
				{
					if ( RequestRunning( szRequest ) )
					{
						m_Lng.MessageBox( 900, 954, szRequest, 65, true, ( ListenFrame ) m_Listen.m_objFrame );
						return;
					}
		
					m_Listen.m_Server.DeRegisterRequest( szRequest );
				}
			}

			// The key is removed whether or not the request was active.
			m_Properties.remove( szRequestToDelete );
			FillList();
			m_List.requestFocus();
		}
	}

	/**
	* Method to check if a request is running at the moment
	*/
	synchronized boolean RequestRunning( String szRequest )
	{
		// With no server, or no running tasks, no request counts as running.
		if ( m_Listen.m_Server == null || m_Listen.m_Server.m_vRunningTasks.isEmpty() )
			return false;

		Enumeration enumeration = m_Listen.m_Server.m_vRunningTasks.elements();
		Service task;
			
		while ( enumeration.hasMoreElements() )
		{
			task = ( Service ) enumeration.nextElement();
			// The match is an exact, case-sensitive comparison with the display name, blanks
			// included.
			if ( szRequest.equals ( task.m_szRequest ) )
				return true;
		}
		
		return false;
	}

    /**
     * Method called to display the request
     * popup menu.
     *
     * @param pt - the cursor/mouse position
     *
     * @return false - always
     */
     boolean ProcessDisplayPopupMenu( Point pt )
     {
          MenuItem      mi;
		  PopupMenu		Popup;

		  Font MenuFont = new Font( "SansSerif", Font.PLAIN, 11 );

		  // A new popup is built on every call. New is always enabled, while Edit and Delete are
		  // disabled when no row is selected.
		  Popup = new PopupMenu();

		  String szSelected = m_List.getSelectedItem();

		  //
		  //	NEW
		  //
		  mi = new MenuItem( Lng.LoadString( 29 ) );
		  mi.setActionCommand( "Popup_NEW" );
		  mi.addActionListener ( this );
		  mi.setFont ( MenuFont );
		  Popup.add( mi );

		  //
		  //	Separator
		  //
		  Popup.addSeparator();

		  //
		  //	EDIT
		  //
		  mi = new MenuItem( Lng.LoadString( 922 ) );
		  mi.setActionCommand( "Popup_EDIT" );
		  mi.addActionListener ( this );
		  mi.setFont ( MenuFont );
		  if ( szSelected == null )
			{
				mi.setEnabled ( false );
			}
			
			Popup.add( mi );

		  //
		  //	Separator
		  //
		  Popup.addSeparator();

		  //
		  //	DELETE
		  //
		  mi = new MenuItem( Lng.LoadString( 923 ) );
		  mi.setActionCommand( "Popup_DELETE" );
		  mi.addActionListener ( this );
		  mi.setFont ( MenuFont );
		  if ( szSelected == null )
			{
				mi.setEnabled ( false );
			}

		  Popup.add( mi );

		  //
		  //	Display popup menu
		  //
		  add( Popup );
		  Popup.show( this, pt.x, pt.y );
          Popup = null;

          return false;
     }

    /**
     * Maps right mouse button event
     *
     * @param fDoubleClick - true on double click
     * @param x - the mouse position
     * @param y - the mouse position
     *
     * @return true - always
     */
     boolean OnWMRButtonDown( boolean fDoubleClick, int x, int y )
     {
          // A right double-click shows no popup.
          if ( fDoubleClick )
          {
               return true;
          }
          
          Point ptLocation = m_List.getLocation();
		  // Mouse coordinates arrive relative to the list, and adding its location converts them
		  // to dialog coordinates. A click at (5,7) in a list at (10,40) opens the menu at
		  // (15,47).
		  Point pt = new Point(x + ptLocation.x, y + ptLocation.y);

          ProcessDisplayPopupMenu( pt );

          return true;
     }

    /**
     * Maps left mouse button event
     *
     * @return true - always
     */
     boolean OnWMLButtonDown()
     {
		  //
		  //	Edit selected request
		  //
		  Edit();

          return true;
     }

	// insert item alphabetically
	void InsertAlphabetically( String szInsert, String szEntry )
	{
		// This is a linear scan that compares names without their three-character prefix using
		// case-sensitive compareTo. The new row goes before the first larger name, or at the end.
		// With " - Beta" listed, "Alpha" goes to index 0, and an equal name goes after the
		// existing one.
		int i, nItemsInList = m_List.getItemCount(),
			nCompare;
		
		if ( nItemsInList != 0 )
		{
			for ( i = 0; i < nItemsInList; i++ )
			{
				String szCurrentEntry = m_List.getItem ( i );
				szCurrentEntry = szCurrentEntry.substring ( 3 );
				nCompare = szCurrentEntry.compareTo ( szEntry );
				// the values are ordered and the place to insert is found ?
				if ( nCompare > 0 )
				{
					m_List.add ( szInsert, i );
					break;
				}
			}
			
			if ( i == nItemsInList )
			{
				m_List.add ( szInsert, i );
			}
		}
		else
		{
			// add the item at the first place if list is empty
			m_List.add ( szInsert );
		}
	}


     //////////////// Interface implementations //////////////////

    // Listener interfaces

    public void mouseReleased(MouseEvent e)
    {
    }

    public void mouseClicked(MouseEvent e)
    {
    }

    public void mouseEntered(MouseEvent e)
    {
    }

    public void mouseExited(MouseEvent e)
    {
    }

    public void mousePressed(MouseEvent e)
    {
        boolean fDoubleClick = false;
        int     xPos = e.getX();
        int     yPos = e.getY();
        int     nClickCount = e.getClickCount();

        if ( nClickCount > 1 )
        {
            fDoubleClick = true;
        }

        // The right button opens the popup. A left double-click edits the selected row, and single
        // left clicks are ignored.
        if ( ( e.getModifiers() & MouseEvent.BUTTON3_MASK ) == MouseEvent.BUTTON3_MASK )
        {
            //
            //    Button3 down (right)
            //
            OnWMRButtonDown( fDoubleClick, xPos, yPos );
        }
        else
        {
            if ( fDoubleClick )
            {
                // Unlike the Edit button, editing by double-click does not call SaveList here.
                OnWMLButtonDown();
            }
        }
    }

    public void actionPerformed(ActionEvent e)
    {
		String szActionCommand = e.getActionCommand();

		// The list also sends its action events here, but the list passes the row text as the
		// command, so only the popup and button command strings trigger anything. Popup commands
		// do not call SaveList, while the button commands do.
		if ( szActionCommand.equals( "Popup_NEW" ) )
		{
			New();
		}
		else if ( szActionCommand.equals( "Popup_EDIT" ) )
		{
			Edit();
		}
		else if ( szActionCommand.equals( "Popup_DELETE" ) )
		{
			Delete();
		}
		else if ( szActionCommand.equals( "Button_CLOSE" ) )
		{
			ClosePressed();
		}
		else if ( szActionCommand.equals( "Button_NEW" ) )
		{
			New();
			m_Listen.SaveList();
		}
		else if ( szActionCommand.equals( "Button_EDIT" ) )
		{
			Edit();
			m_Listen.SaveList();
		}
		else if ( szActionCommand.equals( "Button_DELETE" ) )
		{
			Delete();
			m_Listen.SaveList();
		}
    }

    public void windowActivated(WindowEvent e)
    {
    }

    public void windowDeactivated(WindowEvent e)
    {
    }

    public void windowClosed(WindowEvent e)
    {
    }

    public void windowDeiconified(WindowEvent e)
    {
    }

    public void windowIconified(WindowEvent e)
    {
    }

    public void windowOpened(WindowEvent e)
    {
    }

    public void windowClosing(WindowEvent e)
    {
            ClosePressed();
    }

    public void keyTyped(KeyEvent e)
    {
    }

    public void keyReleased(KeyEvent e)
    {
    }

    public void keyPressed(KeyEvent e)
    {
        // Enter edits, Delete removes, Insert adds, Escape closes and Space toggles activation.
        // Enter, Delete and Space require a selected row.
        if ( e.getKeyCode() == KeyEvent.VK_ENTER )
		{
		    if ( m_List.getSelectedItem() != null )
            {
                 //
                 //    Edit selected request
                 //
                 Edit();
			     m_Listen.SaveList();
            }
        }
        else if ( e.getKeyCode() == KeyEvent.VK_DELETE )
        {
		    if ( m_List.getSelectedItem() != null )
            {
                 //
                 //    Delete selected request
                 //
                 Delete();
				 m_Listen.SaveList();
            }
		}
		else if ( e.getKeyCode() == KeyEvent.VK_INSERT )
        {
			 //
			 //    Create new request
			 //
			 New();
			 m_Listen.SaveList();
		}
		else if ( e.getKeyCode() == KeyEvent.VK_ESCAPE )
		{
			ClosePressed();
		}
		else if ( e.getKeyCode() == KeyEvent.VK_SPACE )
		{
		    if ( m_List.getSelectedItem() != null )
            {
			    SpacePressed();
            }
		}
    }

	// replaces every blank by "$WS$" so the request name can be stored as property key
	static String RemoveWhiteSpaces( String szSelectedCommand )
	{
		int nIndex;
		String szSelectedCommandToSave = szSelectedCommand;
		
		nIndex = szSelectedCommandToSave.indexOf ( " " );

		while ( nIndex != -1 )
		{
			// Every blank becomes "$WS$", so "Daily job" becomes "Daily$WS$job". Searching again
			// from the start terminates because the inserted text contains no blank.
			szSelectedCommandToSave = szSelectedCommandToSave.substring ( 0, nIndex ) + "$WS$" + szSelectedCommandToSave.substring ( nIndex + 1 );

			nIndex = szSelectedCommandToSave.indexOf ( " " );
		}
		
		return szSelectedCommandToSave;
	}

	// turns every "$WS$" of a stored property key back into a blank
	static String InsertWhiteSpaces( String szSelectedCommandToSave )
	{
		int nIndex;
		String szSelectedCommand = szSelectedCommandToSave;
		
		nIndex = szSelectedCommand.indexOf ( "$WS$" );

		while ( nIndex != -1 )
		{
			// Every "$WS$" becomes a blank, so a name that literally contains "$WS$" also comes
			// back with a blank.
			szSelectedCommand = szSelectedCommand.substring ( 0, nIndex ) + " " + szSelectedCommand.substring ( nIndex + 4 );

			nIndex = szSelectedCommand.indexOf ( "$WS$" );
		}
		
		return szSelectedCommand;
	}
	
	//  set dialog visible with the correct settings
    public void setVisible( boolean fVisible )
    {
        // The size is reset before each show, overriding the size chosen by pack in the
        // constructor.
        setSize( m_BestSize );
        super.setVisible( fVisible );
    }

    public Dimension getMinimumSize()
    {
        return m_BestSize;
    }

    public Dimension getMaximumSize()
    {
        return m_BestSize;
    }

	void ClosePressed()
	{
		// The CH manager is ended only when a server exists and m_bStopWhileListen is set. The
		// list is saved before the dialog is disposed.
		if ( m_Listen.m_Server != null && m_Listen.m_bStopWhileListen )
		{
			m_Listen.m_Server.EndCHManager();
		}
		m_Listen.SaveList();
		
		setVisible( false );
		m_bCancel = false;
		dispose();
	}

	void SpacePressed()
	{
		String szEntry = m_List.getSelectedItem();

		szEntry = szEntry.substring ( 3 );

		String szCurrentEntry = RemoveWhiteSpaces( szEntry );

		// get the stored value of the request
		String szValue = m_Properties.getProperty( szCurrentEntry, "No entry;N;No entry" );

		int nIndex = 0;

		// The Task's active flag, not the stored text, decides whether this press activates or
		// deactivates.
		Task task = Task.GetByName( m_Listen.m_Tasks, szEntry );

		if ( task != null )
		{
			// activate/deactivate job
			if ( task.m_bActive )
			{
				// deactivate
				nIndex = szValue.indexOf ( ";" );

				if ( nIndex != -1 )
				{
					// The flag between the first and second ';' is swapped, so "Job;Y;N;30;SELECT
					// 1" becomes "Job;N;N;30;SELECT 1". The substring(nIndex + 3) skips ";", the
					// flag and ";".
					szValue = szValue.substring( 0, nIndex ) + ";N;" + szValue.substring ( nIndex + 3 );
						if ( m_Listen.m_Server != null )
						{
							m_Listen.m_Server.DeRegisterRequest ( szEntry );
						}
				}
			}
			else
			{
				// activate
				nIndex = szValue.indexOf ( ";" );

				if ( nIndex != -1 )
				{
					szValue = szValue.substring( 0, nIndex ) + ";Y;" + szValue.substring ( nIndex + 3 );
					if ( m_Listen.m_Server != null )
					{
						m_Listen.m_Server.RegisterRequest ( szEntry );
					}
				}
			}
		}

		// nIndex starts at 0, so if no Task matches, the unchanged value is still stored and the
		// list refilled. Only a value without ';' skips saving.
		if ( nIndex != -1 )
		{
			m_Properties.put( szCurrentEntry, szValue );
			m_Listen.SaveList();
			// The row is reselected by index because the flipped prefix stops FillList from
			// matching the old text, which would otherwise select the first row.
			int nSelected = m_List.getSelectedIndex();
			FillList();
			m_List.select ( nSelected );
		}
	}

}
