/*
 * Runs a battle screen. startLoad builds it in three steps: it loads skill animation names and
 * effect templates into static tables, creates the BattleManager and sets up its fighters, then
 * puts the fighters on a Stage and opens the battle menu. In state 1 keys go to the menu and paint
 * draws the background and the menu; in state 0 paint advances the battle one step and draws
 * queued damage numbers. While a modal dialog is open it takes every key and draws on top, and
 * dismissing it runs the action stored in pendingAction. State 2 makes the next tick switch the
 * outer GameScreen away.
 */
package com;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import unnamed.Assets;
import unnamed.ConfigReader;
import unnamed.DialogBox;
import unnamed.MessageContent;
import unnamed.Painter;
import unnamed.PointerListener;

public final class GameScreen2 implements Screen,PointerListener
{
	Stage map;
	int state;

	public final static int[] spawnDelays={50, 130};
	public final static int[] spawnOffsets={90, 160, 230};
	/**
	 * Filled by startLoad step 0 and cleared by unload; the static lookups throw a
	 * NullPointerException if called outside that window.
	 */
	private static SkillFactory[] skillAnimations;
	
	/**
	 * Row 0 holds monster ids and row 1 their levels; both rows always keep the same
	 * length.
	 */
	static int[][] enemyTable;
	private static Projectile[] effectTemplates;
	/**
	 * Queue of damage-number entries; addDamageNumber creates it on demand, and it is set back to
	 * null once its last entry finishes.
	 */
	Vector damageNumbers;
	/**
	 * Height of the bottom bar drawn by drawBackground; it is reset to 70 on every background
	 * paint.
	 */
	int hudY;
	boolean showHud;
	
	private Sprite numberRenderer;
	private Image[] numberImages;
	
	GameEngine host;
	BattleManager stage;
	BattleMenu mainMenu;
	public final void onEvent(int eventId){
	}
	
	public final void onMessage(String[] lines, byte flag){
	}
	/**
	 * Appends one enemy, growing both rows by one so that index i pairs a monster with its level.
	 */
	public static final void addEnemy(int monsterId, int level){
		// The first enemy creates both one-element rows; later calls grow each row by one and fill
		// the new last slot, so adding (5,2) and then (7,3) gives {{5,7},{2,3}}.
		if(enemyTable== null)
			enemyTable= new int[][] { { monsterId }, { level } };
		else {
			int i;
			enemyTable[0]= Assets.growArray(enemyTable[0], 1);
			enemyTable[1]= Assets.growArray(enemyTable[1], 1);
			enemyTable[0][i= enemyTable[0].length - 1]= monsterId;
			enemyTable[1][i]= level;
		}
	}
	public final Hero2[] getStageItems(int side, int arrayMode){
		return stage.getAliveFighters(side, 1);
	}
	public final Hero2[] getStageItemsInRange(int group, int side, int preferred, int type) {
		return  stage.selectTargets(group, side, preferred, type);
	}
	public final Hero2[] getStageItemsAt(int type, int listType) {
		Hero2[] characters= stage.getTargetGroup(type, 1);
		return characters;
	}

	public GameScreen2(GameEngine host) {
		this.state = 1;
		// Indexes 0 to 3 all load the same sheet and index 4 loads the word sheet, which
		// drawDamageNumbers treats as a 3-column sheet.
		this.numberImages = new Image[] { Assets.loadImage("/res/ui/num4.png"),
				Assets.loadImage("/res/ui/num4.png"),
				Assets.loadImage("/res/ui/num4.png"),
				Assets.loadImage("/res/ui/num4.png"),
				Assets.loadImage("/res/fight/word.png")
				};
		GameScreen.setKeyEnabled(false);
		this.host= host;

	}

	/**
	 * Call it with steps 0, 1 and 2 in that order; it returns false while steps remain and true
	 * once loading is done. Step 1 needs the BattleManager from step 0, and step 2 needs the
	 * fighters set up in step 1.
	 */
	public final boolean startLoad(int step){
		switch(step) {
			case 0:
				skillAnimations= loadAnimations();
				effectTemplates= loadEffects();
				stage= new BattleManager(this);
				return false;
			case 1:
				stage.setupFighters((byte) 1);
				stage.setupFighters((byte) 2);
				return false;
	        case 2:
	        	Hero2[] entities= stage.fighters;
	    		this.map= new Stage();
	     
				for(int i= 0; i < entities.length; i++){
					this.map.addHero(entities[i]);
				}
				
				this.showWindow(10, 0);
				
				GameScreen.setKeyEnabled(false);
				return true;
			default:
		}
		return true;
	}
	/**
	 * Creates the menu on first use, then sets it to state 10 with value 0 whatever mode and value
	 * are passed, and puts the screen in state 1.
	 */
	final void showWindow(int mode, int value) {
		  if(this.mainMenu == null) {
			  mainMenu = new BattleMenu(this);
		  }
		  mainMenu.setState(10, 0);
		  
		  this.state = 1;
	}
	/**
	 * An open dialog gets every key. Otherwise any fighter whose overlay consumes the key stops it
	 * there, and only after that does the menu see the key in state 1; the result is false unless
	 * the dialog handled the key.
	 */
	public final boolean handleKey(int keycode) {
		if(this.dialogOpen) {
			return this.dialog.handleKey(keycode);
		} else {
			for(int i= 0; i < this.stage.fighters.length; i++) {
				if(this.stage.fighters[i].handleOverlayKey(keycode))
					return false;
			}

			switch(this.state) {
			case 0:
				break;
			case 1:
				this.mainMenu.onAction(keycode);
				break;
			default:
				break;
			}

			return false;
		}
	}
	
