/*
 * Shows a conversation script one line at a time in a bottom panel of a 240x320 screen, as spoken
 * text, centered narration or a paged list of options. enter stores the script and return state
 * and calls refresh, which loads the current line's action, speaker name and portrait and reports
 * every non-narration line to the scene controller. paint draws the line and stores the text page
 * count and option layout that handleKey reads, so key 14 on an option list needs a paint of that
 * list first. Key 19 steps through text pages, lines and sections. When the script ends, or key 18
 * cancels an option list, control goes back to the scene controller with the saved return state.
 */
package unnamed;

import com.GameEngine;
import com.Screen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DialogScreen implements Screen {

	/**
	 * Two font rows plus 10 pixels of padding; paint fits its text rows into this height minus 10,
	 * and the portrait and name plate sit just above it.
	 */
	private static int panelHeight = (Assets.fontHeight << 1) + 10;

	//对话脚本内容
	private TalkScript script;
	/**
	 * Together with line, indexes the script's per-section arrays; enter does not reset either
	 * one, only unload does.
	 */
	private int section;
	private int line;
	/**
	 * Passed to the scene controller's transition when the script finishes or an option list is
	 * cancelled.
	 */
	private int returnState;
	private int lineCount;
	private int action;
	/**
	 * Written by paint for spoken lines only; stays 0 for other actions, so key 19 then moves
	 * straight to the next line.
	 */
	private int pageCount;
	private Image image;
	/**
	 * cursorPage and cursorRow place the finger within the paged option list, while selection
	 * counts options from the first one across all pages.
	 */
	private int cursorPage;
	private String speakerName;
	private int textPage;
	private int[] toStates;

	private int cursorRow;
	/**
	 * -1 when the current line is not a choice; it indexes toStates when the script finishes.
	 */
	private int selection = 0;
	private boolean flip;
	
	/**
	 * Indexed by speaker id; entry 0 is empty, so drawSpeaker draws no name plate for speaker 0 or
	 * for ids outside the table.
	 */
	private static String[] speakerNames = new String[]{"","长老","真人","玄元真人","众人","管家","小少爷","水麒麟","邪菩萨","灵智禅师","唐文","楚湘弟子","苏幕遮","枯草","龙行空","何子亦","落羽仙","翡翠","王永传","飞头蛮","莫凡和尚","李小乐","六耳猕猴","莲瑶","何伯","修真者","王三金","黑衣人","凶玉女","虬龙","小孩","妇女","恶金童","活石狮","舍得师妹","唐鑫掌柜","雨瑕小师妹","“我”师兄","药童","小丸子师姐","玉清子师兄","清连山师兄","拾花师弟","海芸","北岸","左卫青","黄浩哲","戴金鲤","包子","董晓碗","小佳","小磊","小杰","王高","何鹏","何护卫","廖素皮","周老板","如花","似玉","姚护卫","割头小鬼","蛇蝎魔女","鬼姥姥","鬼婆婆","飞头怪","飞头蛮","翼犬","飞麟犬","野熊","狂暴熊","树精","董绍","鱼怪","盔鱼怪","鱼妖","百年鱼妖","六耳猴妖","女主角","修真者","黑衣人","凶玉女","虬龙","恶金童","石狮","水麒麟","老和尚","蛇蝎魔女"};



	public DialogScreen(GameEngine gameEngine) {
	 
		System.currentTimeMillis();
	}

	/**
	 * Shows the line at the current section and line position of the new script.
	 */
	public final void enter(TalkScript talkScript, int returnState, int option) {
		this.script = talkScript;
		GameEngine.log( returnState + "returnState");
		this.returnState = returnState;
		this.refresh();
	}
	public final boolean startLoad(int id) {
		return true;
	}
	/**
	 * Must run after every change of section or line, because paint and handleKey read the cached
	 * action, name, image and selection.
	 */
	private void refresh() {
		this.flip = !this.flip;

		//如果当前段没有文本，跳到最后一段
		if (script.kind == 2) {
			// Daily scripts hold six sections; an empty one falls back to section 5.
			if (script.texts[this.section] == null || script.texts[this.section].length <= 0) 
				this.section = 5;
		}
		// 1=对白, 2=旁白, 3=多结果选择
		this.action = script.actions[this.section][this.line];

		switch (this.action) {
		case 3:
			// 如果是多结果选择按钮，从第一项开始
			this.selection = 0;
			this.cursorRow = 0;
			this.cursorPage = 0;
			break;
		case 4:
			this.selection = 0;
			break;
		default:
			this.selection = -1;
			break;
		}
		
		// Type 4 scripts always get selection 0, so toStates can be indexed when they finish even
		// if no choice was shown.
		if(TalkScript.currentType==4){
			this.selection = 0;			
		}		
		
		this.lineCount = script.texts[this.section].length;
		int id = script.speakers[this.section][this.line];
		// Speaker 1000 borrows the name at index 10.
		if(id==1000){
			id=10;
		}
		this.speakerName = id >= 0 && id < speakerNames.length ? speakerNames[id] : null;

		Image image = null;
		// Switches on the raw id, so 1000 is matched on its own and loads the same portrait as 10.
		switch (script.speakers[this.section][this.line]) {
		case 10:
			image = Assets.loadImage("/res/npc/head/10.png");
			break;
		case 8:
			image = Assets.loadImage("/res/npc/head/8.png");
			break;
		case 23:
			image = Assets.loadImage("/res/npc/head/23.png");
			break;
		case 20:
			image = Assets.loadImage("/res/npc/head/20.png");
			break;
			case 1000:
				image =Assets.loadImage("/res/npc/head/10.png");
				break;
		default:
			image = null;
		}
		this.image = image;
		this.toStates = script.toStates;

		// Narration lines are the only ones not reported to the scene controller.
		if (this.action != 2) {// 动作
			this.sceneController.triggerEvent(script.speakers[this.section][this.line],
					script.values[this.section][this.line], TalkScript.currentType);
		}
	}
	private void clearSpeaker(){
		this.image = null;
		this.fingerImage = null;
		this.sceneController.faceNpc(this.script.speakers[this.section][this.line]);
	}
	
	/**
	 * Every path returns false, including the early returns inside the option list.
	 */
	public final boolean handleKey(int key) {
		switch (key) {
			// Key 13 moves up; on the first row of the first page the cursor stays where it is.
			case 13:
				this.action = script.actions[this.section][this.line];
				if(this.action==3){
					this.selection--;
					if(this.selection<0){
						this.selection=0;
					}
					this.cursorRow--;
					if (this.cursorRow < 0) {
						// 如果是第一页，直接返回
						if (this.cursorPage <= 0) {
							this.cursorPage = 0;
							this.cursorRow = 0;
							return false;
						}
						// 前一页
						this.cursorPage--;
						// The previous page is full (two options a page), so the cursor lands on
						// its last row, the option the selection already points at.
						this.cursorRow = 1;
					}						
				}
				break;

			// Key 14 moves down; optionLayout comes from the last paint of this list.
			case 14:
				this.action = script.actions[this.section][this.line];
				// 是分支
				if(this.action==3){
					this.selection++;
					this.cursorRow++;
					// 如果已到了本页的尽头了
					if (this.cursorRow >= this.optionLayout[1]) {
						this.cursorRow = 0;
						// 如果是最后一页，回到第一项
						if (this.cursorPage >= this.optionLayout[0]) {
							this.cursorPage = 0;
							this.selection = 0;
							return false;
						}
						this.cursorPage++;// 下一页第一个
						// optionLayout[0]是最后一页，optionLayout[1]是本页的行数
	
					}	
				}
				break;
	
			// Cancels the choice: the transition gets -1 instead of a toStates entry.
			case 18:	
				this.action = script.actions[this.section][this.line];
				if(this.action==3){
					clearSpeaker();
					this.sceneController.transition(this.returnState,-1);
					return false;
				}
				break;
			case 19:
				clearSpeaker();
				//判断文本是否完成
				boolean finished = false;
				// More wrapped text remains on this line, so only the page advances.
				if (this.pageCount > 1 && this.textPage + 1 < this.pageCount) {
					// 没有结束
					this.textPage++;
				} else {
					this.pageCount = 0;
					this.textPage = 0;//每一句重新开始计算进度
					// A next-line value of -1 means "follow on", -2 ends the script, and any other
					// value jumps to that line in the same section.
					if (script.nextLines[this.section][this.line] != -1) {
						if (script.nextLines[this.section][this.line] == -2) {
							finished = true;
						} else {
							this.line = script.nextLines[this.section][this.line];
						}
					} else {
						if(this.action==3){
							this.line+=this.selection+1;
						}else{
							this.line++;	
						}
						
						if (this.line >= this.lineCount) {
							this.line = 0;
							// 如果不是日常对话
							if (script.kind != 2) {
								this.section++;
								if (this.section >= script.sectionCount)
									finished = true;
							}
						}
						
					}
				}
				if(!finished)//如果文本进度没有完成，刷新
					refresh();
				else{//如果文本已经完成
						int type = TalkScript.currentType;								
						GameEngine.log("val select:"+this.selection);
						// toStates is indexed by the chosen option, or by 0 for type 4 scripts; a
						// missing toStates sends -1.
						this.sceneController.transition(this.returnState,this.toStates==null?-1:this.toStates[this.selection]);
						// 类型4时再处理选项后第二个状态值
						if(type==4){
							// Type 4 keeps a second value per option two slots further on. For
							// example, selection 1 uses toStates[1] for the transition and applies
							// toStates[3] if it is positive.
							if(toStates[this.selection+2]>0){
								
							this.sceneController.applyStateValue(toStates[this.selection+2]);
							}
						}
					}
			}

		return false;
		}

		public final boolean handleRelease(int key) {
			return false;
		}

		public final boolean handleDrag(int x, int y) {
			return false;
		}

		public final void tick() {
		}

		public final void paint(Graphics graphics) {
			//对话所有的动作-绘制
			switch (this.action) {
			// 对白
			case 1: {
				String text = script.texts[this.section][this.line];
				int left = 0;
				// The panel spans the full 240-pixel width at the bottom of the 320-pixel screen.
				int top = 320 - panelHeight;
				int right = 240;
				int bottom = 320;
	
				//text 字符串内容
				//textColor 文字颜色
				//bgColor 背景色
				int textColor = 0xffffff;
				int bgColor = 0;
				int textLeft = 8;
				int width =  right - left;
				int height =  bottom - top;
				int y=5;
	
				//绘制面板背景
				Painter.drawPanel(graphics, left, top, width, height);

				//行高
				int rowHeight=Assets.fontHeight;
				//文本行数
				int lineTotal = Assets.countLines(text, width-16, Assets.font);
				int rows=Assets.divide(height-10, rowHeight);
				// Page count = wrapped lines / rows that fit, rounded up. For example, 5 lines with
				// 2 rows per page gives 3 pages. Key 19 reads this value to decide when to leave
				// the line.
				int pages=Assets.divide(lineTotal, rows);
				
				Assets.drawText(graphics, text, left + textLeft, top + y,
						width - textLeft * 2, height - y*2, textColor, rows, textPage);
				// Recomputed on every paint, so key 19 sees the page count for the text as it was
				// last drawn.
				pageCount = pages;
				// 绘制说话人头像和名字
				drawSpeaker(graphics);
				break;
			}

			// 旁白
			case 2:
				// Narration is centered on the screen at (120, 160) in a 200-pixel width, with no
				// panel or speaker.
				GameEngine.resourceCache.drawCenteredText(graphics,script.texts[this.section][this.line], 120,
						160, 200, 0xffffff);
				break;

			case 3: { //动作3的多结果选择按钮
				if (fingerImage == null)
					fingerImage = Assets.loadImage("/res/data/talk/finger.png");
				// Options for one choice are stored as a single text field separated by "&".
				String[] options = Assets.splitStrings(script.texts[this.section][this.line],"&");
				// As the comment under key 14 says, the returned array holds the last page index
				// and the row count of the current page.
				this.optionLayout =GameEngine.resourceCache.drawOptions(graphics,
						options, 0,
						320 - panelHeight, 240, panelHeight, cursorRow, cursorPage,
						fingerImage);
				// 绘制说话人头像和名字
				drawSpeaker(graphics);
				break;
			}
		}

	}
	/**
	 * Clears the shared script type as well, so a later refresh does not treat the next script as
	 * type 4 until load sets the type again.
	 */
	public final void unload(){
		this.script = null;
		TalkScript.currentType = -1;
		this.section = 0;
		this.line = 0;
		this.textPage=0;
		this.pageCount=0;
		
	}

	private SceneController sceneController;
	private Image fingerImage;
	private int[] optionLayout;


	public final void setSceneController(SceneController sceneController) {
		this.sceneController = sceneController;
	}

	/**
	 * Draws the portrait flush right with its bottom edge on the panel top, and the name plate
	 * above the panel's left edge.
	 */
	private final void drawSpeaker(Graphics g) {
		if (this.image != null) {
			g.drawImage(this.image, 240 - this.image.getWidth(), 320 - panelHeight - this.image.getHeight(), 0);
		}
		if (this.speakerName != null && !this.speakerName.equals("")) {
			String string = this.speakerName;
			int left = 0;
			int top = 320 - panelHeight - Assets.font.getHeight()-10;
			// The plate is 20 pixels wider than the name and 10 pixels taller than the font, so
			// the centering below gives a 10-pixel left inset and a 5-pixel top inset.
			int right =0+ Assets.font.stringWidth(this.speakerName)+20;
			int bottom = top +  Assets.font.getHeight()+10;
		
				int textLeft = (right - left - Assets.font.stringWidth(string))>>1;
				int textTop = ( (bottom - top) - Assets.font.getHeight())>>1;
				//绘制背景
				Painter.drawPanel(g, left, top, right-left, bottom-top);
				g.setColor(0xffffff);
				g.drawString(string, left + textLeft, top + textTop , Graphics.TOP | Graphics.LEFT);
		}
	}
}
