/*
 * Works the AWT main window and dialogs of a listener in this JVM as a user would. Menu commands
 * go straight to ListenFrame.actionPerformed, and dialog fields are set directly before the OK,
 * Cancel or Close handler is called. A modal dialog blocks the thread that shows it. Async
 * therefore opens each dialog on a thread of its own, the test thread finds the window with Find
 * and works it, and Joined checks that the opening thread returned once the dialog closed. Message
 * boxes are plain Dialog objects, read by Text and answered by Answer with a button click. Results
 * are checked in the listener's fields, in the test host's registrations and in the written .ini
 * and .lst files.
 */
package AltaVan;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Label;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static AltaVan.Fixture.*;
import static org.junit.jupiter.api.Assertions.*;

/** the main window and its dialogs, used as a user does; a modal dialog is opened from a thread of its own */
class WindowsTest
{
	Listen m_Listen;

	@AfterEach
	void StopListener()
	{
		Stop(m_Listen);
	}

	ListenFrame Frame()
	{
		return (ListenFrame) m_Listen.m_objFrame;
	}

	static Thread Async(Runnable Action)
	{
		Thread thread = new Thread(Action);
		// Not joined here; Joined waits for it after the dialog is closed.
		thread.start();
		return thread;
	}

	// the visible window of that class (a message box: Dialog itself)
	static <T extends Window> T Find(Class<T> Type)
	{
		// A lambda can capture only effectively final locals, so the found window travels out
		// through this one-element array.
		Window[] Found = new Window[1];
		WaitFor(Type.getName() + " shown", () -> {
			// The exact class match keeps Find(Dialog.class) from returning a dialog subclass such
			// as EditRequestDialog. isShowing skips windows that are hidden or disposed, and when
			// several match, the last one returned by getWindows wins.
			for (Window window : Window.getWindows())
				if (window.getClass() == Type && window.isShowing())
					Found[0] = window;
			return Found[0] != null;
		});
		return Type.cast(Found[0]);
	}

	// a dialog's thread ends in bounded time once its dialog is closed
	static void Joined(Thread thread) throws InterruptedException
	{
		// The 15 second bound turns a dialog that stays open into a failed assertion instead of a
		// hanging test.
		thread.join(15000);
		assertFalse(thread.isAlive(), "dialog closed");
	}

	static String Text(Container Box)
	{
		StringBuilder Text = new StringBuilder();
		// Collects the Label texts in component order, one per line, and descends into nested
		// containers. A box with the single label "Delete request 'OLD'?" gives that text plus
		// "\n", as the delete step expects.
		for (Component component : Box.getComponents())
			if (component instanceof Label)
				Text.append(((Label) component).getText()).append('\n');
			else if (component instanceof Container)
				Text.append(Text((Container) component));
		return Text.toString();
	}

	// answers the message box with the button of that label; returns the box's text
	static String Answer(String szButton)
	{
		Dialog Box = Find(Dialog.class);
		// The text is read while the box is still showing, before the click closes it.
		String szText = Text(Box);
		Click(Box, szButton);
		// Waiting until the box is hidden keeps the next Find from picking up this same box again.
		WaitFor("box closed", () -> !Box.isShowing());
		return szText;
	}

	static void Click(Container Box, String szButton)
	{
		for (Component component : Box.getComponents())
			if (component instanceof Button && ((Button) component).getLabel().equals(szButton))
				component.dispatchEvent(new ActionEvent(component, ActionEvent.ACTION_PERFORMED, szButton));
			else if (component instanceof Container)
				Click((Container) component, szButton);
	}

