/*
 * A square grid game drawn on an ImageView: the player moves one cell per update() call, a balloon
 * follows one row above it, block bitmaps fill randomly chosen columns from the highest y index
 * down, and clouds fill the rows below maxHeight. The constructor asks the subclass for its
 * sounds. The first window focus calls configureGame(false), which only sizes cells and loads
 * bitmaps; configureGame(true) also builds the Matrix, picks the blocking cells and sets
 * LEVEL_RUNNING. Each update() flips toggleIndex and, while no animation runs, calls movePlayer,
 * which wraps the player to the next row at the right edge and ends the level on a collision
 * through handleFailedLevel. onDraw paints clouds, then blocks, then balloon and player, so the
 * player stays on top.
 */
package com.teltalio.maze.escape.commons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.teltalio.maze.escape.commons.matrix.Matrix;
import com.teltalio.maze.escape.commons.matrix.MatrixCell;
import com.teltalio.maze.escape.commons.matrix.MoveableObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * This is the abstract implementation to show a 
 * 'Maze Escape' game. Each application that needs a maze
 * escape implementation should implement this class to
 * provide some specific configurations like the sounds to use and 
 * how many blocks.
 */
public abstract class AbstractGameView extends ImageView {

	// Set once the game has been configured; the player only moves after that
	public boolean initialized = false;

	// Game is currently running
	public static final int LEVEL_RUNNING = 1;

	// The level is successfully completed by the user
	public static final int LEVEL_COMPLETED = 3;
	
	// The level is successfully completed, and it was the last level
	public static final int ALL_LEVELS_COMPLETED = 4;

	// The level failed
	public static final int LEVEL_FAILED = 2;

	// Game is paused
	public static final int LEVEL_PAUSED = 0;

	/**
	 * Holds one of the LEVEL_ constants; configureGame(true) sets LEVEL_RUNNING and
	 * handleFailedLevel sets LEVEL_FAILED.
	 */
	public int gameState = LEVEL_PAUSED;

	/**
	 * Pixel margin added to both the x and y of every drawn position; initializeMaze also
	 * subtracts it from the view width when fitting cells.
	 */
	public static final int MAZE_X_OFFSET = 3;
	
	/**
	 * Grid read through getCell(x, y); movePlayer, drawClouds and configureBlockingList all read
	 * it, and only configureGame(true) creates it.
	 */
	public Matrix maze;

	/**
	 * Cells per side; it is a float, so int loop counters are compared against it and casts
	 * truncate.
	 */
	public float mazeWidth;

	/**
	 * Pixel side of one cell, set by initializeMaze from the view width.
	 */
	public float cellSize;
	
	/**
	 * Zero picks half the width as the number of block columns; any other value picks mazeWidth
	 * minus 4, with taller stacks allowed.
	 */
	public int gameType;

	private Paint paint;

	/**
	 * Grid position in getX/getY, drawn position in getCurrentPoint; movePlayer keeps the two in
	 * step except when it offsets the drawing on a collision.
	 */
	public MoveableObject player;
	/**
	 * Only supplies the two cloud bitmaps for drawClouds, which places them by cell.
	 */
	public MoveableObject wolk;
	/**
	 * Kept one row above the player by movePlayer and hidden while animationIsRunning.
	 */
	public MoveableObject balloon;
	/**
	 * Bitmaps only; where blocks are drawn comes from blockingList, and drawBlocks picks an entry
	 * per cell.
	 */
	public List<MoveableObject> blockList;

	// Current direction of the player
	public int xDirectionPlayer = 1;
	/**
	 * Values -1 and 1 set the up and down flags in movePlayer, 0 sets neither; movePlayer resets
	 * it to 0 when a vertical limit is reached.
	 */
	public int yDirectionPlayer = 0;

	// We start at 1 because player starts at position 0,1 == the second row
	public int maxHeight = 1;

	/**
	 * Number of block bitmaps; 1 loads a single image, any larger value loads block_1 up to
	 * block_n, and 0 leaves blockList empty so drawBlocks returns early.
	 */
	private int aantalBlocks;

	/**
	 * Parity chooses the normal or flipped bitmap of player and balloon, so they alternate every
	 * update; after overflow a negative odd value gives -1 for % 2, which still selects the
	 * flipped image.
	 */
	public int toggleIndex = 0;

