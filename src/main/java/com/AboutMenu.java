/*
 * Shows an about screen and paged help text: open(page) chooses the text groups and title index,
 * then counts the wrapped lines and pages for each group. paint draws either the paged groups or
 * the word-wrapped aboutText. handleKey scrolls and turns pages. open must run before paint or
 * handleKey, because pages, pageLines, lineCounts and totalPages are only filled there.
 */
package com;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.Assets;
import unnamed.BackButton;
import unnamed.Painter;
import unnamed.TitleBar;

public final class AboutMenu {
	private String[][] pages = null;
	/**
	 * pageLines[i] is the page count of group i, and totalPages is their sum.
	 */
	private int[] pageLines;
	private int totalPages = 0;
	private int lineHeight; // 内容行高
	private int viewHeight; // 窗口高度
	private int linesPerView; // 每页显示的行数
	private int currentPage;
	private String[] helpLines;
	private String[] aboutLines;
	private String[] menuTitles;
	private String[] menuItems;
	private int scrollOffset;
	private TitleBar titleBar = null;
	private BackButton backButton = null;
	private int selectedLine;
	private int contentHeight;
	/**
	 * lineCounts[i] is the number of wrapped screen lines in group i, counted at the same
	 * characters per line that paint uses.
	 */
	private int[] lineCounts;
	public AboutMenu(GameEngine engine) {
		if (titleBar == null) {
			this.titleBar = new TitleBar();
			this.titleBar.setBounds(5, 5, 230, 30);
			this.titleBar.setTitleImage(Assets.loadImage("/res/ui/optitle.png"), 0,
					3, 1);
		}

		if (backButton == null) {
			backButton = new BackButton();
			backButton.layout(230 + 5, 38, 320 - 50);

		}
	}

	/**
	 * 0 draws the paged groups and 1 draws aboutText with wrapping. open sets 1 only for page 0.
	 */
	private int mode = 0;
	/** 游戏关于 */
	private String aboutText = "星河示例工作室为游戏的软件著作权"
			+ "\n客服邮箱：service@xinghe.example" + "\n客服电话：000-0000000"
			+ "\n星河示例出品" + "\n感谢使用";

	public final void open(int page) {
		mode = 0;
		totalPages = 0;
		currentPage = 0;
		// Help lines are built for every nonzero page, so cases 1 and 2 can both use them.
		if (page > 0) {
			helpLines = new String[] { //
					"-基本操作之章-",
					"行走界面：",
					"“2”、“8”、“4”、“6”键或 “上”、“下”、“左”、“右”键控制人物行走。",
					"“确定键”或“5”键触发对话，继续对话等。", " 左软键打开菜单", "-游戏简介-",
					"唐文，一个现代人因为机缘拜于一个神秘古老的修真门派，一切有因必有果。"
							+ "他能来到这里是因为他就是这个现代社会妖孽横行的阴暗界的救世主，从这里开始了他传奇的一生！" };
		}
		switch (page) {
		case 0: // 关于
			mode = 1;
			String companyInfo = GameConfig.aboutUs;
			String[] briefInfo = new String[] { // 简介内容
					"关于我们",
					"公司名称：",
					"云帆示例",
					"本游戏由云帆示例提供",
					"客服邮箱：",
					"service@yunfan.example",
					"客服电话：",
					"000-0000001"
			};
			String[] companyLines = GameConfig.split(companyInfo, "\r\n");
			if(companyLines == null){
				pages = new String[][] { briefInfo };
			}else{
				pages = new String[][] { briefInfo };
			}
			// 标题文字
			titleBar.setTextIndex(0);
			break;
		case 1: // 帮助文档
			pages = new String[][] { helpLines };
			// 标题文字
			titleBar.setTextIndex(1);
			break;
		// An empty group counts zero lines and so zero pages, so here totalPages matches page 1.
		case 2:
			pages = new String[][] { helpLines,
					new String[0],
					new String[0],
					new String[0]
			};
			// 标题文字
			titleBar.setTextIndex(2);
			break;
		}
		// With a view this tall, a 16-pixel font gives 200 lines per page, so one group usually
		// fits on a single page.
		viewHeight = 3200;
		int defWidth = Assets.font.stringWidth("啊"); // 单个字符宽度
		lineHeight = Assets.font.getHeight(); // 最大行高
		// For a 12-pixel glyph, 210/12 = 17 characters per line.
		int charWidth = 210 / defWidth; // 每行显示字符数
		linesPerView = viewHeight / lineHeight;
		pageLines = new int[pages.length];
		lineCounts = new int[pages.length];
		for (int i = 0; i < pages.length; i++) {
			int totalLines = 0;
			pageLines[i] = 0;
			// 根据行宽计算出每行对应的行数
			for (int j = 0; j < pages[i].length; j++) {
				// 除数+1
				totalLines += pages[i][j].length() % charWidth == 0 ? pages[i][j]
						.length()
						/ charWidth
						: pages[i][j].length() / charWidth + 1;
				lineCounts[i] += pages[i][j].length() % charWidth == 0 ? pages[i][j]
						.length() / charWidth : pages[i][j].length()
						/ charWidth + 1;
			}
			contentHeight = lineCounts[0];
			// 每组内容的页数
			pageLines[i] += totalLines % linesPerView == 0 ? totalLines
					/ linesPerView : totalLines / linesPerView + 1;
			totalPages += pageLines[i]; // 总共页数
		}
	}

