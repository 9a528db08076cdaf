/*
 * Holds one grid cell's column, row and four border flags as plain settable values; nothing here
 * checks that the flags match the position, and a new cell starts at column 0, row 0 with every
 * flag false until a caller sets them.
 */
package com.teltalio.maze.escape.commons.matrix;

/**
 * One place of the maze grid: its column, its row and which of its sides lie on the maze border.
 */
public class MatrixCell
{

	private int x;

	private int y;

	private boolean upBorder;

	private boolean downBorder;

	private boolean leftBorder;

	private boolean rightBorder;

	public int getX()
	{
		return x;
	}

	public void setX(final int x)
	{
		this.x = x;
	}

	public int getY()
	{
		return y;
	}

	public void setY(final int y)
	{
		this.y = y;
	}

	public boolean isUpBorder()
	{
		return upBorder;
	}

	public void setUpBorder(final boolean upBorder)
	{
		this.upBorder = upBorder;
	}

	public boolean isDownBorder()
	{
		return downBorder;
	}

	public void setDownBorder(final boolean downBorder)
	{
		this.downBorder = downBorder;
	}

	public boolean isLeftBorder()
	{
		return leftBorder;
	}

	public void setLeftBorder(final boolean leftBorder)
	{
		this.leftBorder = leftBorder;
	}

	public boolean isRightBorder()
	{
		return rightBorder;
	}

	public void setRightBorder(final boolean rightBorder)
	{
		this.rightBorder = rightBorder;
	}
}