	@Test
	void MainWindowMenusStartStopAndAbout() throws Exception
	{
		m_Listen = Start("", "MAIN=AltaVan.Tasks$Work;Y;N;0;\n");
		// The test expects "Start" to tick the listening check box and to disable both settings
		// items while listening; "Stop" enables them again.
		Frame().actionPerformed(new ActionEvent(Frame(), 0, "Start"));
		assertTrue(Frame().m_CheckBoxMenuItem.getState());
		assertFalse(Frame().m_CommonItem.isEnabled() || Frame().m_ExtendedItem.isEnabled());
		WaitFor("registered", () -> Registered("MAIN"));
		Frame().actionPerformed(new ActionEvent(Frame(), 0, "Stop"));
		assertTrue(Frame().m_CommonItem.isEnabled() && Frame().m_ExtendedItem.isEnabled());

		// a start that fails leaves the settings usable and no polling behind (its failure races the start: try it more than once, via TCP/IP and polling)
		m_Listen.m_lRegisterPollingInterval = 120;
		// The nonexistent SLOT file makes the start fail, and an interval of 120 would otherwise
		// leave a polling thread running.
		m_Listen.m_CHManagerProperties.put("SLOT", "nosuch.cfg");
		for (int i = 0; i < 5; i++)
		{
			// The start is tried five times: i = 0, 2 and 4 listen via TCP/IP, and 1 and 3 by
			// polling. After each failure, no server and no polling thread may remain.
			m_Listen.m_bListenViaTCPIP = i % 2 == 0;
			Frame().actionPerformed(new ActionEvent(Frame(), 0, "Start"));
			WaitFor("start failed", () -> m_Listen.m_Server == null && m_Listen.m_PollingThread == null
				&& Frame().m_CommonItem.isEnabled() && Frame().m_ExtendedItem.isEnabled() && !Frame().m_CheckBoxMenuItem.getState());
		}

		Thread About = Async(() -> Frame().actionPerformed(new ActionEvent(Frame(), 0, "About")));
		// About opens a modal message box whose text must name the version and the JVM.
		String szAbout = Answer("OK");
		assertTrue(szAbout.contains("Version " + Listen.STR_VERSION) && szAbout.contains("JAVA VM: "), szAbout);
		Joined(About);
	}

	@Test
	void TaskListNewEditSpaceAndDelete() throws Exception
	{
		m_Listen = Start("", "OLD=AltaVan.Tasks$Work;N;N;0;\n");
		m_Listen.StartListening();
		// EditRequest shows the request list modally and returns only after ClosePressed.
		Thread List = Async(() -> m_Listen.EditRequest());
		EditRequestDialog Dialog = Find(EditRequestDialog.class);

		Thread New = Async(() -> Dialog.actionPerformed(new ActionEvent(Dialog, 0, "Button_NEW")));
		EditSingleRequestDialog Single = Find(EditSingleRequestDialog.class);
		Single.m_ListenerPanel.m_TextField1.setText("NEW REQ");
		Single.m_ListenerPanel.m_TextField2.setText("select 1");
		Single.m_ListenerPanel.m_TextField3.setText("AltaVan.Tasks$Work");
		Single.m_ListenerPanel.m_CheckBox.setState(true);
		// Polling 2 with unit index 1 (minutes) is stored as 120 seconds. The key stores the
		// name's space as $WS$, and the field order is class;active;continue;interval;sql.
		Single.m_ListenerPanel.m_PollingPanel.m_TextField.setText("2");
		Single.m_ListenerPanel.m_PollingPanel.m_Choice.select(1);
		Single.m_ListenerPanel.m_PollingPanel.m_CheckBox.setState(true);
		Single.OkPressed();
		Joined(New);
		assertEquals("AltaVan.Tasks$Work;Y;Y;120;select 1", m_Listen.m_Properties.getProperty("NEW$WS$REQ"));
		// Entries show " + " when active and " - " when inactive.
		assertArrayEquals(new String[] { " + NEW REQ", " - OLD" }, Dialog.m_List.getItems());
		assertTrue(Registered("NEW REQ"));
		assertTrue(Files.readString(new File(m_Listen.m_szListName).toPath()).contains("NEW$WS$REQ=AltaVan.Tasks$Work;Y;Y;120;select 1"));

		Dialog.m_List.select(0);
		Thread Edit = Async(() -> Dialog.actionPerformed(new ActionEvent(Dialog, 0, "Button_EDIT")));
		Single = Find(EditSingleRequestDialog.class);
		// The stored 120 seconds come back in the editor as 2 minutes.
		assertEquals("2", Single.m_ListenerPanel.m_PollingPanel.m_TextField.getText());
		assertEquals("minutes", Single.m_ListenerPanel.m_PollingPanel.m_Choice.getSelectedItem());
		assertEquals("select 1", Single.m_ListenerPanel.m_TextField2.getText());
		Single.m_ListenerPanel.m_TextField2.setText("select 2");
		// Unchecking active makes OK deregister the request at the host.
		Single.m_ListenerPanel.m_CheckBox.setState(false);
		Single.OkPressed();
		Joined(Edit);
		assertEquals("AltaVan.Tasks$Work;N;Y;120;select 2", m_Listen.m_Properties.getProperty("NEW$WS$REQ"));
		assertFalse(Registered("NEW REQ"));

		Dialog.m_List.select(1);
		// The space key toggles the selected entry; OLD turns active and is registered.
		Dialog.keyPressed(new KeyEvent(Dialog.m_List, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_SPACE, ' '));
		assertEquals(" + OLD", Dialog.m_List.getItem(1));
		assertTrue(Registered("OLD"));

		Dialog.m_List.select(1);
		Thread Delete = Async(() -> Dialog.actionPerformed(new ActionEvent(Dialog, 0, "Button_DELETE")));
		// "No" keeps the request; "Yes" then removes its setting, its registration and its line in
		// the task-list file.
		assertEquals("Delete request 'OLD'?\n", Answer("No"));
		Joined(Delete);
		assertNotNull(m_Listen.m_Properties.getProperty("OLD"));
		Delete = Async(() -> Dialog.actionPerformed(new ActionEvent(Dialog, 0, "Button_DELETE")));
		Answer("Yes");
		Joined(Delete);
		assertNull(m_Listen.m_Properties.getProperty("OLD"));
		assertFalse(Registered("OLD"));
		assertFalse(Files.readString(new File(m_Listen.m_szListName).toPath()).contains("OLD="));

		// an active request renamed and left inactive: the old name goes, the new one is not registered
		Dialog.keyPressed(new KeyEvent(Dialog.m_List, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_SPACE, ' '));
		assertTrue(Registered("NEW REQ"));
		Edit = Async(() -> Dialog.actionPerformed(new ActionEvent(Dialog, 0, "Button_EDIT")));
		Single = Find(EditSingleRequestDialog.class);
		Single.m_ListenerPanel.m_TextField1.setText("RENAMED");
		// Renaming an active request while leaving it inactive must deregister the old name and
		// register nothing under the new one.
		Single.m_ListenerPanel.m_CheckBox.setState(false);
		Single.OkPressed();
		Joined(Edit);
		assertArrayEquals(new String[] { " - RENAMED" }, Dialog.m_List.getItems());
		assertFalse(Registered("NEW REQ") || Registered("RENAMED"));
		Dialog.m_List.deselect(0);
		// A double click with no entry selected is handled on the test thread, so it would block
		// here if it opened a modal editor.
		Dialog.mousePressed(new MouseEvent(Dialog.m_List, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 2, false, MouseEvent.BUTTON1));
		Dialog.ClosePressed();
		Joined(List);
	}

