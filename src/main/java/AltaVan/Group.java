/*
 * Draws a titled, etched frame around an inner panel and lays that inner panel out as a grid of
 * rows by columns. The constructor fixes the label font and the inner panel's bounds, and
 * SetDistance shifts those bounds by margins. The Insert methods fill the grid in call order.
 * getPreferredSize recomputes the height from the inner panel's content and resets its bounds.
 * paint reads the same font height, label width and margins, so the drawn frame lines line up with
 * the inner panel.
 */
package AltaVan;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.TextField;

class Group extends Panel
{
	/**
	 * Outer size in pixels; each getPreferredSize call overwrites m_Width with the current width
	 * and m_Height with a height computed from the content.
	 */
	int				m_Width, m_Height,
					m_nColumns,
					m_nRows;
	String			m_szLabel;
	CheckboxGroup	m_CheckboxGroup;
	GridLayout		m_GridLayout;
	Panel			m_PanelArea;
	int				m_nFontSize;
	Font			m_Font;
	FontMetrics		m_FM;
	Color			m_BackColor;
	/**
	 * m_nFontHeight is the font's point size, used as the label's pixel height; m_nStringWidth is
	 * the label width at the final font; m_nTextFields counts the text fields inserted so far.
	 */
	int				m_nFontHeight,
					m_nStringWidth,
					m_nTextFields;
	/**
	 * Margins set by SetDistance; they start at 0 and offset both the inner panel bounds and every
	 * painted line.
	 */
	int				m_nDistanceTop, m_nDistanceLeft,
					m_nDistanceBottom, m_nDistanceRight;

	Group(int nWidth, int nHeight,
			String szLabel,
			int nColumns,
			int nRows)
	{
		super();

		m_Width = nWidth;
		m_Height = nHeight;
		m_nColumns = nColumns;
		m_nRows = nRows ;
		m_szLabel = szLabel;
		m_CheckboxGroup = new CheckboxGroup() ;
		m_GridLayout = new GridLayout(m_nRows, m_nColumns, 1, 1);
		m_PanelArea = new Panel( m_GridLayout);
		m_nFontSize = 11 ;
		m_Font = new Font("Dialog", Font.PLAIN, m_nFontSize);
		m_FM = getFontMetrics(m_Font);
		m_nFontHeight = m_Font.getSize();
		m_nStringWidth = m_FM.stringWidth(m_szLabel);
		m_nTextFields = 0;

		// evtl. Groesse des Fonts korrigieren
		while (m_nStringWidth > m_Width-20)
		{
			// Each pass drops the size by one point and measures again, until the label fits in
			// the width minus 20; e.g. a width of 100 and a label 90 px wide at 11 points shrinks
			// until the label measures at most 80 px.
			m_nFontSize--;
			m_Font = new Font("Dialog", Font.PLAIN, m_nFontSize);
			m_FM = getFontMetrics(m_Font);
			m_nFontHeight = m_Font.getSize();
			m_nStringWidth = m_FM.stringWidth(m_szLabel);
		}

		if (System.getProperty("os.name").startsWith("Win"))
			m_BackColor = SystemColor.control;
		else
			m_BackColor = SystemColor.window;

		// With no layout manager, the inner panel keeps only the bounds set explicitly here, in
		// SetDistance and in getPreferredSize.
		setLayout(null);

		// Panel zum Einfuegen der Dialog-Elemente
		add(m_PanelArea);
		// The inner panel sits 10 px in from the sides and below the label; e.g. width 200, height
		// 100 and font 11 give bounds 10, 16, 180, 74.
		m_PanelArea.setBounds(10, m_nFontHeight+5, m_Width-20, m_Height-m_nFontHeight-15);
		setSize(m_Width, m_Height);
		doLayout();
	}

	void SetDistance(int nTop, int nLeft,
						int nBottom, int nRight)
	{
		m_nDistanceTop = nTop;
		m_nDistanceLeft = nLeft;
		m_nDistanceBottom = nBottom;
		m_nDistanceRight = nRight;
		// The left and top margins move the panel right and down, while the right and bottom
		// margins shrink its width and height.
		m_PanelArea.setBounds(10+m_nDistanceLeft, m_nFontHeight+5+m_nDistanceTop,
								m_Width-20-m_nDistanceRight, m_Height-m_nFontHeight-15-m_nDistanceBottom);
	}

	void SetGrid(int nHorz, int nVert)
	{
		// The GridLayout reads the new gaps the next time the inner panel is laid out.
		m_GridLayout.setHgap(nHorz);
		m_GridLayout.setVgap(nVert);
	}

	void InsertCheckbox(Checkbox CheckBox)
	{
		m_PanelArea.add(CheckBox);
		doLayout();
	}

	void InsertListBox(List ListBox)
	{
		m_PanelArea.add(ListBox);
		doLayout();
	}

	void InsertTextField(TextField Textfield)
	{
		// Counted so that getPreferredSize can add 3 px per text field outside Windows.
		m_nTextFields++;
		m_PanelArea.add(Textfield);
		doLayout();
	}