	/**
	 * 绘制界面
	 */
	public final void paint(Graphics g) {
		Painter.drawBackground(g, 0, 0, 240, 320);
		if (mode == 0) {
			g.setColor(0xFFFFFF);
			g.setFont(Assets.font);
			int y = 43 + scrollOffset;
			int pageNum = 0;
			// 找出当前页所在的内容组
			int group;
			// Add up page counts until the total passes currentPage, then step back so pageNum is
			// the group's first page. With pageLines {2,1} and currentPage 2, this stops at group
			// 1 with pageNum 2.
			for (group = 0; group < pages.length; group++) {
				pageNum += pageLines[group];
				if (pageNum >= currentPage + 1) {
					pageNum -= pageLines[group];
					break;
				}
			}
			g.setClip(10, lineHeight << 1, 240, 280 - (lineHeight << 1));
			// Shifts up past the pages already shown in this group, so the current page starts at
			// the top.
			y -= (currentPage - pageNum) * linesPerView * lineHeight;
			int charWidth = 210 / g.getFont().stringWidth("上");
			for (int i = 0; i < pages[group].length; i++) {
				// 根据这里计算行数注意每行不能超出屏幕
				int breakLine = pages[group][i].length() / charWidth;
				if (0 == (pages[group][i].length() % charWidth))
					breakLine--;
				for (int j = 0; j < breakLine + 1; j++) {
					g.drawString(
							pages[group][i].substring(charWidth * j,
									(pages[group][i].length() < charWidth * j
											+ charWidth ? pages[group][i]
											.length() : charWidth * j
											+ charWidth)), 0x0a, y + 5,
							Graphics.TOP | Graphics.LEFT);
					y += lineHeight + 1;
				}
			}
			g.setClip(0, 0, 240, 320);
			g.drawString((currentPage + 1) + "/"
					+ totalPages, 100, 300,
					Graphics.TOP | Graphics.LEFT);
			g.drawString("返回", 190, 300, Graphics.TOP | Graphics.LEFT);

			// The down-key limit is the page's wrapped line count less 5, so 12 lines allow
			// selectedLine up to 6.
			contentHeight = lineCounts[currentPage] - 5;
			backButton.setPosition(contentHeight);
			backButton.setIndex(selectedLine);
			backButton.setEnabled(true);
			backButton.drawBar(g);

		} else {
			Font f = g.getFont();
			f.getHeight();
			g.setColor(255, 255, 255);
			drawWrappedText(g, aboutText, 5, 8 + 32, 230 + 5,
					260, 0xffffff);
			g.drawString("返回", 240 - f.stringWidth("返回") - 30, 320
					- f.getHeight() - 5, Graphics.TOP | Graphics.LEFT);
		}
		// 绘制标题
		titleBar.paint(g);
	}

	/** 自动换行绘制文字，返回超出显示区域时的内容高度，未超出时返回0 */
	private static int drawWrappedText(Graphics g, String message, int xx,
			int yy, int limit, int height, int color) {
		g.setClip(5, 8 + 32, 235, 260);
		g.setColor(0xFFFFFF);
		Font fn = g.getFont();
		int fontHeight = fn.getHeight();
		int curHeight = 0;
		boolean isspill = false;
		int msgLen = message.length(), mtLen = 0, spos = 0;
		int lineIndex = 0;
		char substr;
		// Each pass draws one line. The inner loop grows it until a newline, or until one more
		// character would reach limit pixels.
		while (spos < msgLen) {
			do {
				substr = message.charAt(mtLen + spos);
				// 遇到换行符或再加一个字符会超出行宽时换行
				if (substr == '\n'
						|| fn.substringWidth(message, spos, mtLen + 1) >= limit)
					break;
				mtLen++;
			} while (mtLen + spos < msgLen);

			g.drawSubstring(message, spos, mtLen, 5, (8 + 32) + fontHeight
					* lineIndex, Graphics.TOP | Graphics.LEFT);
			// 切割字符串
			spos += substr == '\n' ? mtLen + 1 : mtLen;
			mtLen = 0;
			// 记录当前行数
			lineIndex++;
			if (lineIndex > (height / fontHeight))
				isspill = true;
		}
		// This equals lineIndex*fontHeight. With height 260 and a 20-pixel font, 13 lines fit, and
		// 15 lines return 300.
		if (isspill)
			curHeight = (height / fontHeight) * fontHeight
					+ ((lineIndex - (height / fontHeight)) * fontHeight);
		g.setClip(0, 0, 240, 320);
		return curHeight;
	}

	public final void release() {
		pages = null;
		pageLines = null;
		helpLines = null;
		aboutLines = null;
		menuTitles = null;
		menuItems = null;


		titleBar = null;
		backButton = null;
		System.gc();
	}

	public final int handleKey(int keyNum) {
		switch (keyNum) {
		case 13: // up key
			if (selectedLine > 0) {
				selectedLine--;
				scrollOffset += lineHeight + 3;
			}
			break;
		case 14: // down key
			if (selectedLine < contentHeight - 1) {
				selectedLine++;
				scrollOffset -= (lineHeight + 3);
			}
			break;
		case 15: // 向左翻页
			selectedLine = 0;
			if (currentPage == 0) {
				// With 3 pages, 0 becomes 3, then (3-1)%3 = 2, the last page.
				currentPage = totalPages;
			}
			currentPage = (currentPage - 1) % totalPages;
			scrollOffset = 0;
			break;
		case 16: // 向右翻页
			selectedLine = 0;
			currentPage = (currentPage + 1) % totalPages;
			scrollOffset = 0;
			break;
		case 18: // 选择.
			scrollOffset = 0;
			selectedLine = 0;
			// Select returns 1, and every other key returns -1.
			return 1;
		default:
			break;
		}
		return -1;
	}
}