	public final boolean handleRelease(int keycode) {
		return false;
	}
	public final boolean handleDrag(int x,int y) {
		return false;
	}
	private DialogBox dialog;
	boolean paused;
	private boolean dialogOpen;
	/**
	 * State 2 hands control back by setting GameScreen.gameMode to 2 and switching it to state 1,
	 * and skips the dialog tick.
	 */
	public final void tick(){
		if(this.state == 2)
		{
			 GameScreen.gameMode=2;
			 GameScreen.switchState(1);
			 return;
			}

			if(this.dialogOpen) {
			 this.dialog.tick();
			} 

		
	}
	/**
	 * In state 0 painting also drives the battle: runBattleStep runs once per frame before the
	 * damage numbers are drawn, so battle speed follows the paint rate.
	 */
	public final void paint(Graphics g) {
		switch(this.state) {
		case 0:
			drawBackground(g);
			this.stage.runBattleStep();
			//绘制伤害数字 
			drawDamageNumbers(g);
			break;
		case 1:drawBackground(g);
			this.mainMenu.render(g);
			break;
		}

		if(this.dialogOpen) {
			this.dialog.paint(g);
		}

	}

	private final void drawBackground(Graphics g) {
		// Clears the whole 240x320 screen to a fixed color before the map draws over it.
		g.setColor(3258218);
		g.fillRect(0, 0, 240, 320);
		if(this.map != null){
			this.map.paint(g);
		}
		 
		 hudY=70;
		 // Outside state 0, while showHud is false, the bar is drawn from y 249 with a height of
		 // 70.
		 if(!showHud && state!=0) {
			Painter.fillBar(g, 0, 249, 240, hudY);
		 } 

	}

	/**
	 * Each entry is {value, frame, x, y, flip, imageIndex}. An entry waits until the one before
	 * it reaches frame 3, which staggers the numbers. Finished entries are removed and the scan
	 * restarts. Image indexes above 3 use a 3-column sheet.
	 */
	private final void drawDamageNumbers(Graphics g) {
		loop: while(true) {
			if(this.damageNumbers == null) {
				return;
			}
			for(int i= 0; i < this.damageNumbers.size(); i++) {
			 int[] number= (int[]) this.damageNumbers.elementAt(i);
			 if(damageNumbers.size() > 1) {
				 // Drawing stops when the previous entry is still below frame 3. For example, with
				 // two new entries the first draws and moves to frame 1, then the second waits;
				 // two passes later the first is at frame 3 and the second starts.
				 if(i != 0 && ((int[]) damageNumbers.elementAt(i-1))[1] < 3) {
					 return;
				 }
			 }
			 if(number[1] >= this.numberRenderer.getFrameCount()) {
				 // When the last entry finishes, the whole Vector becomes null, so addDamageNumber
				 // makes a new one next time.
				 if(damageNumbers.size() == 1) {
					 damageNumbers.removeAllElements();
					 damageNumbers= null;
					 return;
				 }
				 damageNumbers.removeElement(number);
				 // restart the scan after removing an entry
				 continue loop;
			 }
			 this.numberRenderer.setFrame(number[1]);
			 this.numberRenderer.setPosition(number[2], number[3]);
			 if(number[5] > 3) {
				 // Sheets above index 3 are laid out with a frame width of one third of the image
				 // width, with the value passed along; the other sheets use the value as the draw
				 // index.
				 this.numberRenderer.drawMode= 2;
				 this.numberRenderer.setFrameLayout(this.numberImages[number[5]], this.numberImages[number[5]].getWidth() / 3,
						this.numberImages[number[5]].getHeight(),
						number[0]);
			 } else {
				 this.numberRenderer.drawMode= 1;
				 this.numberRenderer.setDrawIndex(number[0]);
				 this.numberRenderer.setImage(this.numberImages[number[5]]);
			 }
				this.numberRenderer.setFlip(number[4]);
			this.numberRenderer.paint(g);
			// Each pass moves every drawn entry on by one frame; an entry is removed on the first
			// pass that finds it at or past the renderer's frame count.
			number[1]++;
			}
			return;
		}
	}
	/**
	 * The renderer is built on the first call and reused afterwards; each entry starts at frame 0.
	 */
	public final void addDamageNumber(int value, int x, int y, int flip, int imageIndex)
	{
		if(this.damageNumbers == null) {
			this.damageNumbers= new Vector(1,1);
		}

		if(this.numberRenderer == null) {
			this.numberRenderer= new Sprite("/res/fight/number.a","/res/ui/num4.png",1);
		}
		{

		this.damageNumbers.addElement(new int[] { value, 0, x, y, flip, imageIndex});
		}
	}
	
