package unnamed;

import com.FrameAnimation;
import com.GameEngine;
import com.MapScene;
import com.Screen;
import com.Sprite;
import com.SpriteLoader;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite moved over a MapScene by direction keys or by moveTowards. Subclasses supply
 * onDirectionKey, onMove and getCollisionRect.
 */
public abstract class Walker
extends Sprite
implements Screen
{
	/**
	 * Slots 0-3 are the DOWN/UP/LEFT/RIGHT keys and slot 4 is the stop key (-2). A slot is 0 while
	 * that key counts as held and -1 otherwise.
	 */
	private int[] keyHeld = new int[]{-1,-1,-1,-1,-1};	
	private FrameAnimation faceImage;
	private boolean showFace;
	private boolean autoScroll=true;
	//表情顯示可獨立成一單元 可開可關

	int index;
			
	MapScene map;

	//水平或垂直
	//以directionTable為主軸來操控各種方向的duration sequence

	protected final int DOWN = 0;
	protected final int UP = 1;
	protected final int LEFT = 2;
	protected final int RIGHT = 3;

	public final static byte nothing = 4;
	public final static byte walking = 5;
	public final static byte running = 6;
	public final static byte flying = 7;
//方便index呼叫
	private byte state = nothing;
 
	int moveStep = 6;
	public int direction;

	// first column: 0 uses a sequence, 1 uses a frame
	private int[][] dirTable = new int[][]{
		{0,0,1},//down
		{0,2,3},//up
		{0,4,5},//left
		{0,6,7}//right
	}; 
		
	

	// 資訊才有儲存必要
	protected int tileX;
	protected int tileY;
	// index into the path walkPath follows
	private int pathIndex;
	// the path last walked to its end: the walker stays at its last point while given it again
	int[][] walkedPath;
	
	/**
	 * this(scene) keeps the field-initialised sequence table, so every direction here animates by
	 * sequence.
	 */
	Walker(MapScene scene, String spritePath, String imagePath)
	{
		this(scene);
		SpriteLoader.loadSprite(this,spritePath,Assets.loadImage(imagePath));
	}
	
	
	/**
	 * Every direction is frame-based here (column 0 is 1), so tick never advances an animation for
	 * this walker.
	 */
	Walker(MapScene scene,Image image, int width, int height)
	{
		super(image,width,height);
		dirTable = new int[][]{
			{1,-1,-1},//down
			{1,-1,-1},//up
			{1,-1,-1},//left
			{1,-1,-1}//right
		}; 
	
		map=scene;		
		
	}
	
	/**
	 * map is left unset by this constructor.
	 */
	Walker()
	{
		dirTable = new int[][]{
			{0,0,1},//down
			{0,2,3},//up
			{0,4,5},//left
			{0,6,7}//right
		}; 		
		
	}


	Walker(MapScene scene)
	{
		map=scene;
	}


	public final void setDirection(int dir)
	{	
		// Column 1 is the standing entry. For example, LEFT picks sequence 4.
		applyDirection(dir,(byte)1);
	}
	
	//set frame
	public final void applyDirection(int dir,byte mode)
	{
		// dir must be 0-3 or the table lookup throws. Mode 1 picks the standing column and mode 2
		// the walking column.
		direction=dir;
		//判別走(sequence) 還是頭頂frame
			if(dirTable[dir][0] == 0 ){
				this.setSequence(dirTable[dir][mode]);				

			}
			else if(dirTable[dir][1] == 1 && dirTable[dir][1] != -1){
				this.setFrame(dirTable[dir][mode]);
			}
	}
	public final byte getState(){
		return this.state;
	}
	
	/**
	 * running shows face 0 and returns early. Without the return, the setFace(false) at the end
	 * would hide the face at once.
	 */
	public final void setState(byte st){
		state = st;
		switch(st){
			case nothing:
				applyDirection(direction,(byte)1);
				break;
			case walking:
				applyDirection(direction,(byte)2);
				break;
			case running:
				applyDirection(direction,(byte)1);
				setFace(true,0);
				return;
			case flying:
				applyDirection(direction,(byte)1);
				break;

		}
		setFace(false,0);
	}


	/**
	 * A key already held is ignored, so holding it down does not restart the walk. Releasing every
	 * other slot keeps at most one key held.
	 */
	private void pressKey(int dir)
	{

		//if not keyReleased
		if(keyHeld[dir]!=0){
			this.releaseOtherKeys(dir);
			keyHeld[dir]=0;
				this.applyDirection(dir,(byte)1);
				this.setState(walking);
					
		}
	}
	private final void releaseOtherKeys(int slot){
		for(int i = 0;i<keyHeld.length;i++){
			if(i!=slot)
			keyHeld[i]=-1;
		}
	
	}
	
	public abstract void onDirectionKey(int dir);

	public void drawFace(Graphics g){
		if(showFace && faceImage != null){
			// Drawn above the sprite, 3 px in, converted to screen space by subtracting the
			// camera.
			faceImage.setPosition2((getX() + 3 - MapScene.cameraX),(getY() - faceImage.getHeight() - MapScene.cameraY));
			faceImage.paint(g);
		}
		
	}

	abstract void onMove();

	/**
	 * Nothing moves or animates while the sprite is inactive.
	 */
	public final void tick()
	{
		if(isActive()){
		//frame-based directions have no animation to advance
			if(dirTable[direction][0] != 1 )
				this.advance();
			onMove();
		}

	}

	//key -2 stops the walker
	public final boolean handleRelease(int event)
	{
		if(isActive()){
			switch(event)
			{
			// Events 13-16 map to UP, DOWN, LEFT and RIGHT. pressKey runs first, so onDirectionKey
			// already sees the new direction and walking state.
			case 15:
				pressKey(LEFT);
				onDirectionKey(LEFT);
				break;
			case 16:
				pressKey(RIGHT);
				onDirectionKey(RIGHT);
				break;
			case 13:
				pressKey(UP);
				onDirectionKey(UP);

				break;
			case 14:
				pressKey(DOWN);
				onDirectionKey(DOWN);

				
				break;
			case -2:

				// Stops only once; repeated -2 events are ignored until a direction key frees slot
				// 4.
				if(keyHeld[4]!=0){
					this.releaseOtherKeys(4);
					keyHeld[4]=0;
					this.setState(nothing);
				}
				break;
			}
		}

		return false;
	}

	/**
	 * Returns true when the step was blocked by the map edge or a collision, and false when the
	 * walker moved freely. hit is read as x, y, width, height. Example for DOWN: y 100, bound
	 * bottom 140, hit y 130 gives y 89, so the bottom stops 1 px above 130. Like UP, every
	 * direction stops 1 px short of the hit: Sprite.overlaps counts touching edges, so a box left
	 * on the tile's edge would hit that tile again on the next step along the wall.
	 */
	final boolean step(int dir)
	{
		int[] hit;
		int bottom;
		int leftOffset;
			switch(dir){
			case DOWN:
				bottom = this.getTop(0)+this.getBoundHeight(0); 
				
			if(bottom < this.map.getMapHeight()){
				move(0,moveStep);
				if((hit = this.getCollisionRect())!= null && autoScroll){
					//if has collision
					bottom = this.getTop(0)+this.getBoundHeight(0);
					//stop right above the hit rectangle
					this.setPosition(this.getX(),hit[1] - 1 - (bottom - this.getY() ) );
					return true;
				}
				return false;
			}
			return true;
			case UP:
			//bound is 1 pixel upper
				
			if(this.getTop(0)-10 > 0){
				move(0,-moveStep);
				if((hit = this.getCollisionRect())!= null && autoScroll){
					//if has collision
					bottom = this.getTop(0)-this.getY()-1;
					//stop right below the hit rectangle
					this.setPosition(this.getX(),hit[1]+hit[3]-bottom);
					return true;
				}
				return false;
			}
			return true;
			case LEFT:
				
			if(this.getLeft(0) > 0){
				move(-moveStep,0);
				if((hit = this.getCollisionRect())!= null && autoScroll){
					leftOffset =this.getLeft(0)- this.getX();
					this.setPosition(hit[0]+hit[2] + 1 - leftOffset,this.getY());
					return true;
				}
				return false;
			}
			return true;
			case RIGHT:
			int right = this.getLeft(0)+ this.getBoundWidth(0);
			// The bound's right edge measured from x. It is used both to clamp to the map width
			// and to snap left of a hit.
			int rightOffset = this.getLeft(0)+ this.getBoundWidth(0) - this.getX(); 
				if(right >= this.map.getMapWidth()){
					this.setPosition(this.map.getMapWidth() - rightOffset , this.getY());
				}else{
					move(moveStep,0);
				}
				if((hit = this.getCollisionRect())!= null && autoScroll){
					//if has collision
					this.setPosition(hit[0] - 1 - rightOffset,this.getY());

					return true;
				}
				return right >= this.map.getMapWidth();
			}
		return false;
	}

	abstract int[] getCollisionRect();

	public final void setFace(boolean flag,int faceImageID){
		showFace = flag;
		if(flag){
		// Each call with true loads a new image and restarts the animation.
		faceImage = new FrameAnimation(Assets.loadImage("/res/npc/face/"+faceImageID+".png")
						,3,0,-1);
		faceImage.setFrameDelay(100);
		faceImage.start();
		}
		else{
			faceImage =null;
		}
	}
	/**
	 * Tiles are 12 px. RIGHT uses the right edge, so x 30 with width 16 gives column 46/12 = 3.
	 */
	public final int getTileColumn(){
		switch(direction){
			case UP:
				return this.getX()/12;
			case DOWN:
				return this.getX()/12;
			case RIGHT:
				return (this.getX() + this.getWidth()) / 12; 
			case LEFT:
				return this.getX()/12;
		}
		return 0;
	}
	/**
	 * Row index of the bound's top, or of its bottom when facing DOWN.
	 */
	public final int getTileRow(){
		switch(direction){
			case UP:
				return this.getTop(0)/12;
			case DOWN:
				return (this.getTop(0)+this.getBoundHeight(0)) / 12;
			case RIGHT:
				return  this.getTop(0)/12;
			case LEFT:
				return  this.getTop(0)/12;
		}
		return 0;
	}
		/**
		 * Style 0 matches the column before the row, and style 1 the row first. destX/destY only
		 * choose the detour side when blocked. Tiles are sampled before this call moves, so true
		 * means the target was already reached at the start.
		 */
		public boolean moveTowards(int destX,int destY,int targetX,int targetY,int style){
		tileX = getTileColumn();
		tileY = getTileRow();
			GameEngine.log(tileX+","+tileY);

		switch(style){
			case 0:
			if(tileX != targetX ){
				//move to targetX first
					if(this.getCollisionRect()==null){
						GameEngine.log(" 1 if");
						if(this.getTileColumn() < targetX )
							move(moveStep,0);
						else
							move(-moveStep,0);
					}
					else if(destX < targetX){
						//try to align its y
							alignY(targetY,0);

					}
					else{
							alignY(targetY,1);
					}
				break;
			}
			if(tileY != targetY ){
				//collision or no collision
					if(this.getCollisionRect()==null){
						if(this.getTileRow() < targetY)
							move(0,moveStep);
						else
							move(0,-moveStep);
					}
					else if(destY > targetY){
						alignX(targetX,0);
					}
					else{
						alignX(targetX,1);

					}
			}
					
			break;


			case 1:
			if(tileY != targetY ){
				//move to targetY first
				//collision or no collision
					if(this.getCollisionRect()==null){
						GameEngine.log(" 1 if");

						if(this.getTileRow() < targetY)
							move(0,moveStep);
						else
							move(0,-moveStep);
					}
					else if(destY > targetY){
						alignX(targetX,0);
					}
					else{
						alignX(targetX,1);

					}
				break;
			}
			if(tileX != targetX ){
					if(this.getCollisionRect()==null){
						if(this.getTileColumn() < targetX )
							move(moveStep,0);
						else
							move(-moveStep,0);
					}
					else if(destX < targetX){
						//try to align its y
							alignY(targetY,0);

					}
					else{
							alignY(targetY,1);
					}
			}
	
			break;
		}
		if(this.tileX == targetX && this.tileY == targetY){
			return true;
		}

		return false; 
	}
	/**
	 * Used when a horizontal step is blocked. It steps vertically toward targetY, then, if still
	 * clear and the tile to the right (style 0) or left (style 1) is free, steps sideways.
	 */
	private void alignY(int targetY,int style){
		switch(style){

			case 0:
						if(this.getTileRow() > targetY ){
							move(0,-moveStep);
							if(this.getCollisionRect()!=null)
								break;
							if(this.map.map.layer.getTile(this.getTileColumn()+1,this.getTileRow(),3) == 0){
								//maybe first empty pos will wrong select by choice
								move(moveStep,0);
							}
					}
					else{
							move(0,moveStep);
							if(this.getCollisionRect()!=null)
									break;
							if(this.map.map.layer.getTile(this.getTileColumn()+1,this.getTileRow(),3) == 0){
								//maybe first empty pos will wrong select by choice
								move(moveStep,0);
							}
					}
					break;
			case 1:
							
					if(this.getTileRow() > targetY ){
							move(0,-moveStep);
							if(this.getCollisionRect()!=null)
									break;
							
							if(this.map.map.layer.getTile(this.getTileColumn()-1,this.getTileRow(),3) == 0){
								//maybe first empty pos will wrong select by choice
								move(-moveStep,0);
							}
					}
					else{
							move(0,moveStep);
							if(this.getCollisionRect()!=null)
									break;
							
							if(this.map.map.layer.getTile(this.getTileColumn()-1,this.getTileRow(),3) == 0){
								//maybe first empty pos will wrong select by choice
								move(-moveStep,0);
							}
					}
					break;

		}
	
	}
	//sidestep horizontally, then try to move vertically
	private void alignX(int targetX,int style){
		// Used when a vertical step is blocked. It sidesteps right while within one column past
		// targetX and left otherwise, then steps up (style 0) or down (style 1) if that tile is
		// free.
		switch(style){
			case 0:
					if (this.getTileColumn() <= targetX +1 ){
							move(moveStep,0);
							if(this.getCollisionRect()!=null)
								break;
							
							if(this.map.map.layer.getTile(this.getTileColumn(),this.getTileRow()-1,3) == 0){
								move(0,-moveStep);
							}
					}else{
							move(-moveStep,0);
							if(this.getCollisionRect()!=null)
								break;							
							if(this.map.map.layer.getTile(this.getTileColumn(),this.getTileRow()-1,3) == 0){
								//maybe first empty pos will get wrong select by choice
								move(0,-moveStep);
							}
					}
					break;

			case 1:
					if (this.getTileColumn() <= targetX +1 ){
							move(moveStep,0);
							if(this.getCollisionRect()!=null)
								break;							
							if(this.map.map.layer.getTile(this.getTileColumn(),this.getTileRow()+1,3) == 0){
								move(0,moveStep);
							}
					}else{
							move(-moveStep,0);
							if(this.getCollisionRect()!=null)
								break;							
							if(this.map.map.layer.getTile(this.getTileColumn(),this.getTileRow()+1,3) == 0){
								//maybe first empty pos will get wrong select by choice
								move(0,moveStep);
							}
					}

					break;

		}		
	
	}
	
	/**
	 * Equal distances count as vertical.
	 */
	public boolean isMoreHorizontal(int currentX,int currentY,int targetX,int targetY)
	{
		//compare abs of distance
		return Math.abs(currentX-targetX) > Math.abs(currentY-targetY);
	}
	public final boolean isShowingFace(){
			return this.showFace;
	}

	/**
	 * One step of moveStep pixels toward the current point of a path of {x, y} pixel positions,
	 * horizontal first, facing the way it goes; blocked tiles are not checked. Returns true from
	 * the call that reaches the last point on, while it is given the same path (ScriptRunner's
	 * npcs_walk ends when both NPCs are there); another path starts from its first point.
	 */
	public final boolean walkPath(int[][] points){
		if(points == walkedPath)
			return true;
		if(pathIndex >= points.length)
			pathIndex = 0;
		int[] target = points[pathIndex];
		int dx = target[0] - getX();
		int dy = target[1] - getY();
		if(dx != 0){
			applyDirection(dx > 0 ? RIGHT : LEFT, (byte)2);
			move(dx > 0 ? Math.min(dx, moveStep) : Math.max(dx, -moveStep), 0);
		}
		else if(dy != 0){
			applyDirection(dy > 0 ? DOWN : UP, (byte)2);
			move(0, dy > 0 ? Math.min(dy, moveStep) : Math.max(dy, -moveStep));
		}
		if(getX() == target[0] && getY() == target[1]){
			pathIndex++;
			if(pathIndex >= points.length){
				pathIndex = 0;
				walkedPath = points;
				return true;
			}
		}
		return false;
	}

	/**
	 * Drops the face and the sprite's tables and image; the walker is not drawn again.
	 */
	public final void release(){
		setFace(false,0);
		SpriteLoader.releaseSprite(this);
	}

	public boolean startLoad(int step){
		return true;
	}

	public boolean handleDrag(int x,int y){
		return false;
	}

	public void unload(){
		release();
	}
}
