package com.teltalio.maze.escape.commons.matrix;

import android.graphics.Bitmap;
import android.graphics.Point;

/**
 * Something drawn on the maze (the cat, the balloon, a cloud or a block): its cell, its pixel
 * position and its image, plain and mirrored.
 */
public class MoveableObject
{

	/**
	 * x and y give the grid cell; currentPoint gives pixels and may lie between cells while
	 * moving.
	 */
	private int x;

	private int y;

	private Point currentPoint;

	private Bitmap image;

	private Bitmap imageFlipped;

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

	public Point getCurrentPoint()
	{
		return currentPoint;
	}

	/**
	 * Stores the Point given, not a copy.
	 */
	public void setCurrentPoint(final Point currentPoint)
	{
		this.currentPoint = currentPoint;
	}

	public Bitmap getImage()
	{
		return image;
	}

	public void setImage(final Bitmap image)
	{
		this.image = image;
	}

	public Bitmap getImageFlipped()
	{
		return imageFlipped;
	}

	public void setImageFlipped(final Bitmap imageFlipped)
	{
		this.imageFlipped = imageFlipped;
	}
}