	protected Context mContext;

	// Indicates whether animation is running or not.
	protected boolean animationIsRunning = false;

	/**
	 * Cells occupied by blocks; drawn by drawBlocks and used by isValidMove as the collision set.
	 */
	public ArrayList<MatrixCell> blockingList = new ArrayList<MatrixCell>();

	/**
	 * Reseeded with 0 at the start of every drawBlocks, so each frame repeats the same sequence of
	 * bitmap choices and a cell keeps its image while blockingList keeps its order.
	 */
	private Random generator = new Random();

	protected MediaPlayer mPlayerFailed;
	
	protected MediaPlayer mPlayerCompleted;

	protected MediaPlayer mPinSound;

	public int getAantalBlocks() {
		return aantalBlocks;
	}

	public void setAantalBlocks(int aantalBlocks) {
		this.aantalBlocks = aantalBlocks;
	}

	/**
	 * The abstract sound getters run from this superclass constructor, so subclass fields are not
	 * yet initialized when they are called.
	 */
	public AbstractGameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		paint = new Paint();
		paint.setColor(Color.BLACK);
		mPlayerFailed = getFailedSound();
		mPlayerCompleted = getCompletedSound();
		mPinSound = getPinSound();
	}

	/**
	 * Fill the blockingList with the maze cells that are occupied by blocks,
	 * which other objects like the cat and balloon can not move across.
	 * Blocks are stacked from the bottom of the maze at random x positions
	 * with random heights.
	 */
	private void configureBlockingList() {
		if (blockingList != null){
			blockingList.clear();
		}
		else {
			blockingList = new ArrayList<MatrixCell>();
		}
		// key is X location in maze grid, value is the number of blocks we stack 
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		HashMap<String, Integer> heightMap = new HashMap<String, Integer>();
		HashMap<String, String> positiesMap = new HashMap<String, String>();
		// With gameType 0 and mazeWidth 6 this gives 3 block columns and heights 1 to 4; with
		// another gameType and width 10 it gives 6 columns and heights 1 to 8.
		int maxX=(int)(mazeWidth -1);
		int aantalBlokken;
		int maxBlockPlusOne;
		if (gameType == 0){
			 aantalBlokken = (int)(mazeWidth*0.5);
			 maxBlockPlusOne = (int) (mazeWidth/2 +1);
		}
		else {
			maxBlockPlusOne = (int) (mazeWidth - 2);
			aantalBlokken = maxBlockPlusOne -2;
		}
		for (int i=0; i < mazeWidth ; i++){
			if ((i+1) <= maxBlockPlusOne){
				heightMap.put(""+i, i+1);
			}
		}
		// Candidate columns start at 1, so column 0, where the player re-enters each row, never
		// receives blocks.
		for (int i=1; i < mazeWidth ; i++){
			positiesMap.put(""+i, ""+i);
		}
		
		// Pairs each column with a distinct random height drawn without replacement; once heights
		// run out, for example the fifth column at width 6, the column gets height 1.
		for (int i=1; i < mazeWidth  && positiesMap.size() > 0; i++){
			// Math.random() times MAX_VALUE, taken modulo the map size, yields an index from 0 to
			// size - 1.
			int index = (int)((Math.random() * Integer.MAX_VALUE) % (positiesMap.size()) );
			List<String> list= new ArrayList<String>(positiesMap.keySet());
			String key = list.get(index);
	        positiesMap.remove(key);
	        Integer value = null;
	        if (heightMap.size() > 0){
		        index = (int)((Math.random() * Integer.MAX_VALUE) % (heightMap.size()) );
				List<String> heightList= new ArrayList<String>(heightMap.keySet());
				String aKey = heightList.get(index);
		        value = heightMap.get(aKey);
		        heightMap.remove(aKey);
	        } else {
	        	value = 1;
	        }
	        map.put(key, value);
		}


		// Each chosen column is removed from the map, so no column and therefore no cell is added
		// twice.
		for (int i=0; i < aantalBlokken && map.size() > 0; i++){
			int index = (int)((Math.random() * Integer.MAX_VALUE) % (map.size()) );
			List<String> list= new ArrayList<String>(map.keySet());
			String key = list.get(index);
	        Integer value = map.get(key);
	        map.remove(key);
	        int height=value.intValue();
	        int x = Integer.parseInt(key);
	        // A stack of height h covers y from mazeWidth - h to mazeWidth - 1; for width 6 and
	        // height 4 that is y 2 to 5.
	        for (int k=(int)(mazeWidth -height); k < mazeWidth; k++){
	        	MatrixCell cell = maze.getCell(x, k);
	        	Log.d(AbstractGameView.class.getName(), "Adding cell to block for xIndex "+x+" and j "+k+"  with x: "+cell.getX()+" and y: "+cell.getY());
	        	blockingList.add(cell);
	        }
	        
		}
	}
	
	
	/**
	 * Initialize the matrix of cells
	 */
	private void buildMaze() {
		// A square of mazeWidth cells per side, truncated from the float width.
		maze = new Matrix((int)mazeWidth, (int)mazeWidth);
		
		int size = (int)mazeWidth;
		for (int j=0; j < mazeWidth; j++){
			for (int i=0; i < size; i++){
				maze.getCell(j, i);
				MatrixCell cell = new MatrixCell();
			
				// Init first
				cell.setDownBorder(false);
				cell.setUpBorder(false);
				cell.setLeftBorder(false);
				cell.setRightBorder(false);	
				
				
				cell.setX(j);
				cell.setY(i);
				
				// Then update according to position.
				if (i==0){
					cell.setDownBorder(true);
				}
				if (i==size-1){
					cell.setUpBorder(true);
				}
				if (j==0){
					cell.setLeftBorder(true);
				}
				if (j==mazeWidth-1){
					cell.setRightBorder(true);
				}
			}
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {

		// Only the first focus change, when the view has its size, configures the game; later ones
		// (a dialog, leaving and coming back) keep the running level.
		if (!initialized) {
			configureGame(false);
			initialized = true;
		}
	}

	
	/**
	 * Initialize the game dimensions.
	 */
	public void initializeMaze() {
		xDirectionPlayer = 1;
		yDirectionPlayer = 0;
		maxHeight = 1;
		Log.d(AbstractGameView.class.getName(), " screen width " + getWidth()
				+ " maze width "+mazeWidth);
		// For a 480 pixel view and width 6 this starts at 80; the loop then reduces it to 79,
		// because 80 * 6 = 480 is not below 477.
		cellSize = (float) Math.floor(getWidth() / mazeWidth);
		

		// Check if cellsize is part of screen width
		while ((cellSize * mazeWidth) >= (getWidth() - MAZE_X_OFFSET)) {
			cellSize -= 1;
		}
		// Enforce a minimum cell size
		if (cellSize <= 2) {
			cellSize = 2f;
		}

		wolk = new MoveableObject();
		wolk.setCurrentPoint(new Point((int) (MAZE_X_OFFSET + (cellSize * wolk
				.getX())), (int) (MAZE_X_OFFSET + (cellSize * wolk.getY()))));
		Bitmap bitMap = ImageHandler.decodeFile(mContext, "cloud_200x200.png",
				(int) cellSize);
		wolk.setImage(bitMap);
		wolk.setImageFlipped(ImageHandler.flip(bitMap, ImageHandler.FLIP_HORIZONTAL));

		// The player starts in column 0, row 1, with the balloon in row 0 directly above it;
		// maxHeight = 1 matches that row.
		player = new MoveableObject();
		player.setX(0);
		player.setY(1);
		player.setCurrentPoint(new Point((int) (MAZE_X_OFFSET + (cellSize * player
				.getX())), (int) (MAZE_X_OFFSET + (cellSize * player.getY()))));
		bitMap = ImageHandler.decodeFile(mContext, "cat_200x200.png",
				(int) cellSize);
		player.setImage(bitMap);
		player.setImageFlipped(ImageHandler.flip(bitMap, ImageHandler.FLIP_HORIZONTAL));

		xDirectionPlayer = 1;
		yDirectionPlayer = 0;

		balloon = new MoveableObject();
		balloon.setX(0);
		balloon.setY(0);
		balloon.setCurrentPoint(new Point((int) (MAZE_X_OFFSET + (cellSize * balloon
				.getX())), (int) (MAZE_X_OFFSET + (cellSize * balloon.getY()))));

		String balloonName = "balloon_red.png";
		// Odd widths get the blue balloon, even widths the red one.
		if ((mazeWidth % 2) == 1) {
			balloonName = "balloon_blue.png";
		}
		bitMap = ImageHandler.decodeFile(mContext, balloonName,
				(int) cellSize);
		balloon.setImage(bitMap);
		balloon.setImageFlipped(ImageHandler.flip(bitMap, ImageHandler.FLIP_HORIZONTAL));

		blockList = new ArrayList<MoveableObject>();

		if (getAantalBlocks() == 1){
			MoveableObject block = new MoveableObject();
			block.setX(0);
			block.setY(0);
			bitMap = ImageHandler.decodeFile(mContext, "mouse_200x200.png",
					(int) cellSize);
			block.setImage(bitMap);
			block.setImageFlipped(ImageHandler.flip(bitMap, ImageHandler.FLIP_HORIZONTAL));
			blockList.add(block);
		} else {
		
			for (int j=1; j <= getAantalBlocks(); j++){
				MoveableObject block = new MoveableObject();
				block.setX(0);
				block.setY(0);
				String blockName = "block_"+j+".png";
				System.out.println("Adding block to list: "+blockName);
				bitMap = ImageHandler.decodeFile(mContext, blockName,
						(int) cellSize);
				block.setImage(bitMap);
				block.setImageFlipped(ImageHandler.flip(bitMap, ImageHandler.FLIP_HORIZONTAL));
				blockList.add(block);
			}
		}
		Log.d(AbstractGameView.class.getName(), " Cell size is " + cellSize);
	}

	/**
	 * @param configureMaze
	 *            Should a new configuration of the maze be created
	 */
	public void configureGame(boolean configureMaze) {

		// Always runs, so every call resets the player to (0, 1), maxHeight to 1 and reloads all
		// bitmaps; with false the grid and gameState stay as they are.
		initializeMaze();

		if (configureMaze) {
			buildMaze();
			configureBlockingList();
			gameState = LEVEL_RUNNING;
		}
	}

	private void drawMatrix(Canvas c) {
		
		for (int j=0; j < mazeWidth; j++){
			for (int i=0; i < mazeWidth; i++ ){
					c.drawLine(cellSize*j, cellSize*i, cellSize*(j+1) , cellSize*i , paint);
					c.drawLine(cellSize*(j+1), cellSize*i, cellSize*(j+1) , cellSize*(i+1) , paint);
			}
		}
	}
	
	/**
	 * Fills a strip MAZE_X_OFFSET pixels high directly beneath the last row of cells.
	 */
	private void drawBottomLine(Canvas c){
		int xLeftTop=MAZE_X_OFFSET;
		int yLeftTop=MAZE_X_OFFSET + (int)(mazeWidth*cellSize) ;
		int xRightBottom=MAZE_X_OFFSET + (int)(mazeWidth*cellSize);
		int yRightBottom=MAZE_X_OFFSET + (int)(mazeWidth*cellSize) + MAZE_X_OFFSET;
		Paint myPaint = new Paint();
		myPaint.setColor(Color.rgb(142, 89, 39));
		myPaint.setStrokeWidth(10); 
		c.drawRect(xLeftTop, yLeftTop, xRightBottom, yRightBottom, myPaint);
	}

	private void drawClouds(Canvas c){
		// Only rows below maxHeight - 1 get clouds, so the cloud area grows each time the player
		// wraps to a higher row.
		for(int j=0; j < maxHeight-1; j++){
			int index = 0;
			for (int i = 0; i < mazeWidth; i++){
				MatrixCell cell = maze.getCell(i, j);
				int xBlock = (int) (MAZE_X_OFFSET + (cell.getX() * cellSize));
				int yBlock =  (int) (MAZE_X_OFFSET + (cell.getY() * cellSize));
				// Adding maxHeight shifts the pattern by one column per row change; 1 gives a
				// flipped cloud, 4 a normal one, 2 and 3 draw only when j % 3 is 0 or 2, and 0
				// draws nothing.
				int randomNumber = ((maxHeight+ index + j) % 5);

				if (randomNumber == 1){
					c.drawBitmap(wolk.getImageFlipped(), xBlock, yBlock, null);
				}

				if (randomNumber == 2 && (j % 3 == 0)){
					c.drawBitmap(wolk.getImageFlipped(), xBlock, yBlock, null);
				}

				if (randomNumber == 3 && (j % 3 == 2)){
					c.drawBitmap(wolk.getImageFlipped(), xBlock, yBlock, null);
				}

				if (randomNumber == 4){
					c.drawBitmap(wolk.getImage(), xBlock, yBlock, null);
				}
				index++;
			}
		}
	}

	private void drawBlocks(Canvas c){
		//Draw blocks
		if (blockList == null || blockList.size() == 0){
			return;
		}
		generator = new Random(0L);
				
		// Iterates over a copy, so a concurrent change to blockingList during
		// configureBlockingList cannot break the loop.
		ArrayList<MatrixCell> clonedList = new ArrayList<MatrixCell>();
		clonedList.addAll(blockingList);
		int index=0;
		for (MatrixCell cell: clonedList){
			int x = (int) (MAZE_X_OFFSET + (cell.getX() * cellSize));
			int y =  (int) (MAZE_X_OFFSET + (cell.getY() * cellSize));
			index++;

			boolean flip = false;
			// After a failure every third cell (index 1, 4, 7, and so on) is flipped, giving a
			// steady picture; while playing about one cell in three flips at random each frame.
			if (animationIsRunning){
				if (index % 3 ==1){
					flip = true;
				}
			} else if (((int)((Math.random()*Integer.MAX_VALUE) % 3))==1){
				flip=true;
			}

			MoveableObject block=null;
			int aantBlocks = getAantalBlocks();
			if (aantBlocks == 1){	
				block = blockList.get(0);
			} else {
				int indexBlock = Math.abs(generator.nextInt())% aantBlocks;
				System.out.println("index is: "+indexBlock + "  en blocksize is "+blockList.size());
				block = blockList.get(indexBlock);		
			}
			if (flip){
				c.drawBitmap(block.getImageFlipped(), x, y, null);
			} else {
				c.drawBitmap(block.getImage(), x, y, null);		
			}				
		}
	}
	
	private void drawPlayer(Canvas c){
		if (balloon != null){
			// The balloon is hidden once the failure animation starts; the player keeps drawing.
			if (balloon.getCurrentPoint() != null && !animationIsRunning){
				if ((toggleIndex % 2) == 0){
					c.drawBitmap(balloon.getImage(), balloon.getCurrentPoint().x,
							balloon.getCurrentPoint().y, null);
				} else {
					c.drawBitmap(balloon.getImageFlipped(), balloon.getCurrentPoint().x,
							balloon.getCurrentPoint().y, null);
				}
			}
		}
		if (player != null){
			if (player.getCurrentPoint() != null){
				if ((toggleIndex % 2) == 0){
					c.drawBitmap(player.getImage(), player.getCurrentPoint().x,
							player.getCurrentPoint().y, null);
				} else {
					c.drawBitmap(player.getImageFlipped(), player.getCurrentPoint().x,
							player.getCurrentPoint().y, null);
				}
			}
		}
	}
	
	@Override
	protected void onDraw(Canvas c) {
		drawClouds(c);
		drawBlocks(c);
		drawPlayer(c);

	}

	private void movePlayer() {
		if (player == null) {
			return;
		}
		// Needs maze, which only exists after configureGame(true).
		MatrixCell cell = maze.getCell(player.getX(), player.getY());

		boolean validStep = false;
		boolean left = false;
		boolean right = false;
		boolean up = false;
		boolean down = false;

		if (xDirectionPlayer == -1) {
			left = true;
		}
		if (xDirectionPlayer == 1) {
			Log.d(AbstractGameView.class.getName(),"Player moves to the right");
			right = true;
		}

		// Upward moves are refused below maxHeight and downward moves at the last row, and the
		// direction is cleared so later steps stay horizontal.
		if (yDirectionPlayer == -1) {
			if (player.getY() < maxHeight) {
				yDirectionPlayer = 0;
			} else {
				up = true;
			}
		}
		if (yDirectionPlayer == 1) {
			if (player.getY() >= (mazeWidth - 1)) {
				yDirectionPlayer = 0;
			} else {
				down = true;
			}
		}

		// Only right, up and down can make a step valid; with left or no direction at all,
		// validStep stays false and the step fails.
		if (right && !cell.isRightBorder()) {
			validStep = true;
		}
		if (up && !cell.isUpBorder()) {
			validStep = true;
		}
		if (down && !cell.isDownBorder()) {
			validStep = true;
		}

		// At the last column the player wraps to column 0 of row maxHeight, which rises by one up
		// to mazeWidth - 1; for width 6, (5, 1) becomes (0, 2).
		if (player.getX() == (mazeWidth-1)){
			player.setX(0);
			right=false;
			Log.d(AbstractGameView.class.getName()," Setting x to 0");
			if (maxHeight < (mazeWidth-1)){
				maxHeight++;	
			}
			player.setY(maxHeight);
			yDirectionPlayer=0;
			validStep = true;
		}
		// The grid position still advances one cell, but the drawing is set 0.75 of a cell back
		// toward the start, so the player appears part way into the border when the level fails.
		if (!validStep) {
			Log.d(AbstractGameView.class.getName(),"Not a valid step!");
			if (left) {
				player.setX(player.getX()-1);
				float j = player.getY();
				float adjust = (float)((player.getX()*cellSize) + MAZE_X_OFFSET + 0.75*cellSize);
				float adjust2 = (cellSize * j) + MAZE_X_OFFSET;
				player.setCurrentPoint(new Point((int)adjust, (int)adjust2));
			}

			if (right) {

				player.setX(player.getX()+1);
				float j = player.getY();
				float adjust = (float)((player.getX()*cellSize) + MAZE_X_OFFSET - 0.75*cellSize);
				float adjust2 = (cellSize * j) + MAZE_X_OFFSET;
				player.setCurrentPoint(new Point((int)adjust, (int)adjust2));
			}

			if (down) {
				player.setY(player.getY()-1);
				float i = player.getX();
				float adjust = (float)((player.getY()*cellSize) + MAZE_X_OFFSET + 0.75*cellSize);
				float adjust2 = (cellSize * i) + MAZE_X_OFFSET;
				player.setCurrentPoint(new Point((int)adjust2, (int)adjust));
			}

			if (up) {
				player.setY(player.getY()+1);
				float i = player.getX();
				float adjust = (float)((player.getY()*cellSize) + MAZE_X_OFFSET - 0.75*cellSize);
				float adjust2 = (cellSize * i) + MAZE_X_OFFSET;
				player.setCurrentPoint(new Point((int)adjust2, (int)adjust));
			}
			handleFailedLevel();
		} else {
			Log.d(AbstractGameView.class.getName(),"Valid step possible");
			if (up && !cell.isUpBorder()) {
				if (player.getY() < (mazeWidth-1)) {
					player.setY(player.getY() + 1);
				} else {
					yDirectionPlayer = 0;
				}
			}
			if (left && !cell.isLeftBorder()) {
				player.setX(player.getX()-1);
			}
			if (right && !cell.isRightBorder()) {
				Log.d(AbstractGameView.class.getName(),"Increasing X Position");
				player.setX(player.getX()+1);
			}
			if (down && !cell.isDownBorder()) {
				if (player.getY() > maxHeight) {
					player.setY(player.getY() - 1);
				} else {
					yDirectionPlayer = 0;
				}
			}

			// Reads the destination cell after the move so the collision test and the balloon use
			// the new position.
			cell = maze.getCell(player.getX(), player.getY());

			balloon.setX(player.getX());
			balloon.setY(player.getY()-1);
			balloon.setCurrentPoint(new Point(
					(int) (MAZE_X_OFFSET + (cellSize * balloon.getX())),
					(int) (MAZE_X_OFFSET + (cellSize * balloon.getY()))));
			

			
			// With moveCat true only block cells are compared, because the player's own cell would
			// always match.
			if (validStep && !isValidMove(cell, true)){
				float i = player.getX();
				float j = player.getY();
				if (left) {	
					// On a collision the drawing stops half a cell short of the blocked cell, so
					// with cellSize 79 moving right into x = 3, x is drawn at 3 + 237 - 39.5,
					// which truncates to 200.
					float adjust = (float)(MAZE_X_OFFSET + (player.getX()*cellSize) + 0.5*cellSize);
					float adjust2 = (cellSize * j) + MAZE_X_OFFSET;
					player.setCurrentPoint(new Point((int)adjust, (int)adjust2));		
				}
				if (right) {
					float adjust = (float)( MAZE_X_OFFSET + (player.getX()*cellSize) - 0.5*cellSize);
					float adjust2 = (cellSize * j) + MAZE_X_OFFSET;		
					player.setCurrentPoint(new Point((int)adjust, (int)adjust2));
				}

				if (down) {
					float adjust = (cellSize * i) + MAZE_X_OFFSET;
					float adjust2 = (float)(MAZE_X_OFFSET + (player.getY()*cellSize)+ 0.5*cellSize);
					player.setCurrentPoint(new Point((int)adjust, (int)adjust2));
				}
				if (up) {
					float adjust = (cellSize * i) + MAZE_X_OFFSET;
					float adjust2 = (float)(MAZE_X_OFFSET + (player.getY()*cellSize) - 0.5*cellSize);
					player.setCurrentPoint(new Point((int)adjust, (int)adjust2));
				}
				
				handleFailedLevel();
			} else {
				Log.d(AbstractGameView.class.getName(),"Set the new current point  x="+player.getX()+" y="+player.getY());
				player.setCurrentPoint(new Point(
						(int) (MAZE_X_OFFSET + (cellSize * player.getX())),
						(int) (MAZE_X_OFFSET + (cellSize * player.getY()))));
				
				balloon.setCurrentPoint(new Point(
						(int) (MAZE_X_OFFSET + (cellSize * player.getX())),
						(int) (MAZE_X_OFFSET + (cellSize * (player.getY()-1)))));		
			}
		}
	}
	
	
	/**
	 * Returns a new list, so callers can add to it without touching blockingList; with moveCat
	 * false the player's current cell is added as occupied.
	 */
	public List<MatrixCell> getLijstMetBezetteCells(boolean moveCat){
		List<MatrixCell> result = new ArrayList<MatrixCell>();
		result.addAll(blockingList);
		if (!moveCat){
			MatrixCell playerCell = maze.getCell(player.getX(), player.getY());
			result.add(playerCell);
		}
		return result;
	}

	// Kan deze stap? Er kan geen overlap mogelijk zijn tussen de kat en een oranje muisje!
	boolean isValidMove(MatrixCell targetCell, boolean moveCat) {
		List<MatrixCell> list = getLijstMetBezetteCells(moveCat);
		for (MatrixCell cell : list) {
			// Compares coordinates rather than references, so a different MatrixCell object at the
			// same position still counts as a hit.
			if (cell.getX() == targetCell.getX() && cell.getY() == targetCell.getY()) {
				Log.d(AbstractGameView.class.getName(), " Gebotst! ");
				return false;
			}
		}
		return true;
	}



	/**
	 * Setting animationIsRunning stops update from moving the player, hides the balloon and fixes
	 * the block flip pattern; a null failure sound is skipped.
	 */
	private void handleFailedLevel(){
			
		gameState = LEVEL_FAILED;
		animationIsRunning=true;
		if (mPlayerFailed != null){
			mPlayerFailed.start();
		}	
	}
	
	/**
	 * Update the state of the game and play if necessary some sounds.
	 */
	void update() {
		// Advanced even when no move happens, so the player image keeps alternating after a
		// failure; a move is skipped only when an overflow wraps the counter exactly to 0.
		toggleIndex++;

		if (toggleIndex != 0 ){
			if (!animationIsRunning){		
				if (initialized){
					this.movePlayer();
					Log.d(AbstractGameView.class.getName()," update called");
				}
			}
		}
	}

	/**
	 * Called from the constructor; handleFailedLevel accepts null from this one.
	 */
	public abstract MediaPlayer getFailedSound();
	
	public abstract MediaPlayer getCompletedSound();
	
	public abstract MediaPlayer getPinSound();
}
