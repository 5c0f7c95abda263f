package bralador;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This class displays the game board and the score area,
 * and handles user key input.
 */
public class BoardCanvas extends Canvas {

	/** The game model which currently drives this canvas.
     */
	public ChessGame model;

	/**
	 * The height of the board area, in pixels.
	 */
	private int boardHeight;
	
	/**
	 * The size of the cell, in pixels.
	 */
	int cellSize;
	
	/**
	 * The width of the board area, in pixels.
	 */
	private int boardWidth;

	/**
	 * The color of the cursor on the board.
	 */
	private int lineColor;
	
	/**
	 * This is the background color for all game cells.
	 */
	private int backColor;


	/**
	 * This is the centering offset of our display. Basically
	 * since our display will be drawn based on our minimum
	 * known size, this will allow us to center our display
	 * on the actual display.
	 */
	private int offsetX,offsetY;
	
	/**
	 * This flag indicates whether or not this device has 
	 * a screen large enough to support the "large" versions
	 * of the sprites.
	 */
	private boolean large;
	
	/**
	 * This is the color of the gauge.
	 */
	private int gaugeColor;

	/**
	 * This is the background color of the area around
	 * the scores.
	 */
	private int accentColor;
	
	/**
	 * Indicates if we need a full redraw of the screen.
	 */
	private boolean needsFullRedraw;

	/**
	 * This is an array of pre-drawn tiles of the board.
	 * Includes the sprite image and the grid.
	 * [0] - empty tile
	 * [1], [2] - tiles holding one of the two pieces
	 */
	private Image [] tileImages = new Image [3];

	/**
	 * This is an array of pre-drawn tiles with a mark,
	 * one for each part of the marker strip.
	 */
	private Image [] markImages = new Image [3];
	
	/**
	 * The key menu image.
	 */
	private Image keyMenuImage;
	/**
	 * The strip of digit images used for the scores.
	 */
	private Image numberImage;

	/**
	 * This is the strip holding the images of both pieces.
	 */
	private Image pieceImage;


	/**
	 * The strip of digit images used for the undo counters.
	 */
	private Image numberStripCache=null;


	/**
	 * This image is the marker strip. This is cached only
	 * until the tiles are created.
	 */
	private Image markerImage;

	/**
	 * The vendor image shown on large screens.
	 */
	private Image brandImage;

	/**
	 * Strips of the status messages.
	 */
	private Image winImage,winImage2;

	/**
	 * Indicates if the device has the ability to display
	 * color images.
	 */
	private boolean colorDisplay;



	/**
	 * This variable is the actual size of our pieces in pixels.
	 */
	int pieceSize;