	/**
	 * Also clears the static tables, including every queued enemy, so a new screen must run
	 * startLoad again. It needs stage to be set, which means startLoad step 0 has run.
	 */
	public final void unload() {
		effectTemplates= null;
		skillAnimations= null;
		enemyTable= null;
		this.host= null;
		if(this.damageNumbers != null){
			this.damageNumbers.removeAllElements();
		}
		this.damageNumbers= null;
		this.numberRenderer= null;
		this.stage.releaseCaches();
		this.stage= null;
		if(mainMenu != null) {
			mainMenu.dispose();
			mainMenu=null;
		}
		this.numberImages= null;
		this.map= null;
		System.gc();
		GameScreen.setKeyEnabled(true);
	}
	/**
	 * If a dialog is already open, the new message is not shown until closeDialog clears the old
	 * dialog. Keys on GameScreen are disabled in either case.
	 */
	public final void showDialog(String[] message) {
		MessageContent messageContent2= new MessageContent();
		messageContent2.setLabels(message);
		MessageContent messageContent;
		messageContent= messageContent2;  
		final GameScreen2 gameScreen2= this;
		if(gameScreen2.dialog== null) {
			gameScreen2.dialog= new DialogBox();
			gameScreen2.dialog.setContent(messageContent);
			gameScreen2.dialog.setListener(gameScreen2);
			gameScreen2.dialogOpen= true;
		}
		GameScreen.setKeyEnabled(false);
	}
	/**
	 * Closes the dialog, then runs pendingAction: 1 undoes the menu move, 2 clears status effects
	 * and sets state 2 so the next tick leaves, and 3 clears status effects and returns from
	 * battle. The action is reset to 0 so it runs only once.
	 */
	public final void dismissDialog(){
		closeDialog();
		switch(pendingAction){
		case 1:
			mainMenu.undoMove();
			break;
		case 2:
			stage.clearStatusEffects();
			state = 2;
			break;
		case 3:
			stage.clearStatusEffects();
			GameEngine.returnFromBattle();
			break;
		}
		pendingAction=0;
	}
	int pendingAction;
	
	/**
	 * Needs an open dialog, because the dialog is released without a null check; keys are enabled
	 * again afterwards.
	 */
	public final void closeDialog()
	{
		dialogOpen = false;
		dialog.release();
		dialog=null;
		Runtime.getRuntime().gc();
		GameScreen.setKeyEnabled(true);
	}
	/**
	 * The skill animations, one name a row: /res/fight/skill/<name>.a and .png.
	 */
	private static SkillFactory[] loadAnimations() {
		ConfigReader table= ConfigReader.load("/res/fight/animation.txt");
		// The count key sets the array size, and each row is keyed by its index as a string, from
		// 0 to count-1.
		SkillFactory[] factories= new SkillFactory[table.getInt("count")];
		for(int i= 0; i < factories.length; i++) {
			factories[i]= new SkillFactory();
			factories[i].name= table.getString(Integer.toString(i));
		}
		table.close();
		return factories;
	}

	/**
	 * The effect templates: id, name, kind, trigger, animation key (speed), linked
	 * effect (targetId), HUD icon frame, 1 when the value is a percent (active).
	 */
	private static Projectile[] loadEffects() {
		ConfigReader table= ConfigReader.load("/res/fight/effect.txt");
		Projectile[] effects= new Projectile[table.getInt("count")];
		for(int i= 0; i < effects.length; i++) {
			// Each row needs at least eight columns, and columns 0 and 2 to 7 must parse as ints,
			// or parsing throws.
			String[] cols= table.getRow(Integer.toString(i));
			effects[i]= new Projectile();
			effects[i].itemId= Integer.parseInt(cols[0]);
			effects[i].name= cols[1];
			effects[i].kind= Integer.parseInt(cols[2]);
			effects[i].trigger= Integer.parseInt(cols[3]);
			effects[i].speed= Integer.parseInt(cols[4]);
			effects[i].targetId= Integer.parseInt(cols[5]);
			effects[i].iconFrame= Integer.parseInt(cols[6]);
			effects[i].active= Integer.parseInt(cols[7]) == 1;
		}
		table.close();
		return effects;
	}

	/**
	 * Returns the first template only when id is 0, and null for any other value or an empty
	 * list.
	 */
	public static final SkillFactory findSkillAnimation(int id) {
		for(int i= 0; i < skillAnimations.length; i++) {
			if(id== 0) {
				return skillAnimations[i];
			}
		} 
		return null;
	}
	
	/**
	 * A linear scan that returns the first template with the given item id, or null.
	 */
	public static final Projectile findEffectTemplate(int itemId) {
		for(int i= 0; i < effectTemplates.length; i++) {
			if(effectTemplates[i].itemId == itemId) {
			 return effectTemplates[i];
			}
		} 
		return null;
	}
}
