package com.teltalio.maze.escape.commons.matrix;

/**
 * The maze grid: one cell for each column and row, made once, so the same place always gives the
 * same cell.
 */
public class Matrix
{

	private final MatrixCell[][] cells;

	public Matrix(final int width, final int height)
	{
		// Indexed [x][y], column first; getCell outside 0..width-1 or 0..height-1 throws
		// ArrayIndexOutOfBoundsException.
		cells = new MatrixCell[width][height];
		for (int x = 0; x < width; x++)
		{
			for (int y = 0; y < height; y++)
			{
				final MatrixCell cell = new MatrixCell();
				cell.setX(x);
				cell.setY(y);
				cells[x][y] = cell;
			}
		}
	}

	public MatrixCell getCell(final int x, final int y)
	{
		return cells[x][y];
	}
}