	@Test
	void RunningRequestRefusesChangeAndExit() throws Exception
	{
		m_Listen = Start("", "BUSY=AltaVan.Tasks$Work;Y;N;0;\n");
		m_Listen.StartListening();
		WaitFor("registered", () -> Registered("BUSY"));
		// A request that sleeps about 3 seconds keeps BUSY running while the refusals below are
		// tested.
		String szRequestNr = m_Host.Request("BUSY", "SLEEP=3000", null);
		WaitFor("running", () -> Tasks.m_vCalls.contains("start SLEEP=3000"));

		Thread List = Async(() -> m_Listen.EditRequest());
		EditRequestDialog Dialog = Find(EditRequestDialog.class);
		Dialog.m_List.select(0);
		Thread Edit = Async(() -> Dialog.actionPerformed(new ActionEvent(Dialog, 0, "Button_EDIT")));
		assertEquals("Request 'BUSY' is running and cannot be changed now.\n", Answer("OK"));
		Joined(Edit);
		Dialog.ClosePressed();
		Joined(List);

		// Escape on the main window asks to end the listener. While a request runs, the listener
		// refuses with a message box and keeps its server.
		Thread Exit = Async(() -> Frame().keyPressed(new KeyEvent(Frame(), KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED)));
		assertEquals("Requests are running. The listener cannot be ended now.\n", Answer("OK"));
		Joined(Exit);
		assertNotNull(m_Listen.m_Server);

		Cleared("BUSY", szRequestNr);
		WaitFor("finished", () -> m_Listen.m_Server.m_vRunningTasks.isEmpty());
		Frame().setSize(520, 410);
		// The test expects TerminateListen to deregister and to write the window size set just
		// before, and the origin, into the .ini file.
		assertTrue(m_Listen.TerminateListen(false));
		assertNull(m_Listen.m_Server);
		assertFalse(Registered("BUSY"));
		String szIni = Files.readString(new File(DIR, "t" + m_nCount + ".ini").toPath());
		assertTrue(szIni.contains("ListenSizeX=520") && szIni.contains("ListenSizeY=410") && szIni.contains("ListenOriginX=0"), szIni);
	}