	/**
	 * Runs the initialization, printing any exception.
	 */
	public BoardCanvas(){
		// Any exception from initialize() is only printed, so the canvas can exist with model
		// still null; hideNotify() checks for that.
		try{
			initialize();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Fills the screen area outside the board with white.
	 */
	private void drawFrame(Graphics g){
		// Drawn before the graphics are translated, so each margin rectangle adds offsetX/offsetY
		// itself. The four rectangles cover the top, bottom, left and right margins around the
		// board.
		g.setColor(0xffffff);
		g.fillRect(0,0, offsetX+boardWidth+offsetX, offsetY);
		g.fillRect(0,offsetY+boardHeight, offsetX+boardWidth+offsetX, offsetY);

		g.fillRect(0,offsetY, offsetX, boardHeight);
		g.fillRect(offsetX+boardWidth,offsetY, offsetX, boardHeight);
	}

	/**
	 * This method loads all of the required images
	 * which will need to be used for creating sprites
	 * and so forth.
	 */
	public void loadImages(){

		try{
			keyMenuImage=Image.createImage("/images/keymenu.png");

			if(large){
				pieceImage=Image.createImage("/images/bsc.png");
				brandImage=Image.createImage("/images/vendor.png");
				winImage= Image.createImage("/images/bwins1.png");
				numberImage= Image.createImage("/images/bnumber.png");

			}else{
				//for small displays, either use the
				//color or B&W version of the image strip
				//depending on whether or not it is supported.
				if(colorDisplay){
					pieceImage=Image.createImage("/images/sc.png");
				} else{
					pieceImage=Image.createImage("/images/sr.png");
				}
				winImage= Image.createImage("/images/wins1.png");
				numberImage= Image.createImage("/images/number.png");

			}

			//create the mutable tile-pieces

				for(int i=0;i<tileImages.length;i++){
					tileImages[i]=Image.createImage(cellSize, cellSize);
				}



				for(int i=0;i<markImages.length;i++){
					markImages[i]=Image.createImage(cellSize, cellSize);
				}


			if(colorDisplay){
				gaugeColor=0xff0000;
			}else{
				lineColor=0x0;
				backColor=0xffffff;
				accentColor=0xffffff;
				gaugeColor=0x0;
			}
		}catch(Exception ex){
			//images that fail to load stay unset
		}
	}

	/**
	 * This method will fill in the gauge display portion
	 * of the screen with the actual gauge value.
	 */
	private void drawGauge(Graphics g){
		// Runs before paint() translates the origin, so the offsets are added here. The bar grows
		// with getProgress(): on a large screen it is 4+4*p pixels wide, so p=5 gives 24; on a
		// small screen it is 1+2*p, so p=5 gives 11.
		g.setColor(gaugeColor);
		if(large){
			g.fillRect(
			 offsetX+20,
			 offsetY+boardHeight-10,
			4+(4*model.board.getProgress()), 4);
		}else{
			g.fillRect(offsetX+boardWidth-20, offsetY+boardHeight-12,
			        1+(2*model.board.getProgress()), 2);
		}
	}

	/**
	 * This method will draw the score display on the screen:
	 * a piece image followed by two digits for each side.
	 */
	private void drawScores(Graphics g){

		int blackScore=model.getCountByColor(model.blackSide);
		int whiteScore=model.getCountByColor(model.whiteSide);

		int stripW=0,stripH=0,baseX=0,baseY=0,baseX2=0,baseY2=0;

		if(large){
			stripW=9;
			stripH=14;
			baseX=2;
			// The score area starts below the grid. Cells share an edge pixel, so 8 cells span
			// (cellSize-1)*8+1 pixels: with cellSize 17 the grid ends at 129 and baseY is 131.
			baseY=3+(((cellSize-1)*8));

			baseX2=baseX+pieceSize+stripW+stripW+7;
			baseY2=baseY;


		}else{

			//do small display
			stripW=5;
			stripH=7;
			// On a small screen the score area lies right of the grid. With cellSize 11, baseX =
			// 2+10*8 = 82.
			baseX=2+(((cellSize-1)*8));
			baseY=cellSize/2;

			baseX2=baseX;
			baseY2= baseY + (2) + pieceSize;

		}
		//draw black score
		g.setClip( baseX ,baseY,pieceSize ,  pieceSize + 1);
		// pieceImage holds the two pieces stacked, each pieceSize+1 tall. The clip shows only the
		// upper one here.
		g.drawImage(pieceImage, baseX, baseY, Graphics.TOP| Graphics.LEFT);
		g.setClip( baseX + pieceSize + 2,baseY, stripW ,  stripH);
		// numberImage is a horizontal strip of digits stripW wide. Shifting it left by
		// digit*stripW puts that digit under the clip: a score of 23 on a large screen shifts the
		// tens strip 18 px and the units strip 27 px.
		g.drawImage(numberImage, baseX+pieceSize+2-((blackScore/10)*stripW), baseY,
		         Graphics.TOP | Graphics.LEFT);
		g.setClip( baseX + pieceSize + 2 + stripW, baseY, stripW,  stripH);
		g.drawImage(numberImage, baseX+pieceSize+2+stripW-((blackScore%10)*stripW),
		     baseY, Graphics.TOP | Graphics.LEFT);

		//draw white score
		g.setClip( baseX2,baseY2,pieceSize ,  pieceSize + 1);
		// Shifting up by pieceSize+1 brings the lower piece of the strip into the clip.
		g.drawImage(pieceImage, baseX2, baseY2 -(pieceSize+1), Graphics.TOP| Graphics.LEFT);
		g.setClip( baseX2+pieceSize+2, baseY2, stripW,  stripH);
		g.drawImage(numberImage, baseX2+pieceSize+2-((whiteScore/10)*stripW), baseY2,
		        Graphics.TOP | Graphics.LEFT);
		g.setClip( baseX2+pieceSize+2+stripW, baseY2, stripW,  stripH);
		g.drawImage(numberImage, baseX2+pieceSize+2+stripW-((whiteScore%10)*stripW),
		     baseY2, Graphics.TOP | Graphics.LEFT);

	}

	/**
	 * This method draws the frame around the playing
	 * field itself. This consists of a colored
	 * border as well as a filled score area.
	 */
	private void drawBoardFrame(Graphics g){
		/*
		  Draw the border around the board. On a large screen
		  it is wider and the score area lies below the board;
		  on a small screen the score area lies to its right.
		 */
		g.setClip(-8, -8,
		        boardWidth+15,boardHeight+15);
		// The clip set above replaces the one from paint(), so these rectangles may reach into the
		// margin at negative coordinates. On a large screen eight outlines fade from red outward.
		g.setColor(0xff0000);
		g.drawRect(-1, -1,
		        boardWidth+1,boardHeight+1);
		g.setColor(0xff2222);
		g.drawRect(-2, -2,
		        boardWidth+3,boardHeight+3);
		if(large){
			g.setColor(0xff4444);
			g.drawRect(-3, -3,
			        boardWidth+5,boardHeight+5);
			g.setColor(0xff6666);
			g.drawRect(-4, -4,
			        boardWidth+7,boardHeight+7);
			g.setColor(0xff8888);
			g.drawRect(-5, -5,
			        boardWidth+9,boardHeight+9);
			g.setColor(0xffaaaa);
			g.drawRect(-6, -6,
			        boardWidth+11,boardHeight+11);
			g.setColor(0xffcccc);
			g.drawRect(-7, -7,
			        boardWidth+13,boardHeight+13);
			g.setColor(0xffdddd);
			g.drawRect(-8, -8,
			        boardWidth+15,boardHeight+15);
			g.setColor(accentColor);
			// With cellSize 17 the filled area starts at y=129 and is 160-129 = 31 pixels high. In
			// the small branch it starts at x=81 and is 101-81 = 20 wide.
			g.setClip(0,1+((cellSize-1)*8), boardWidth,
			   boardHeight-((((cellSize-1)*8))+1));
			g.fillRect(0,1+((cellSize-1)*8),boardWidth,
			   boardHeight-((((cellSize-1)*8))+1));
		}else{
			g.setColor(accentColor);
			g.setClip(1+((cellSize-1)*8),
			0,boardWidth-((((cellSize-1)*8))+1),boardHeight);
			g.fillRect(1+((cellSize-1)*8),
			0,boardWidth-((((cellSize-1)*8))+1),boardHeight);
		}

	}

	/**
	 * This method draws the remaining undo counts of both
	 * players. A count of zero is not drawn.
	 */
	private void drawCounters(Graphics g){
		int undoW,undoH,ubaseX,ubaseY,ubaseX2,ubaseY2;
		if(large){
			if(numberStripCache==null){
				try{
				// The small digit strip is loaded on first use only. If loading fails, it is
				// retried on the next paint.
				numberStripCache= Image.createImage("/images/number.png");
				}catch(Exception ex){
					//the counters are then left undrawn
				}
			}
			undoW=5;
			undoH=7;
			ubaseX=14;
			// These coordinates are relative to the translated board origin.
			ubaseY=143;

			ubaseX2=ubaseX+38;
			ubaseY2=ubaseY;

		}else{
			//the small display uses the same digit strip as the scores
			numberStripCache=numberImage;
			//do the small display
			undoW=5;
			undoH=7;
			ubaseX=83;
			ubaseY=72;

			ubaseX2=ubaseX+undoW+1;
			ubaseY2=ubaseY;

		}


		// A count of zero leaves its slot untouched. Any other count selects one 5-pixel column of
		// the strip, so a count of 3 shifts the strip 15 px left.
		if(model.getBlackUndos()!=0){
			g.setClip( ubaseX ,ubaseY, undoW,  undoH);
			g.drawImage(numberStripCache, ubaseX-(undoW*model.getBlackUndos()),
			      ubaseY, Graphics.TOP | Graphics.LEFT);
		}

		if(model.getWhiteUndos()!=0){
			g.setClip(ubaseX2,ubaseY2, undoW,  undoH);
			g.drawImage(numberStripCache, ubaseX2-(undoW*model.getWhiteUndos()),
			      ubaseY2, Graphics.TOP | Graphics.LEFT);
		}

	}

	/**
	 * This method draws the selector on the current square.
	 */
	private void drawSelector(Graphics g){
		// This replaces the board clip so the selector lines are kept near the grid.
		g.setClip(0,0,cellSize*8+1,cellSize*8+1);

		g.setColor(lineColor);


		//on a monochrome display draw a square,
		//on a color display draw an arrow
		int cursorCol=model.getCursorCol();
		int cursorRow=model.getCursorRow();

		int drawCurrentX=0,drawCurrentY=0;

		// Cells are spaced cellSize-1 apart because neighbours share a grid line. This gives the
		// pixel centre of the cursor cell.
		drawCurrentX=(cursorCol*(cellSize-1)+((cellSize-1)/2));
		drawCurrentY=(cursorRow*(cellSize-1)+((cellSize-1)/2));

		if(!colorDisplay){
			g.drawRect((cursorCol*(cellSize-1)),
			(cursorRow*(cellSize-1)),cellSize-1,cellSize-1);
		}else{
			//put the arrow at the center of the square.
			g.drawLine(
				drawCurrentX,
				drawCurrentY,
			        drawCurrentX+((cellSize-1)/2),
			        drawCurrentY+cellSize
			);  // long edge down
			g.drawLine(
			        drawCurrentX+((cellSize-1)/2),
			        drawCurrentY+((cellSize-1)/2),
			        drawCurrentX+((cellSize-1)/2),
			        drawCurrentY+((cellSize-1)/2)
			);  // single point at the center
			g.drawLine(
			        drawCurrentX+cellSize,
			        drawCurrentY+((cellSize-1)/2),
			        drawCurrentX+((cellSize-1)/2),
			        drawCurrentY+((cellSize-1)/2)
			);  // short edge back left
			g.drawLine(
			        drawCurrentX+cellSize,
			        drawCurrentY+((cellSize-1)/2),
			        drawCurrentX,
				drawCurrentY
			);  // long arrow edge back
		}
	}


	/**
	 * Draws the board contents. Draws every cell when a full refresh
	 * is pending, otherwise only the cells around the previous cursor.
	 */
	private void drawBoard(Graphics g){
		// ref is the 0..63 index of the cell the cursor left, in row-major order.
		int prevCursorCol=model.getPrevCursorCol()
		, prevCursorRow=model.getPrevCursorRow()
		, ref=(prevCursorRow*8)+prevCursorCol;

		if(model.isRefreshPending()){
			for(int i=0;i<64;i++){
				drawCell(g,i,ref);
			}
		}else{
			// The arrow drawn by drawSelector reaches cellSize pixels right and down from the cell
			// centre, into the next cells. The old cursor cell and its right and lower neighbours
			// must therefore be repainted to erase it.
			drawCell(g,ref,ref);
			// The guards keep ref+1 from wrapping into the next row and ref+8 from passing index
			// 63.
			if(prevCursorCol<7)
				drawCell(g,ref+1,ref);
			if(prevCursorRow<7)
				drawCell(g,ref+8,ref);
			model.setRefreshPending(true);
		}
	}

	/**
	 * This method draws the status message or the key menu,
	 * followed by the undo counters.
	 */
	private void drawStatus(Graphics g){

		int statCode=model.getStatusCode();
		// The second message strip is loaded only when one of its four codes first appears.
		if((statCode==10 || statCode==20 || statCode==70 || statCode==80)
		          && winImage2==null){
			try{
				if(large)winImage2= Image.createImage("/images/bwins2.png");
				else winImage2= Image.createImage("/images/wins2.png");
			}catch(Exception ex){
				//the message is then left undrawn
			}

		}

		int stripW,stripH,baseX,baseY;
		if(large){
			stripW=42;
			stripH=20;
			baseX=boardWidth-50;
			baseY=this.boardHeight-30;

		}else{
			stripW=16;
			stripH=36;
			baseX=boardWidth-17;
			baseY=this.boardHeight-48;

		}
		g.setClip(baseX,baseY, stripW,stripH);
		// Each code picks one column of a message strip stripW wide by shifting the image left.
		switch(statCode){
			case 3:
			// Codes 3, 4, 39 and 40 count down by one per paint. They fall to 2 or 38, which reach
			// the default branch, so each message shows for a limited number of repaints.
			case 4:
				g.drawImage(winImage, baseX,baseY,
				Graphics.TOP | Graphics.LEFT);
				model.setStatusCode(statCode-1);
				break;
			case 10:
				g.drawImage(winImage2, baseX-stripW*3,baseY,
				Graphics.TOP | Graphics.LEFT);
				break;
			case 15:
				g.drawImage(winImage, baseX-stripW*3,baseY,
				Graphics.TOP | Graphics.LEFT);
				break;
			case 20:
				g.drawImage(winImage2, baseX-stripW*2,baseY,
				Graphics.TOP | Graphics.LEFT);
				break;
			case 25:
				g.drawImage(winImage, baseX-stripW*2,baseY,
				Graphics.TOP | Graphics.LEFT);
				break;
			case 30:
				g.drawImage(winImage, baseX-stripW,baseY,
				Graphics.TOP | Graphics.LEFT);
				break;
			case 39:
			case 40:
				g.drawImage(winImage, baseX-stripW*4,baseY,
				Graphics.TOP | Graphics.LEFT);
				model.setStatusCode(statCode-1);
				//if it is large, show the vendor image
				if(large){
				    g.setClip(3,this.boardHeight-9,boardWidth,9);
				    g.drawImage(brandImage,3,this.boardHeight-9,
				    Graphics.TOP | Graphics.LEFT);
				}
                break;
			case 70:
				g.drawImage(winImage2, baseX-stripW,baseY,
				Graphics.TOP | Graphics.LEFT);
				break;
			case 80:
				g.drawImage(winImage2, baseX,baseY,
				Graphics.TOP | Graphics.LEFT);
				break;

			default:
				if(large){
				// keyMenuImage is cut in two. The upper 16 rows and the rows from 16 down are
				// placed side by side on a large screen, or one above the other on a small screen.
				g.setClip(boardWidth-44-2,this.boardHeight-28, 19, 16);
				g.drawImage(keyMenuImage, boardWidth-44-2,this.boardHeight-28,
				Graphics.TOP | Graphics.LEFT);
				g.setClip(boardWidth-22-2,this.boardHeight-28, 19, 21);
				g.drawImage(keyMenuImage, boardWidth-22-2,this.boardHeight-28-16,
				Graphics.TOP | Graphics.LEFT);
				}else{
				g.setClip(boardWidth-19,this.boardHeight-52, 19, 16);
				g.drawImage(keyMenuImage, boardWidth-19,this.boardHeight-52,
				Graphics.TOP | Graphics.LEFT);
				g.setClip(boardWidth-19,this.boardHeight-52+18, 19, 21);
				g.drawImage(keyMenuImage, boardWidth-19,this.boardHeight-52+18-16,
				Graphics.TOP | Graphics.LEFT);
				}
		}
		drawCounters(g);

	}

	/**
	 * Basic lookup method where we will lookup
	 * the type for a cell, and then will draw that cell.
	 */
	private void drawCell(Graphics g, int curr,int last){
			int x=curr%8,y=curr/8,i=model.getSquareState(curr);
			// States 4 to 6 map to markImages[0..2] and are always drawn. While animating, other
			// cells are skipped unless they are capturable, part of the last move, or the cursor
			// cell or its right or lower neighbour.
			if(i==4 || i==5 || i==6){
				g.drawImage(markImages[i-4],x*(cellSize-1),y*(cellSize-1),Graphics.TOP| Graphics.LEFT);
			}else{
				//while animating, only cells that may have changed are redrawn
				if(model.isAnimating() && !model.isSquareFlipped(curr) && !model.isLastMoveSquare(curr)
				 && curr!=last && curr!=last+1 && curr!=last+8 ){
					//nothing to redraw for this cell
				}else{
					//cells holding a piece use their own tile
					if(i==2 || i==1){
						g.drawImage(tileImages[i],x*(cellSize-1),y*(cellSize-1),Graphics.TOP| Graphics.LEFT);
					}else{
						g.drawImage(tileImages[0],x*(cellSize-1),y*(cellSize-1),Graphics.TOP| Graphics.LEFT);
						// State 3 uses the empty tile plus a one-pixel dot at its centre.
						if(i==3){
							g.setColor(0x0);
							g.drawLine(
							     (x*(cellSize-1))+(((cellSize-1)/2)),
						            (y*(cellSize-1))+(((cellSize-1)/2)),
						            (x*(cellSize-1))+(((cellSize-1)/2)),
						            (y*(cellSize-1))+(((cellSize-1)/2))
							);  // dot at the center
						}
					}
				}
			}
	}

	/**
	 * This method is called whenever this Canvas
	 * is hidden. If we are currently in a
	 * replay this method will pause the replay.
	 */
	protected void hideNotify(){
		// model is null if initialize() failed.
		if( model!= null && model.isReplaying() ){
			model.setPaused(true);
		}
	}

	/**
	 * Returns if the current game is large
	 * or small.
	 * @return true if the display is large
	 */
	public boolean isLarge(){
		return this.large;
	}

	/**
	 * Returns if the current game supports
	 * color display
	 */
	public boolean isColor(){
		return this.colorDisplay;
	}

	/**
	 * This method chooses the display size, creates the
	 * game model, applies the menu settings, loads the images
	 * and starts a new game.
	 */
	private void initialize() throws Exception {

		colorDisplay=Display.getDisplay(MIDlet1.instance).isColor();

		int screenW=this.getWidth(),screenH=this.getHeight();

		System.out.println("w="+screenW+",h="+screenH);
		// Screens of at least 128x160 get the large layout. The board size follows from the cell
		// pitch: 8*(17-1)+1 = 129 wide, and 8*(11-1)+1 = 81 high for the small layout.
		if(screenW>=128 && screenH>=160){
			large=true;
			boardWidth=129;boardHeight=160;cellSize=17;pieceSize=13;
		}else{
			large=false;
			boardWidth=101;boardHeight=81;cellSize=11;pieceSize=7;
		}

		// A 176x208 screen with the large layout gives offsetX = 88-64 = 24 and offsetY = 104-80 =
		// 24.
		offsetX=screenW/2-(boardWidth/2);
		offsetY=screenH/2-(boardHeight/2);

		model=new ChessGame(this);
		model.setAnimationEnabled(colorDisplay);
		model.board.setVsComputer(MIDlet1.instance.gameData.isVsComputer());
		model.board.setDifficulty(MIDlet1.instance.gameData.getDifficulty());
		model.board.setStartSide(MIDlet1.instance.gameData.getFirstPlayer());
		model.board.setVariant(MIDlet1.instance.gameData.getOpening());
		model.setRecording(MIDlet1.instance.gameData.isRecording());
        // Colours must be set before loadImages(), which overrides them for monochrome screens,
        // and before buildTileImages(), which paints backColor into the tiles.
        setLineColor(MIDlet1.instance.gameData.getArrowStyle());
		setBackColor(MIDlet1.instance.gameData.getBoardColor());
        setAccentColor(MIDlet1.instance.gameData.getInfoColor());

		// buildTileImages() draws into the mutable tiles and pieceImage created here, so it has to
		// run second.
		loadImages();
		buildTileImages();

		model.newGame();

	}

	/**
	 * This method passes the user's key presses on to the
	 * game model.
	 */
	protected void keyPressed(int keyCode) {

		// The star key is checked first, so it works even when the game
		// is over or the AI is moving.
		if( keyCode==Canvas.KEY_STAR){
			MIDlet1.instance.showMenu();
			return;
		}
		//ignore keypresses if the game is over or when it is the AI's turn.
		if(model.isGameOver() || model.isAiTurnPending()){
			return;
		}

		//during a replay, fire toggles the pause
		if(model.isReplaying()){
			if(getGameAction(keyCode)==Canvas.FIRE){
				model.setPaused(! model.isPaused() );
			}
			repaint();
			return;
		}

		//clear the status messages 70 and 80
		if(model.getStatusCode()==80
			|| model.getStatusCode()==70 ){
			// Messages 70 and 80 stay on screen until the next handled key.
			model.setStatusCode(0);
		}


		//handle the keyboard input
		model.setShowHints(false);

		// Key 5 acts the same as fire.
		if(getGameAction(keyCode)==Canvas.FIRE
		|| keyCode==Canvas.KEY_NUM5){
			model.placeAtCursor();
		}else if(keyCode==Canvas.KEY_NUM0){
			model.undo();	//undo
		}else if(keyCode==Canvas.KEY_POUND){
			model.rotateBoard();
		}else if(getGameAction(keyCode)==Canvas.UP
		|| keyCode==Canvas.KEY_NUM2){
			// Arrow keys are passed on as their digit-key codes, so moveCursor only ever receives
			// KEY_NUM codes.
			model.moveCursor(Canvas.KEY_NUM2);
		}else if(getGameAction(keyCode)==Canvas.DOWN
		|| keyCode==Canvas.KEY_NUM8){
			model.moveCursor(Canvas.KEY_NUM8);
		}else if(getGameAction(keyCode)==Canvas.LEFT
				|| keyCode==Canvas.KEY_NUM4){
			model.moveCursor(Canvas.KEY_NUM4);
		}else if(getGameAction(keyCode)==Canvas.RIGHT
				|| keyCode==Canvas.KEY_NUM6){
			model.moveCursor(Canvas.KEY_NUM6);
		}else if(keyCode==Canvas.KEY_NUM1
			|| keyCode==Canvas.KEY_NUM3
			|| keyCode==Canvas.KEY_NUM7
			|| keyCode==Canvas.KEY_NUM9 ){
			//diagonal keys are passed on as they are
			model.moveCursor(keyCode);
		}
	}

	/**
	 * This method initially draws the tiles which will be
	 * used to construct the playing field for us.
	 */
	public void buildTileImages(){
		// tileImages[0] is the base tile; every other tile starts as a copy of it.
		Graphics g=tileImages[0].getGraphics();
		g.setColor(backColor);
		g.fillRect(0,0,cellSize,cellSize);

		//dotted grid on the tile edges
		g.setColor(0x663300);
		// Every second pixel on all four edges is set, giving a dotted grid where tiles share
		// edges.
		for( int i=0;i<cellSize;i+=2){
			g.drawLine(0,i,0,i);
			g.drawLine(i,0,i,0);
			g.drawLine(cellSize-1,i,cellSize-1,i);
			g.drawLine(i,cellSize-1,i,cellSize-1);
		}

		g=tileImages[1].getGraphics();
		g.drawImage(tileImages[0],0,0,Graphics.TOP| Graphics.LEFT);
		//draw the upper piece of the strip
		g.setClip(2,1,pieceSize,pieceSize+1);
		g.drawImage(pieceImage,2,1,Graphics.TOP| Graphics.LEFT);


		g=tileImages[2].getGraphics();
		g.drawImage(tileImages[0],0,0,Graphics.TOP| Graphics.LEFT);
		g.setClip(2,1,pieceSize,pieceSize+1);
		g.drawImage(pieceImage,2,1-(pieceSize+1),
		       Graphics.TOP| Graphics.LEFT);


		//load the tile markers
		try{
		if(large){
			markerImage=Image.createImage("/images/bsct.png");
		}else{
			if(colorDisplay){
				markerImage=Image.createImage("/images/sct.png");
			}else{
				// Small monochrome screens have no marker strip, so the mark tiles stay as
				// created.
				markerImage=null;
				return;
			}
		}

		}catch(Exception ex){
			//loading errors are ignored
		}

		// The marker strip holds three marks stacked vertically, each strh tall.
		int strw=9,strh=14;
		if(large){
			strw=9;
			strh=14;
		}else{
			strw=5;
			strh=8;
		}

		//one marked tile for each part of the marker strip
		g=markImages[0].getGraphics();
		g.drawImage(tileImages[0],0,0,Graphics.TOP| Graphics.LEFT);
		g.setClip(3,1,strw,strh);
		g.drawImage(markerImage,3,1,Graphics.TOP| Graphics.LEFT);
		g=markImages[1].getGraphics();
		g.drawImage(tileImages[0],0,0,Graphics.TOP| Graphics.LEFT);
		g.setClip(3,1,strw,strh);
		g.drawImage(markerImage,3,1-strh,Graphics.TOP| Graphics.LEFT);
		g=markImages[2].getGraphics();
		g.drawImage(tileImages[0],0,0,Graphics.TOP| Graphics.LEFT);
		g.setClip(3,1,strw,strh);
		g.drawImage(markerImage,3,1-(strh*2),Graphics.TOP| Graphics.LEFT);
		// The strip is only needed to build the tiles.
		markerImage=null;

	}

	/**
	 * This method calls drawing methods and controls much of the actual drawing
	 * that takes place.
	 */
	protected void paint(Graphics g) {
		//fill the area around the board after the canvas is shown,
		//otherwise only draw the gauge while it is active
		if(needsFullRedraw){
			// After showNotify() the margins are painted once. Otherwise, while the board is
			// thinking, only the gauge is drawn.
			drawFrame(g);
			needsFullRedraw=false;
		}else{
			if(model.board.isSearching()){
				drawGauge(g);
				return;
			}
		}

		// Everything after this point uses board coordinates.
		g.translate(offsetX,offsetY);
		g.setClip(0,0,boardWidth,boardHeight);
		drawBoard(g);
		drawSelector(g);
		// The frame, scores and status are skipped during animation; only cells and the selector
		// are redrawn.
		if(!model.isAnimating()){
			drawBoardFrame(g);
			drawScores(g);
			drawStatus(g);
		}
	}

	/**
	 * This method converts the menu value into the
	 * background color of the cells.
	 */
	public void setBackColor(int i){
		// Menu values 0 to 2 pick a colour; any other value gets the fourth one.
		switch(i){
			case 0:
				backColor=0x00aa33;
				break;
			case 1:
				backColor=0x11bbaa;
				break;
			case 2:
				backColor=0xff6655;
				break;
			default:
				backColor=0xccff22;
		}
	}

	/**
	 * This method converts the menu value into the
	 * color of the cursor.
	 */
	public void setLineColor(int i){
		switch(i){
			case 0:
				lineColor=0xbb0000;
				break;
			case 1:
				lineColor=0x336600;
				break;
			case 2:
				lineColor=0xcc00ff;
				break;
			default:
				lineColor=0x0088ee;
		}
	}

	/**
	  * This method converts the menu value into the
	  * background color of the score area.
	  */
	public void setAccentColor(int i){
		switch(i){
			case 0:
				accentColor=0xffff00;
				break;
			case 1:
				accentColor=0x22ff66;
				break;
			case 2:
				accentColor=0xff99ff;
				break;
			default:
				accentColor=0x6699ff;
		}

	}

	/**
	 * Called whenever the canvas appears on the screen.
	 */
	protected void showNotify(){
		// The next paint() must refill the margins, since the canvas was hidden.
		needsFullRedraw=true;
	}

}