	void InsertGroup(Group group)
	{
		m_PanelArea.add(group);
		doLayout();
	}

	void InsertLabel(Label label)
	{
		m_PanelArea.add(label);
		doLayout();
	}

	void InsertChoice(Choice choice)
	{
		m_PanelArea.add(choice);
		doLayout();
	}

	void InsertButton(Button button)
	{
		m_PanelArea.add(button);
		doLayout();
	}

	void InsertPanel(Panel panel)
	{
		m_PanelArea.add(panel);
		doLayout();
	}


	public Dimension getMaximumSize()
	{
		// Maximum and minimum both return the preferred size, so a layout manager sees one fixed
		// size.
		return this.getPreferredSize();
	}

	public Dimension getPreferredSize()
	{
		// Width follows the current size. Height is the content's preferred height plus 30 for the
		// label and frame; e.g. content 60 with two text fields on a non-Windows system gives
		// 60+30+6 = 96.
		m_Width = getSize().width;
		m_Height = m_PanelArea.getPreferredSize().height + 30;

		// Compared upper-cased here, while the constructor's colour choice tests the exact prefix
		// Win.
		String	szSystem = System.getProperty("os.name");

		// evtl + 3 Pixel pro Textfeld
		if (!szSystem.toUpperCase().startsWith("WIN"))
			m_Height += (m_nTextFields*3);

		// Panel zum Einfuegen der Dialog-Elemente
		m_PanelArea.setBounds(10+m_nDistanceLeft, m_nFontHeight+5+m_nDistanceTop,
								m_Width-20-m_nDistanceRight, m_Height-m_nFontHeight-15-m_nDistanceBottom);
		return new Dimension(m_Width, m_Height);

	}

	public Dimension getMinimumSize()
	{
		return this.getPreferredSize();
	}

	public void paint(Graphics g)
	{
		Dimension	Dim;

		Dim = getSize();

		// The label baseline sits at the font height, so the text lies at the top, across the
		// frame's top edge, which is drawn at half the font height.
		g.setFont(m_Font);
		g.setColor(SystemColor.controlText);
		g.drawString(m_szLabel, 10+m_nDistanceLeft, m_nFontHeight+m_nDistanceTop);

		// The frame is drawn twice, first in inactiveCaption and then in controlLtHighlight offset
		// by one pixel, giving an etched look. The top edge stops 8 px from the left and resumes 2
		// px past the label, so the text sits in a gap.
		g.setColor(SystemColor.inactiveCaption);
		g.drawLine(8+m_nDistanceLeft, (m_nFontHeight/2)+m_nDistanceTop,
					0+m_nDistanceLeft, (m_nFontHeight/2)+m_nDistanceTop);
		g.drawLine(0+m_nDistanceLeft, (m_nFontHeight/2)+m_nDistanceTop,
					0+m_nDistanceLeft, Dim.height - 2 - m_nDistanceBottom);
		g.drawLine(0+m_nDistanceLeft, Dim.height - 2 - m_nDistanceBottom,
					Dim.width-2-m_nDistanceRight, Dim.height - 2 - m_nDistanceBottom);
		g.drawLine(Dim.width-2-m_nDistanceRight, Dim.height - 2 - m_nDistanceBottom,
					Dim.width-2-m_nDistanceRight, (m_nFontHeight/2)+m_nDistanceTop);
		g.drawLine(Dim.width-2-m_nDistanceRight, (m_nFontHeight/2)+m_nDistanceTop,
					10+m_nDistanceLeft+m_nStringWidth+2, (m_nFontHeight/2)+m_nDistanceTop);

		g.setColor(SystemColor.controlLtHighlight);
		g.drawLine(8+m_nDistanceLeft, (m_nFontHeight/2)+1+m_nDistanceTop,
					1+m_nDistanceLeft, (m_nFontHeight/2)+1+m_nDistanceTop);
		g.drawLine(1+m_nDistanceLeft, (m_nFontHeight/2)+1+m_nDistanceTop,
					1+m_nDistanceLeft, Dim.height - 3 - m_nDistanceBottom);
		g.drawLine(0+m_nDistanceLeft, Dim.height - 1 - m_nDistanceBottom,
					Dim.width-1-m_nDistanceRight, Dim.height - 1 - m_nDistanceBottom);
		g.drawLine(Dim.width-1-m_nDistanceRight, Dim.height - 1 - m_nDistanceBottom,
					Dim.width-1-m_nDistanceRight, (m_nFontHeight/2)+m_nDistanceTop);
		g.drawLine(Dim.width-3-m_nDistanceRight, (m_nFontHeight/2)+1+m_nDistanceTop,
					10+m_nDistanceLeft+m_nStringWidth+2, (m_nFontHeight/2)+1+m_nDistanceTop);

		// Zeile in Hintergrundfarbe uebermalen
		g.setColor(m_BackColor);
		g.drawLine(0, 0, 3, 0);

	}
}