	@Test
	void CommonSettingsShowAndStoreTheConnectionAndIntervals() throws Exception
	{
		// The empty ListenPcName makes the dialog show the local host address; 7200 seconds show
		// as 2 hours and 90 as 90 seconds.
		m_Listen = Start("ListenPcName=\nStopWhileListen=Y\nListenPort=4712\nListenRegisterPolling=7200\nListenSessionPolling=90\n", "");
		Thread Open = Async(() -> m_Listen.Common());
		final CommonSettingsDialog Dialog = Find(CommonSettingsDialog.class);
		assertEquals(InetAddress.getLocalHost().getHostAddress(), Dialog.TextFieldPcName.getText());
		assertTrue(Dialog.TCPIPpanel.m_CheckboxTCPIP.getState() && Dialog.TCPIPpanel.m_Terminate.getState());
		assertEquals("4712", Dialog.TCPIPpanel.m_TCPIPPort.getText());
		assertEquals("127.0.0.1", Dialog.TCPIPpanel.m_TCPIPAddresses.getSelectedItem());
		assertEquals("2 hours", Dialog.m_RegisterPollingPanel.m_TextField.getText() + " " + Dialog.m_RegisterPollingPanel.m_Choice.getSelectedItem());
		assertEquals("90 seconds", Dialog.m_SessionPollingPanel.m_TextField.getText() + " " + Dialog.m_SessionPollingPanel.m_Choice.getSelectedItem());

		Dialog.TextFieldPcName.setText("A234567890123456789012345678901234567890");
		// The dialog keeps only the first 32 characters of the 40 typed, and the test waits until
		// the field shows that.
		WaitFor("cut to 32", () -> Dialog.TextFieldPcName.getText().length() == 32);
		Dialog.m_RegisterPollingPanel.m_TextField.setText("0");
		// A register polling interval of 0 disables the session polling field.
		WaitFor("session polling disabled", () -> !Dialog.m_SessionPollingPanel.m_TextField.isEnabled());
		Dialog.m_RegisterPollingPanel.m_TextField.setText("2");
		// 2 with unit index 1 (minutes) is stored as 120 seconds, as asserted after OK.
		Dialog.m_RegisterPollingPanel.m_Choice.select(1);
		Dialog.TCPIPpanel.m_CheckboxTCPIP.setState(false);
		Dialog.OkPressed();
		Joined(Open);
		assertEquals("A2345678901234567890123456789012", m_Listen.m_szPcName);
		assertEquals(120, m_Listen.m_lRegisterPollingInterval);
		assertFalse(m_Listen.m_bListenViaTCPIP);
		String szIni = Files.readString(new File(DIR, "t" + m_nCount + ".ini").toPath());
		assertTrue(szIni.contains("ListenRegisterPolling=120") && szIni.contains("ListenViaTCPIP=N") && szIni.contains("ListenPcName=A2345678901234567890123456789012"), szIni);

		Open = Async(() -> m_Listen.Common());
		CommonSettingsDialog Again = Find(CommonSettingsDialog.class);
		Again.TextFieldPcName.setText("OTHER");
		// Cancel leaves the PC name as stored before.
		Again.CancelPressed();
		Joined(Open);
		assertEquals("A2345678901234567890123456789012", m_Listen.m_szPcName);
	}

	@Test
	void ExtendedSettingsCreateTheTaskListAndSwitchTheLog() throws Exception
	{
		m_Listen = Start("", "");
		File List = new File("target/testlog/created.lst");
		File Log = new File("target/testlog/extended.log");
		List.delete();
		Thread Open = Async(() -> m_Listen.Extended());
		ExtendedSettingsDialog Dialog = Find(ExtendedSettingsDialog.class);
		// The test expects the config name to end up in m_CHManagerProperties under SLOT.
		Dialog.TextFieldConfigName.setText("tcaccess.ini");
		Dialog.TextFieldTaskName.setText(List.getPath());
		Dialog.TextFieldLogName.setText(Log.getPath());
		Dialog.CheckBoxLog.setState(true);
		Joined(Async(Dialog::OkPressed));	// a box about a missing task list would block OK
		Joined(Open);
		// OK with a list file that does not exist yet creates it, and the listener then holds no
		// requests.
		assertTrue(List.exists());
		assertEquals(List.getPath(), m_Listen.m_szListName);
		assertTrue(m_Listen.m_Properties.isEmpty());
		assertTrue(m_Listen.m_bLog);
		assertEquals("tcaccess.ini", m_Listen.m_CHManagerProperties.get("SLOT"));
		String szIni = Files.readString(new File(DIR, "t" + m_nCount + ".ini").toPath());
		assertTrue(szIni.contains("ListenConfigName=tcaccess.ini") && szIni.contains("ListenLog=Y") && szIni.contains("created.lst"), szIni);

		Open = Async(() -> m_Listen.Extended());
		Dialog = Find(ExtendedSettingsDialog.class);
		Dialog.CheckBoxLog.setState(false);
		Dialog.OkPressed();
		Joined(Open);
		assertFalse(m_Listen.m_bLog);
		// Switching the log on wrote a start line to the new log file, and switching it off keeps
		// that file.
		assertTrue(Files.readString(Log.toPath()).contains("=START="));
	}
}
