/*
 * Runs a day-by-day character-raising game on a fixed 176x220 MIDP canvas. The player picks
 * actions at home, school, a cafe and a store; each action changes eight attributes and money,
 * until a script event ends the game with a result screen. A thread started by startGame ticks
 * about every 100 ms, advances the frame counters of timed screens, starts any queued script event
 * and forces a repaint. keyPressed, on the UI thread, changes screen, subScreen, cursor and
 * choice, which paint reads to pick what to draw, and several draw methods themselves finish
 * activities and advance the day. Script events, items and text come from one resource read by
 * loadData, key handlers queue at most one event for runEvent to execute on the game thread, and
 * progress is kept in one RMS record written by saveGame and read by loadGame.
 */
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class GameCanvas extends Canvas implements Runnable {   
	// 通用定义
	private static final int EVENT_FRAMES = 100; // 活动动画的帧数
	/**
	 * Scene images are drawn starting at this y, and the translucent overlays of the activity
	 * screens start here too; the strip above holds the day label on the frame image.
	 */
	private static final int HEADER_HEIGHT = 21; // 画面上头的高度
	/**
	 * Every layout coordinate in this class is an absolute pixel position that assumes this width
	 * and the height below; nothing scales to the real canvas size.
	 */
	private static final int SCREEN_WIDTH = 176;
	private static final int SCREEN_HEIGHT = 220;
	/**
	 * Soft keys are matched on raw key codes before getGameAction: the left one is treated as FIRE
	 * and the right one yields game action 0, so handlers that offer a way back test keyCode
	 * against KEY_RIGHT_SOFT directly.
	 */
	private static final int KEY_LEFT_SOFT = -6;  // 左软键值
	private static final int KEY_RIGHT_SOFT = -7; // 右软键值
 
	// 共用图片
	private static Font font;// 字体

	static {
		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);// 小号字体
	}
	/**
	 * Static initializers run in textual order, so the static block has already set font when this
	 * reads its height; it is used to lift prompt text by one line height.
	 */
	private static final int fontHeight = GameCanvas.font.getHeight(); 
	
	/**
	 * The run loop keeps going only while this still refers to the thread running it; stopGame
	 * clears it and startGame replaces it, and either makes the old loop end at its next check.
	 */
	Thread gameThread;  // 游戏线程
	/**
	 * Holds the eight-value attributes array, the five inventory slots, usedSlots and the worn
	 * clothes and accessory indexes; a new game replaces the whole object, and saveGame and
	 * loadGame copy these fields to and from the record.
	 */
	private GameState gameData;	// 记录人物属性，以便存档
	
	/**
	 * Set from itemTypes when a consumable is used and kept until the next consumable, so a type-4
	 * event condition can match that type on any later visit to the home inventory page.
	 */
	private int lastItemType;      // 记录最后一次使用道具的类型，当做事件条件
	/**
	 * One-based index into effectImages with 0 for none; a type-1 script effect sets it and
	 * drawDialogue resets it when a dialogue finishes. It is only drawn over speaker 1.
	 */
	private byte effectIndex;		// 特效序号
	/**
	 * One-based index into speakerImages with 0 meaning a narration box without a portrait.
	 */
	private byte speakerIndex;	// 说话人序号
	/**
	 * Serves two roles: on dialogue and save prompts it is the screen to return to, while on
	 * SCREEN_BUY_PROMPT it is 0 for the yes/no box, 1 for not enough money, 2 for a full inventory
	 * and 3 for a finished purchase.
	 */
	private int pendingState;		// 要返回的画面或购买结果
	/**
	 * Read by both paint and keyPressed to dispatch; changeScreen is the normal way to set it
	 * because it also resets cursor, subScreen and frameCounter and starts or stops music.
	 */
	private int screen;				// 记录场景
	/**
	 * Meaning depends on screen: on the scene screens 0 is the action bar, 1 the outing menu, and
	 * most other values come from cursor + 1 when an action button is pressed, so button order and
	 * these numbers must stay in step.
	 */
	private int subScreen;			// 子画面

	/**
	 * These values double as script codes: a type-1 event condition stores the screen value plus
	 * one, and a type-7 event effect stores it minus one, so the store screen 6 appears as 7 and 5
	 * respectively.
	 */
	private static final int SCREEN_LOGO = 0;			// Logo画面
	private static final int SCREEN_TITLE = 1;		// 标题画面
	private static final int SCREEN_HOME = 2;		// 家里画面
	private static final int SCREEN_SCHOOL = 3;	// 学校画面
	private static final int SCREEN_STREET = 4;		// 街上画面
	private static final int SCREEN_CAFE = 5;			// 咖啡屋画面
	private static final int SCREEN_STORE = 6;		// 商店画面
	private static final int SCREEN_DIALOGUE = 7;	// 事件画面
	private static final int SCREEN_INTRO = 8;		// 片头画面
	private static final int SCREEN_BUY_PROMPT = 9;	// 购买确认
	private static final int SCREEN_RESULT = 10;	// 结局画面
	private static final int SCREEN_SAVE_PROMPT = 11;	// 保存提示
	private static final int SCREEN_RESTART_PROMPT = 12;	// 重新游戏提示

	/**
	 * Shown in pages of 18 characters, two rows of 9; runEvent builds it from script text or from
	 * an attribute change before switching to SCREEN_DIALOGUE.
	 */
	private String dialogText;	// 对话文本
	/**
	 * Shared selection index whose meaning depends on the screen: a menu row, an action button, a
	 * destination, an inventory slot, a shop row or, in dialogue, the page number.
	 */
	private int cursor;				// 游标位置
	/**
	 * Selected answer in the buy and use-item prompts, kept apart from cursor because cursor still
	 * holds the shop row or slot; on the result screen it holds the winning attribute index 1..7.
	 */
	private int choice;				// 选择项
	/**
	 * Reset to 0 by changeScreen; activity screens add 2 per tick and the intro and result screens
	 * add 1, and the draw methods compare it with fixed frame counts.
	 */
	private int frameCounter;		// 画面内的帧计数器
	
	/**
	 * playIntro also synchronizes on this object to get a timed wait, then swaps it for a second
	 * image and finally sets it to null.
	 */
	private Image logoImage;	// Logo画面综合图
	private Image menuImage;	// 通用菜单背景
	private Image titleImage;	// Logo文字图
	private Image girlImage;	// 主角图
	// Frame Images
	private Image frameImage;	// 画面框
	private Image menuTextImage;	// 菜单文字1
	private Image selectedMenuTextImage;	// 菜单文字2
	private Image selectImage;	// 选择木板
	/**
	 * Marks the selected entry on the action bars, the outing menu and the sound page.
	 */
	private Image starImage;	// 星型图案
	// 场景图片
	private Image homeImage;	// 家图片
	private Image coffeeImage;	// 咖啡屋图片
	private Image schoolImage;	// 学校图片
	private Image storeImage;	// 商店图片
	private Image streetImage;	// 外景图片
	// Pics For Character Status
	private Image backImage;		// 返回键图片
	private Image bodyImage;		// 主角身体图片
	/**
	 * Clothing layer drawn over bodyImage; it is reloaded from /y0.png for no clothes, or from
	 * /yN.png with N = itemTypes of the worn clothes + 1 whenever clothes change.
	 */
	private Image heroineImage;	// 主角服装图片
	// 动作
	private Image actionImage;				// 通用动作组合图片
	/**
	 * Both action strips hold 27x13 button labels stacked at 13-pixel steps; drawClippedImage cuts
	 * one label out by its source y, the selected strip giving the highlighted look.
	 */
	private Image selectedActionImage;	// 选中的通用动作组合图片
	private Image goImage;					// Go图片
	private Image goSelectedImage;			// 选择Go图片
	private Image propertyImage;			// 属性标题
	private Image buttonNormalImage;		// 按钮背景未选中时
	private Image buttonSelectedImage;		// 按钮背景选中时

	// 事件动画
	private Image cook0Image, cook1Image;	// 图片(做饭)
	private Image sleep0Image, sleep1Image;	// 图片(睡觉)
	private Image read0Image, read1Image;		// 图片(看书)
	private Image show0Image, show1Image;	// 图片(表演)
	private Image swim0Image, swim1Image;		// 图片(游泳)
	/**
	 * Indexed by effectIndex - 1.
	 */
	private Image[] effectImages = new Image[4];	// 叠加在晓萌立绘上的特效图片
	/**
	 * Indexed by speakerIndex - 1.
	 */
	private Image[] speakerImages = new Image[4];	// 说话人立绘
	// 物品相关
	private Image tabImage;	// 分类图片
	private Image itemIconImage;	// 分类标签图标
	/**
	 * Indexed directly by item index 0..9; accessory icons below are indexed by item index - 10
	 * for items 10..20.
	 */
	private Image[] clothesImages = new Image[10];	// 衣服图标
	private Image[] accessoryImages = new Image[11];			// 饰品图标
	private Image tagImage, toolImage;	// 选中标记，道具图标
	private Image cosmeticsImage;		// 化妆品图标
	private Image activityNameImage;	// 活动名称图片
	private Image winImage;	// 获胜画面
	private Image failImage;	// 失败

	/**
	 * Starts at 1 and grows by one per completed sleep; loadGame treats a saved value of 80 or
	 * more as a finished game and offers a restart.
	 */
	private int dayCount = 1;	// 记录天数
	/**
	 * Only consulted when music would start on entering home and when the sound page opens;
	 * turning it off does not stop a player that is already running.
	 */
	private boolean soundOn = true;	// 是否开启音效
	private int money;	// 金钱
	/**
	 * Created on entering home with sound on and released on returning to the title; showNotify
	 * and hideNotify restart and stop it.
	 */
	private Player player;	// 背景音乐播放器
	/**
	 * Set by showNotify when the canvas is shown again; while true, overlay screens first redraw
	 * the view beneath once, and drawDayScene also repaints the bottom panel and clears the flag.
	 */
	private boolean dirty;	//	改动标志，是否重绘
	
	// 事件相关的(剧本数据)
	private boolean inEvent = false;	// 在事件中吗？
	/**
	 * Raised by a key handler, the end of sleep or a used item when an unfinished event's
	 * conditions hold; the run loop clears it and runs pendingEventIndex on its next tick.
	 */
	private boolean eventPending;	// 有待执行的事件
	private byte pendingEventIndex;	// 待执行的事件序号
	/**
	 * runEvent spins in pause calls while this is true, and drawDialogue clears it after the last
	 * page, so a dialogue step waits for the player.
	 */
	private boolean dialogActive;		// 对话标志
	/**
	 * Read as a signed byte, so the script holds at most 127 events.
	 */
	private byte eventCount;				// 事件数量
	
	/**
	 * Per event, a list of conditions, each a byte array whose first entry is the condition type
	 * and the rest its arguments; loadData gives each type a fixed length.
	 */
	private byte[][][] eventConditions;	// 事件条件数据
	/**
	 * Same layout as eventConditions, for the effects that runEvent applies in order.
	 */
	private byte[][][] eventEffects;	// 事件效果数据
	/**
	 * Only a type-2 (exact day) condition marks an event done, so events without one can fire
	 * again whenever their conditions hold.
	 */
	private boolean[] eventDone;		// 事件已触发标志
	
	// Text
	private char[] textChars;		// 文字数据
	/**
	 * textOffsets[i] is where text entry i+1 starts in textChars and textLengths[i] its character
	 * count; getText takes a one-based index.
	 */
	private short[] textOffsets;		// 文字偏移量
	private short[] textLengths;	// 文字长度

	// Items
	private byte[] itemTypes;	// 道具类型
	/**
	 * Read as a signed byte, giving at most 127 items.
	 */
	private byte itemCount;	// 道具数量
	/**
	 * 37 names in four ranges of item index: 0-9 clothes, 10-20 accessories, 21-27 cosmetics and
	 * 28-36 tools; the inventory and shop code picks icons, tabs and list windows by the same
	 * bounds.
	 */
	private String[] itemNames = new String[] { "无袖上衣",  // 物品名称
			"性感小吊带", "风衣", "泳装", "晚装", "旗袍", "运动装", "流苏披肩", "真丝围巾",
			"蕾丝内衣", "彩色发卡", "琥珀项链", "珍珠项链", "红宝石耳环", "蓝宝石戒指", "猫眼石胸针",
			"髓玉指环", "珊瑚坠饰", "钻石戒指", "白金手链", "星石耳环", "睫毛膏", "唇彩", "眼影",
			"香水", "丰乳霜", "粉底", "指甲油", "形与美", "时尚杂志", "文学杂志", "养颜胶囊",
			"木糖醇", "机能饮料", "明星指南", "防狼喷雾", "护身符" };
	// 道具的说明
	private String[] itemDescriptions = new String[] { "魅力+4  气质+3  自信+5 ",
			"魅力+8  艺术+4  自信+3 ", "魅力+4  气质+2  艺术+3  勇气+3 ",
			"魅力+10 自信+3  艺术+3  运动+2  ", "魅力+20 气质+15 自信+10 艺术+10 知识+5  运动-10",
			"魅力+30 气质+20 自信+15 艺术+20 运动-5 ", "魅力+5  气质+5  运动+20 勇气+15",
			"魅力+10 气质+9  自信+10 艺术+5  运动-3 ", "魅力+10 气质+4  自信+10 艺术+5 ",
			"魅力+10 气质+5  自信+15 艺术+5  运动+5 ", "魅力+1  气质+1  艺术+1 ",
			"魅力+1  气质+1  知识+5  艺术+7 ", "魅力+3  气质+3  知识+3  艺术+6 ",
			"魅力+9  知识+8  艺术+15", "魅力+8  气质+9  艺术+15", "魅力+6  气质+8  知识+8  艺术+9 ",
			"魅力+12 气质+3  知识+10 艺术+12", "魅力+10 气质+4  知识+10 艺术+15",
			"魅力+15 气质+12 知识+5  艺术+5  勇气+10 自信+6", "魅力+12 气质+10 知识+8  艺术+10",
			"魅力+5  气质+2  知识+4  艺术+4 ", "魅力+2  气质+1  自信+2 ", "魅力+2  气质+1  自信+3 ",
			"魅力+1  气质+2  自信+2 ", "魅力+1  气质+1  自信+3 ", "魅力+5  气质+5  自信+10",
			"魅力+2  气质+1  自信+2 ", "魅力+1  气质+1  自信+2", "魅力+1  自信+1 ", "知识+1  自信+1 ",
			"魅力+1  自信+1 ", "运动+1", "运动+2", "魅力+10 气质+10 自信+10 艺术+5  知识+5 ",
			"自信+1  勇气+1 ", "自信+1", "魅力+1  气质+1  艺术+1 " };	// 物品说明

	// 效果
	private byte[] itemEffectIds;	// 道具效果
	// 种类(1:服装 2:佩戴 其他:使用后消耗)
	private byte[] itemKinds;
	// 标志(未使用)
	private byte[] itemFlags;
	// 价格
	private int[] itemPrices;

	/**
	 * Sets full screen, starts on the logo screen, then loads the script data and every image. All
	 * loading shares one try block, so the first failure skips every later load and is only
	 * printed.
	 */
	public GameCanvas() {
		// 设为全屏
		this.setFullScreenMode(true);
		// 初始化游戏数据
		gameData = new GameState();
		// 当前画面为Logo画面
		screen = SCREEN_LOGO;
		// 读取数据并生成各种资源
		try {
			// Fills the event, item and text tables that nearly every handler, the inventory and
			// the shops read.
			loadData("/234"); // 读取数据

			logoImage = Image.createImage("/logo.png"); // Logo画面综合图
			menuImage = Image.createImage("/menu.png"); // 菜单通用背景
			titleImage = Image.createImage("/title.png"); // Logo文字
			girlImage = Image.createImage("/girl.png"); // 主角
			frameImage = Image.createImage("/frame.png");	// 画面框
			menuTextImage = Image.createImage("/text1.png"); // 菜单文字1
			selectedMenuTextImage = Image.createImage("/text2.png"); // 菜单文字2
			selectImage = Image.createImage("/select.png"); // 选择木板
			starImage = Image.createImage("/star.png");	// 星型图案
			homeImage = Image.createImage("/home.png"); // 家
			coffeeImage = Image.createImage("/coffee.png"); // 咖啡屋
			schoolImage = Image.createImage("/school.png"); // 学校
			storeImage = Image.createImage("/store.png");	// 商店
			streetImage = Image.createImage("/street.png"); // 外景
			backImage = Image.createImage("/back.png");		// 返回
			bodyImage = Image.createImage("/body.png");		// 主角身体图
			// The default clothing layer; handleUseItemKeys and loadGame swap in another /y file
			// when clothes are worn.
			heroineImage = Image.createImage("/y0.png");	// 主角服装图片

			actionImage = Image.createImage("/action.png"); // 通用动作群
			selectedActionImage = Image.createImage("/saction.png");  // 通用动作群-->被选择的
			goImage = Image.createImage("/go.png"); // GO
			goSelectedImage = Image.createImage("/gos.png"); // GO-->被选择的
			propertyImage = Image.createImage("/property.png");	// 属性群
			buttonNormalImage = Image.createImage("/bnor.png");		// 菜单按钮(未选择时)
			buttonSelectedImage = Image.createImage("/bsel.png"); //菜单按钮(选择时)

			cook0Image = Image.createImage("/cook0.png"); // 做饭1
			cook1Image = Image.createImage("/cook1.png"); // 做饭2
			sleep0Image = Image.createImage("/sleep0.png");	// 睡觉1
			sleep1Image = Image.createImage("/sleep1.png"); // 睡觉2
			read0Image = Image.createImage("/read0.png"); // 看书1
			read1Image = Image.createImage("/read1.png"); // 看书2
			show0Image = Image.createImage("/show0.png"); // 表演1
			show1Image = Image.createImage("/show1.png"); // 表演2
			swim0Image = Image.createImage("/swim0.png");	//游泳1
			swim1Image = Image.createImage("/swim1.png"); // 游泳2

			effectImages[0] = Image.createImage("/e1.png"); // 特效图1
			effectImages[1] = Image.createImage("/e2.png"); // 特效图2
			effectImages[2] = Image.createImage("/e3.png"); // 特效图3
			effectImages[3] = Image.createImage("/e4.png"); // 特效图4
			speakerImages[0] = Image.createImage("/h1.png"); // 说话人立绘1
			speakerImages[1] = Image.createImage("/h2.png"); // 说话人立绘2
			speakerImages[2] = Image.createImage("/h3.png"); // 说话人立绘3
			speakerImages[3] = Image.createImage("/h4.png"); // 说话人立绘4
			tabImage = Image.createImage("/tab.png");  // 物品分类
			itemIconImage = Image.createImage("/item.png");	// 分类标签图标
			// 衣服图标
			for (int idx = 0; idx < 10; ++idx) {
				// Files d1.png to d10.png become entries 0 to 9, matching clothes item indexes.
				clothesImages[idx] = Image.createImage(
					"/d" + Integer.toString(idx + 1) + ".png");
			}
			tagImage = Image.createImage("/tag.png");	// 选中标记
			// 饰品图标
			for (int idx = 0; idx < 11; ++idx) {
				// Files j1.png to j11.png become entries 0 to 10, one for each accessory item
				// index 10 to 20.
				accessoryImages[idx] = Image.createImage("/j" + Integer.toString(idx + 1) + ".png");
			}

			toolImage = Image.createImage("/drop.png");	// 道具图标
			cosmeticsImage = Image.createImage("/hz.png");	// 化妆品图标
			activityNameImage = Image.createImage("/lx.png");	// 活动名称
			winImage = Image.createImage("/win.png");	// 赢
			failImage = Image.createImage("/fail.png");	// 输

		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * 播放片头动画(LOGO)
	 */
	protected void playIntro() {
		// Two-stage logo: a one-second pause on the first image, then /logo1.png for two seconds,
		// after which the title screen takes over.
		try {
			// 停止等待1秒
			synchronized (logoImage) {
				// Object.wait with a timeout must be called while holding the object's monitor,
				// hence the synchronized block; it returns after the timeout if nothing notifies.
				logoImage.wait(1000);
			}
			// 通知回收内存
			logoImage = null;
			// Drops the first logo before loading the second so both images are not held at once.
			System.gc();
			logoImage = Image.createImage("/logo1.png");
			// 通知刷画面
			this.repaint();
			// 停止等待2秒
			synchronized (logoImage) {
				logoImage.wait(2000);
			}
			// 通知回收内存
			logoImage = null;
			// 画面切换到标题
			changeScreen(SCREEN_TITLE);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 画面绘制
	 * 
	 * @param graphics
	 */
	public void paint(Graphics graphics) {
		// 设置字体
		graphics.setFont(font);
		// Each screen draws according to subScreen. The use-item, buy and save prompts and the
		// dialogue box redraw the view beneath only while dirty is set, and otherwise paint just
		// their box over what is already there.
		switch (screen) {
		case SCREEN_LOGO:
			drawLogo(graphics);
			break;
		case SCREEN_TITLE:
			drawTitle(graphics);
			break;
		case SCREEN_HOME:
			if (subScreen == 0) {
				// 根据情况对画面进行重绘
				dirty = false;
				// The full action bar is drawn, which also clears dirty inside drawDayScene.
				drawHomeScreen(graphics);
			} else if (this.subScreen == 1) {
				// 根据情况对画面进行重绘
				if (this.dirty) {
					// While the outing menu is open, cursor means a destination 0..4, so it is set
					// to 0 while the scene underneath is drawn, keeping the first bar button
					// highlighted, then restored.
					int lastCursor = this.cursor;
					this.cursor = 0;
					drawHomeScreen(graphics);
					this.cursor = lastCursor;
					this.dirty = false;
				}
				drawActionMenu(graphics);
			} else if (this.subScreen == 2) {
				drawCookEvent(graphics);
			} else if (this.subScreen == 3) {
				drawSleepEvent(graphics);
			} else if (this.subScreen == 4) {
				drawInventory(graphics);
			} else if (this.subScreen == 5) {
				drawStats(graphics);
			} else if (subScreen == 7) {
				if (dirty) {
					drawInventory(graphics);
					dirty = false;
				}
				// Drawn over the inventory; cursor is the chosen slot and choice the highlighted
				// answer.
				drawUseItemPrompt(graphics);
			}
			break;
		case SCREEN_SCHOOL:
			if (this.subScreen == 0) {
				drawSchoolScreen(graphics);
			} else if (this.subScreen == 1) {
				if (this.dirty) {
					int lastCursor = this.cursor;
					this.cursor = 0;
					drawSchoolScreen(graphics);
					this.cursor = lastCursor;
					this.dirty = false;
				}
				this.drawActionMenu(graphics);
			} else if (this.subScreen == 2) {
				this.drawReadEvent(graphics);
			} else if (this.subScreen == 3) {
				this.drawSwimEvent(graphics);
			} else if (this.subScreen == 4) {
				this.drawShowEvent(graphics);
			}
			break;
		case SCREEN_STREET:
			drawStreet(graphics);
			break;
		case SCREEN_CAFE:
			if (this.subScreen == 0) {
				drawCafeScreen(graphics);
			} else if (this.subScreen == 1) {
				if (this.dirty) {
					int lastCursor = this.cursor;
					this.cursor = 0;
					drawCafeScreen(graphics);
					this.cursor = lastCursor;
					this.dirty = false;
				}
				this.drawActionMenu(graphics);
			} else if (this.subScreen == 2) {
				this.drawShowEvent(graphics);
			}
			break;
		case SCREEN_STORE:
			if (this.subScreen == 0) {
				drawStore(graphics);
			} else if (this.subScreen == 1) {
				if (this.dirty) {
					int lastCursor = this.cursor;
					this.cursor = 0;
					drawStore(graphics);
					this.cursor = lastCursor;
					this.dirty = false;
				}
				this.drawActionMenu(graphics);
			} else if (this.subScreen == 2) {
				// Category order gives subScreen 4, 5 and 6 in handleSubMenuKeys, so reordering
				// these labels also changes which shop opens.
				String[] menuList = new String[] { "衣服", "饰品", "化妆品/道具" };
				this.drawMenuList(graphics, "商店", menuList);
			} else if (this.subScreen == 4) {
				this.drawClothesShop(graphics);
			} else if (this.subScreen == 5) {
				this.drawAccessoryShop(graphics);
			} else if (this.subScreen == 6) {
				this.drawCosmeticsShop(graphics);
			}
			break;
		case SCREEN_DIALOGUE:
			if (this.dirty) {
				// Dialogue returning to home shows the home scene behind the text box; any other
				// return screen gets the street scene, which leaves out the heroine.
				if (this.pendingState == SCREEN_HOME) {
					this.drawHomeScreen(graphics);
				} else {
					this.drawStreet(graphics);
				}
				this.dirty = false;
			}
			this.drawDialogue(graphics);
			break;
		case SCREEN_INTRO:
			// 播放简介
			drawIntroText(graphics);
			break;
		case SCREEN_BUY_PROMPT:
			if (this.dirty) {
				// The shop handlers set subScreen to 4, 5 or 6 after changeScreen, so the list
				// behind the box is the one the purchase came from.
				if (this.subScreen == 4) {
					this.drawClothesShop(graphics);
				} else if (this.subScreen == 5) {
					this.drawAccessoryShop(graphics);
				} else {
					this.drawCosmeticsShop(graphics);
				}
				this.dirty = false;
			}
			// pendingState 0 means the yes/no box; 1 to 3 are result codes shown by drawBuyResult.
			if (this.pendingState == 0) {
				this.drawBuyPrompt(graphics);
			} else {
				this.drawBuyResult(graphics, this.pendingState);
			}
			break;
		case SCREEN_RESULT:
			drawResult(graphics);
			break;
		case SCREEN_SAVE_PROMPT:
			if (this.dirty) {
				// The save prompt redraws the screen that opened it, taken from pendingState.
				switch (this.pendingState) {
				case SCREEN_HOME:
					this.drawHomeScreen(graphics);
					break;
				case SCREEN_SCHOOL:
					this.drawSchoolScreen(graphics);
					break;
				case SCREEN_CAFE:
					this.drawCafeScreen(graphics);
					break;
				case SCREEN_STORE:
					this.drawStore(graphics);
					break;
				default:
					break;
				}
				this.dirty = false;
			}
			drawSavePrompt(graphics);
			break;
		case SCREEN_RESTART_PROMPT:
			drawRestartPrompt(graphics);
			break;
		}
	}

	// 画面:Logo
	private void drawLogo(Graphics graphics) {
		graphics.setColor(0xffffff);	// 背景为白色
		graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		// Null between the two logo stages and after playIntro, leaving a plain white screen.
		if (logoImage != null) {
			graphics.drawImage(logoImage, SCREEN_WIDTH / 2, 110,
					Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	/**
	 * Result screen: the attribute chosen by the ending effect decides win or lose, and the text
	 * scrolls up from the bottom edge, 2 pixels per frame, 9 characters per line.
	 */
	private void drawResult(Graphics graphics) {
		String[] valueList = new String[] { "魅力", "气质", "知识", "自信", "勇气", "艺术",
				"动感" };
		// 背景改为黑色
		graphics.setColor(0);
		graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		graphics.drawImage(frameImage, 0, 0, Graphics.TOP|Graphics.LEFT);
		String string;
		// 大赛结果
		if (this.gameData.attributes[this.choice] >= 160) {
			// Reached when the chosen attribute is at least 160; valueList[choice - 1] names it
			// because choice runs from 1 to 7 and valueList starts at the attribute held in
			// attributes[1].
			string = "经过一番激烈的测验和角逐之后，我们的女主角晓萌小姐获得了最有"
					+ valueList[this.choice - 1] + "小姐的称号"
					+ ",为以后的职业道路铺上了基石。";
			graphics.drawImage(this.winImage, 0, GameCanvas.HEADER_HEIGHT,
					Graphics.TOP|Graphics.LEFT);
		} else {
			string = "都怪自己平时太懒散，不肯好好锻炼和学习，我会改变自己的，下次一定让自己拿个奖回去……";
			graphics.drawImage(this.failImage, 0, GameCanvas.HEADER_HEIGHT,
					Graphics.TOP|Graphics.LEFT);
		}
		// The orange band covers the bottom 60 pixels, where the scrolling text passes.
		graphics.setColor(0xFA9D58);
		graphics.fillRect(0, 160, SCREEN_WIDTH, 60);

		// 设置文字颜色
		graphics.setColor(0xffffff);
		// Ceiling division for the number of 9-character lines: 45 characters give 5 lines, 46
		// give 6, and only the last line may be shorter.
		int maxLine = string.length() / 9 + (string.length() % 9 == 0 ? 0 : 1);
		for (int idx = 0; idx < maxLine; ++idx) {
			if (idx < maxLine - 1) {
				graphics.drawString(
						string.substring(idx * 9, (idx + 1) * 9), 88,
						SCREEN_HEIGHT + idx * 17 - this.frameCounter * 2,
						Graphics.HCENTER | Graphics.TOP);
			} else {
				graphics.drawString(string.substring(idx * 9), 88, SCREEN_HEIGHT + idx
						* 17 - this.frameCounter * 2,
						Graphics.HCENTER | Graphics.TOP);
			}
		}
	}

	// 画面:标题(新游戏、读取游戏、设置、帮助、关于、退出)
	private void drawTitle(Graphics graphics) {
		// 设置背景颜色
		graphics.setColor(0);
		graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		// subScreen selects the title page: 0 main menu, 2 sound setting, 3 help tabs, 4 about;
		// the value comes from the menu cursor when FIRE is pressed.
		if (this.subScreen == 0) {
			graphics.drawImage(this.menuImage, 0, 0,
					Graphics.TOP|Graphics.LEFT);	// 把背景画上
			graphics.drawImage(this.titleImage, 0, 5,
					Graphics.TOP|Graphics.LEFT);	// LOGO
			graphics.drawImage(this.girlImage, SCREEN_WIDTH, SCREEN_HEIGHT,
					Graphics.BOTTOM | Graphics.RIGHT);	// 女主角
			graphics.drawImage(this.menuTextImage, 22, 86, Graphics.TOP|Graphics.LEFT);	// 文字1
			// Rows are 13 pixels apart: the board goes behind row cursor, then the clip is
			// narrowed to that row so only its part of the highlighted text image shows. Cursor 2
			// clips y 112 to 125.
			graphics.drawImage(this.selectImage, 0, 86 + this.cursor * 13, Graphics.TOP|Graphics.LEFT);	// 选中板
			graphics.setClip(22, 86 + this.cursor * 13, 49, 13);
			graphics.drawImage(this.selectedMenuTextImage, 22, 86, Graphics.TOP|Graphics.LEFT);	// 文字2
			// 恢复剪裁区域
			graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		} else if (this.subScreen == 2) { // 声音设置

			graphics.drawImage(this.menuImage, 0, 0,
					Graphics.TOP|Graphics.LEFT);
			this.drawOutlinedText(graphics, "游戏设置", 5, 4, 0x2F56B1,
					0xffffff);
			this.drawOutlinedText(graphics, "声  音",
					(SCREEN_WIDTH - GameCanvas.font.stringWidth("声  音")) / 2, 30,
					0x2F56B1, 0xffffff);
			this.drawOutlinedText(graphics, "开              关", 54, 60, 0x2F56B1,
					0xffffff);
			// The star sits beside the on label for cursor 0 (x 38) and beside the off label for
			// cursor 1 (x 88).
			graphics.drawImage(this.starImage, 38 + 50 * this.cursor, 59,
					Graphics.TOP|Graphics.LEFT);
			graphics.drawImage(backImage, 166, 215, Graphics.BOTTOM|Graphics.RIGHT);
		} else if (this.subScreen == 3) {

			graphics.drawImage(this.menuImage, 0, 0,
					Graphics.TOP|Graphics.LEFT);
			String[] menuList = new String[] { "简介", "操作", "帮助" };
			graphics.setColor(0x80B2FF);
			// Three tabs 40 pixels wide from x 3; the highlighted one gets a filled background.
			graphics.fillRect(3 + this.cursor * 40, 1, 40, 20);
			for (int idx = 0; idx < 3; ++idx) {
				if (idx == this.cursor) {
					// Labels are centered in their tab using the width of a fixed two-character
					// string, which fits because each tab label is also two characters.
					this.drawOutlinedText(
							graphics,
							menuList[idx],
							3 + this.cursor * 40 + 20
									- GameCanvas.font.stringWidth("是否") / 2, 2,
							0x2F56B1, 0xffffff);
				} else {
					graphics.setColor(0x80B2FF);
					graphics.drawString(menuList[idx], 3 + idx * 40 + 20
							- GameCanvas.font.stringWidth("是否") / 2, 2,
							Graphics.TOP|Graphics.LEFT);
				}
			}
			// 设置文字颜色
			graphics.setColor(0xff);
			// 游戏简介
			if (this.cursor == 0) {
				String string = "一个刚刚入学的艺术院校的大一女生，偶然间和同学谈论起国际小姐的比赛，在同学的支持和鼓励下，开始了以完善自我为主的大学生活。";
				// Same 9-characters-per-line wrap as the intro text, drawn at a fixed 18-pixel
				// pitch without scrolling.
				int maxLine = string.length() / 9
						+ (string.length() % 9 == 0 ? 0 : 1);
				for (int idx = 0; idx < maxLine; ++idx) {
					if (idx < maxLine - 1) {
						graphics.drawString(
								string.substring(idx * 9, (idx + 1) * 9), 88,
								24 + idx * 18, Graphics.HCENTER | Graphics.TOP);
					} else {
						graphics.drawString(string.substring(idx * 9), 88,
								24 + idx * 18, Graphics.HCENTER | Graphics.TOP);

					}
				}
			} else if (this.cursor == 1) {
				// 操作帮助信息
				String[] rows = new String[] { "方向上和数字2：向上", "方向下和数字8：向下",
						"方向左和数字4：向左", "方向右和数字6：向右", "确定和数字5：确定", "左软键：确定",
						"右软键：返回" };
				for (int idx = 0; idx < 7; ++idx) {
					graphics.drawString(rows[idx], 5, 30 + 18 * idx, Graphics.TOP
							| Graphics.LEFT);
				}
			} else {
				String[] rows = new String[] {
						"通过各种行动、事件和各种道具的使用影响人物的属性,来传递主角在游戏中的充实度,和迈上竞争的舞台",
						"客服电话及邮箱:555", "01230000,55500001111", "010-55501234转0000",
						"support@game.example" };
				for (int idx = 0, length = rows.length; idx < length; ++idx) {
					// The line count of the first paragraph, recomputed on each pass, places the
					// later rows just below it: row idx goes on line maxLine + idx - 1.
					int maxLine = rows[0].length() / 9
							+ (rows[0].length() % 9 == 0 ? 0 : 1);
					if (idx == 0) {
						// 说明文字每行9个字
						for (int idx2 = 0; idx2 < maxLine; ++idx2) {
							if (idx2 < maxLine - 1) {
								graphics.drawString(
										rows[0].substring(idx2 * 9,
												(idx2 + 1) * 9), 1, 23
												+ idx2 * 18, Graphics.TOP
												| Graphics.LEFT);
							} else {
								graphics.drawString(rows[0]
										.substring(idx2 * 9), 1, 23 + idx2 * 18,
										Graphics.TOP | Graphics.LEFT);

							}
						}
					} else {
						graphics.drawString(rows[idx], 1, 23 + (maxLine + idx
								- 1) * 18, Graphics.TOP | Graphics.LEFT);
					}
				}
			}
			// Back hint in the bottom right corner, above the right soft key that leaves this
			// page.
			graphics.drawImage(backImage, 175, 220, Graphics.BOTTOM|Graphics.RIGHT);
		} else if (this.subScreen == 4) {

			graphics.drawImage(this.menuImage, 0, 0,
					Graphics.TOP|Graphics.LEFT);
			this.drawOutlinedText(graphics, "关于游戏", 5, 4, 0x2F56B1, 0xffffff);
			String[] rows = new String[] { "示例游戏软件技术",
					"开发工作室", "www.game.example", "客服电话及邮箱:555",
					"01230000,55500001111", "010-55501234转0000",
					"support@game.example", "版本号：1.12.0" };
			graphics.setColor(0xff);
			for (int idx = 0; idx < 8; ++idx) {
				graphics.drawString(rows[idx], 1, 24 + 18 * idx, Graphics.TOP
						| Graphics.LEFT);
			}
			graphics.drawImage(backImage, 175, 219, Graphics.BOTTOM|Graphics.RIGHT);
		}
	}

	/**
	 * Shown when the save holds a finished game; yes sits over the left soft key and no over the
	 * right one, matching handleGameOverKeys.
	 */
	private void drawRestartPrompt(Graphics graphics) {
		// 背景颜色
		graphics.setColor(0);
		graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		// 背景
		graphics.drawImage(this.menuImage, 0, 0, Graphics.TOP|Graphics.LEFT);
		// 文本
		this.drawOutlinedText(
				graphics,
				"您已经完成过一次游",
				(SCREEN_WIDTH - GameCanvas.font.stringWidth("您已经完成过一次游")) / 2,
				140, 0xff, 0xffffff);
		this.drawOutlinedText(graphics, "戏，重新开始吗？",
				(SCREEN_WIDTH - GameCanvas.font.stringWidth("戏，重新开始吗？")) / 2,
				160, 0xff, 0xffffff);
		this.drawOutlinedText(graphics, "是", 5, 215 - GameCanvas.fontHeight, 0xff,
				0xffffff);	// 是
		this.drawOutlinedText(graphics, "否",
				(SCREEN_WIDTH - 5 - GameCanvas.font.stringWidth("否")), 215
						- GameCanvas.fontHeight, 0xff, 0xffffff);	// 否
	}

	/**
	 * Scrolls like the result screen; the run loop adds 1 to frameCounter per tick and moves to
	 * home at 300, or FIRE skips ahead.
	 */
	private void drawIntroText(Graphics graphics) {
		String string = "大家好，我叫晓萌，是一个刚刚入学的艺术院校的大一女生。偶然间和同学谈论起国际小姐的比赛，在同学的支持和鼓励下，我决定报名试试自己的实力，于是开始了以完善自我为主的大学生活。在这段期间里，我除了每天必需要做的事情外，还会经历很多影响成长的突发事件。坎坷伴随着成长，不知道我最后否达成自己的愿望？还请你多多帮助了。";
		graphics.setColor(0);
		graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		graphics.setColor(0xffffff);
		int maxLine = string.length() / 9 + (string.length() % 9 == 0 ? 0 : 1);
		for (int idx = 0; idx < maxLine; ++idx) {
			if (idx < maxLine - 1) {
				graphics.drawString(
						string.substring(idx * 9, (idx + 1) * 9), 88,
						SCREEN_HEIGHT + idx * 17 - this.frameCounter * 2,
						Graphics.HCENTER | Graphics.TOP);
			} else {
				graphics.drawString(string.substring(idx * 9), 88, SCREEN_HEIGHT + idx
						* 17 - this.frameCounter * 2,
						Graphics.HCENTER | Graphics.TOP);
			}
		}
	}

	/**
	 * cursor 0 highlights yes on the left half and 1 highlights no on the right half;
	 * handleConfirmKeys toggles and reads the same value.
	 */
	private void drawSavePrompt(Graphics graphics) {
		graphics.setColor(0x80B2FF);
		graphics.drawRoundRect(23, 66, 130, 70, 8, 8);
		graphics.setColor(0xEDF4FF);
		graphics.fillRoundRect(24, 67, 129, 69, 8, 8);
		this.drawOutlinedText(graphics, "保存游戏吗？",
						88 - GameCanvas.font.stringWidth("保存游戏吗？") / 2,
						70, 0x2F56B1, 0xffffff);

		if (this.cursor == 0) {
			graphics.setColor(0x80B2FF);
			graphics.drawString("否", 131 - GameCanvas.font.charWidth('否') / 2,
					118, Graphics.TOP|Graphics.LEFT);
			graphics.fillRect(25, 115, 64, 20);
			this.drawOutlinedText(graphics, "是", 57 - GameCanvas.font.charWidth('是')
					/ 2, 118, 0x2F56B1, 0xffffff);
		} else {
			graphics.setColor(0x80B2FF);
			graphics.drawString("是", 57 - GameCanvas.font.charWidth('否') / 2,
					118, Graphics.TOP|Graphics.LEFT);
			graphics.fillRect(89, 115, 64, 20);
			this.drawOutlinedText(graphics, "否", 131 - GameCanvas.font.charWidth('是')
					/ 2, 118, 0x2F56B1, 0xffffff);
		}
	}

	/**
	 * Uses choice instead of cursor because cursor still holds the shop row being bought; the
	 * title is centered with the width of another six-character string of equal length.
	 */
	private void drawBuyPrompt(Graphics graphics) {
		graphics.setColor(0x80B2FF);
		graphics.drawRoundRect(13, 66, 150, 70, 8, 8);
		graphics.setColor(0xEDF4FF);
		graphics.fillRoundRect(14, 67, 149, 69, 8, 8);
		this.drawOutlinedText(graphics, "确定购买吗？",
				88 - GameCanvas.font.stringWidth("保存游戏吗？") / 2, 70,
				0x2F56B1, 0xffffff);

		if (this.choice == 0) {
			graphics.setColor(0x80B2FF);
			graphics.drawString("否", 131 - GameCanvas.font.charWidth('否') / 2,
					118, Graphics.TOP|Graphics.LEFT);
			graphics.fillRect(25, 115, 64, 20);
			this.drawOutlinedText(graphics, "是", 57 - GameCanvas.font.charWidth('是')
					/ 2, 118, 0x2F56B1, 0xffffff);
		} else {
			graphics.setColor(0x80B2FF);
			graphics.drawString("是", 57 - GameCanvas.font.charWidth('否') / 2,
					118, Graphics.TOP|Graphics.LEFT);
			graphics.fillRect(89, 115, 64, 20);
			this.drawOutlinedText(graphics, "否", 131 - GameCanvas.font.charWidth('是')
					/ 2, 118, 0x2F56B1, 0xffffff);
		}
	}

	/**
	 * Result codes match pendingState: 1 not enough money, 2 inventory full, anything else a
	 * completed purchase named from the shop row.
	 */
	private void drawBuyResult(Graphics graphics, int result) {
		String string = "";
		if (result == 1) {
			string = "对不起，金钱不够";
		} else if (result == 2) {
			string = "对不起，储物箱已满";
		} else {
			int itemType = 0;
			// Shop row to item index: clothes add 0, accessories 10 and cosmetics 21, so accessory
			// row 3 is item 13; the name then comes through itemTypes.
			if (this.subScreen == 4) {
				itemType = this.cursor;
			} else if (this.subScreen == 5) {
				itemType = 10 + this.cursor;
			} else {
				itemType = 21 + this.cursor;
			}
			itemType = itemTypes[itemType];
			string = "已购买" + itemNames[itemType];
		}
		graphics.setColor(0x80B2FF);
		graphics.drawRoundRect(13, 66, 150, 70, 8, 8);
		graphics.setColor(0xEDF4FF);
		graphics.fillRoundRect(14, 67, 149, 69, 8, 8);
		this.drawOutlinedText(graphics, string, 88 - GameCanvas.font.stringWidth(string)
				/ 2, 70, 0x2F56B1, 0xffffff);
		graphics.setColor(0x80B2FF);
		graphics.fillRect(58, 115, 60, 20);
		this
				.drawOutlinedText(graphics, "返回", 88
						- GameCanvas.font.stringWidth("返回") / 2, 118, 0x2F56B1, 0xffffff);
	}

	/*
	 * 画面:家
	 */
	private void drawHomeScreen(Graphics graphics) {
		// 画面框和场景
		drawDayScene(graphics, homeImage, 0, 0, 0);
		// 底部的按钮背景
		for (int idx = 0; idx < 3; ++idx) {
			// Two rows of three buttons, 58 pixels apart horizontally and 22 vertically, for
			// cursor values 0..5.
			graphics.drawImage(buttonNormalImage, 2 + 58 * idx, 163, Graphics.TOP| Graphics.LEFT);
			graphics.drawImage(buttonNormalImage, 2 + 58 * idx, 185, Graphics.TOP| Graphics.LEFT);
		}
		// 从动作组合图中截取各按钮的文字
		this.drawClippedImage(graphics, 24, 167, this.actionImage, 0, 0, 27, 13);
		this.drawClippedImage(graphics, 82, 167, this.actionImage, 0, 39,
				27, 13);
		this.drawClippedImage(graphics, 143, 167, this.actionImage, 0, 52,
				27, 13);
		this.drawClippedImage(graphics, 24, 189, this.actionImage, 0, 117,
				27, 13);
		this.drawClippedImage(graphics, 82, 189, this.actionImage, 0, 26,
				27, 13);
		this.drawClippedImage(graphics, 143, 189, this.actionImage, 0, 130,
				27, 13);
		// Column is cursor % 3 and row cursor / 3: cursor 4 puts the highlight at x 60, y 185.
		graphics.drawImage(this.buttonSelectedImage, 2 + 58 * (this.cursor % 3),
				163 + 22 * (this.cursor / 3), Graphics.TOP|Graphics.LEFT);
		graphics.drawImage(this.starImage, 6 + 58 * (this.cursor % 3),
				166 + 22 * (this.cursor / 3), Graphics.TOP|Graphics.LEFT);
		if (this.cursor == 0) {
			this.drawClippedImage(graphics, 24, 167, this.selectedActionImage,
					0, 0, 27, 13);
		} else if (this.cursor == 1) {
			this.drawClippedImage(graphics, 82, 167, this.selectedActionImage,
					0, 39, 27, 13);
		} else if (this.cursor == 2) {
			this.drawClippedImage(graphics, 143, 167, this.selectedActionImage,
					0, 52, 27, 13);
		} else if (this.cursor == 3) {
			this.drawClippedImage(graphics, 24, 189, this.selectedActionImage,
					0, 117, 27, 13);
		} else if (this.cursor == 4) {
			this.drawClippedImage(graphics, 82, 189, this.selectedActionImage,
					0, 26, 27, 13);
		} else if (this.cursor == 5) {
			this.drawClippedImage(graphics, 143, 189, this.selectedActionImage,
					0, 130, 27, 13);
		}
	}

	/*
	 * 画面:学校
	 */
	private void drawSchoolScreen(Graphics graphics) {
		// School has five buttons; the third slot of the second row stays empty, which
		// handleSchoolKeys respects when moving up and down.
		this.drawDayScene(graphics, this.schoolImage, 0, 0, 0);

		// 绘制动作列表
		for (int idx = 0; idx < 3; ++idx) {
			graphics.drawImage(buttonNormalImage, 2 + 58 * (idx), 163,
					Graphics.TOP|Graphics.LEFT);
			if (idx != 2) {
				graphics.drawImage(buttonNormalImage, 2 + 58 * idx, 185,
						Graphics.TOP|Graphics.LEFT);
			}
		}
		drawClippedImage(graphics, 24, 167, this.actionImage, 0, 0, 27,
				13);
		drawClippedImage(graphics, 82, 167, this.actionImage, 0, 65,
				27, 13);
		drawClippedImage(graphics, 143, 167, this.actionImage, 0, 78,
				27, 13);
		drawClippedImage(graphics, 24, 189, this.actionImage, 0, 91,
				27, 13);
		drawClippedImage(graphics, 82, 189, this.actionImage, 0, 130,
				27, 13);
		graphics.drawImage(this.buttonSelectedImage, 2 + 58 * (this.cursor % 3),
				163 + 22 * (this.cursor / 3), Graphics.TOP|Graphics.LEFT);
		graphics.drawImage(this.starImage, 6 + 58 * (this.cursor % 3),
				166 + 22 * (this.cursor / 3), Graphics.TOP|Graphics.LEFT);
		if (this.cursor == 0) {
			this.drawClippedImage(graphics, 24, 167, this.selectedActionImage,
					0, 0, 27, 13);
		} else if (this.cursor == 1) {
			this.drawClippedImage(graphics, 82, 167, this.selectedActionImage,
					0, 65, 27, 13);
		} else if (this.cursor == 2) {
			this.drawClippedImage(graphics, 143, 167, this.selectedActionImage,
					0, 78, 27, 13);
		} else if (this.cursor == 3) {
			this.drawClippedImage(graphics, 24, 189, this.selectedActionImage,
					0, 91, 27, 13);
		} else if (this.cursor == 4) {
			this.drawClippedImage(graphics, 82, 189, this.selectedActionImage,
					0, 130, 27, 13);
		}
	}

	/*
	 * 画面:街道
	 */
	private void drawStreet(Graphics graphics) {
		// Mode 2 draws the scene without the heroine; this is the backdrop for dialogue away from
		// home.
		drawDayScene(graphics, streetImage, 0, 0, 2);
	}

	/*
	 * 画面:商店
	 */
	private void drawStore(Graphics graphics) {
		// Map图片
		drawDayScene(graphics, this.storeImage, 0, 0, 0);
		// 绘制底框
		for (int idx = 0; idx < 3; ++idx) {
			// The store shows a single row of three buttons: outing, shop and save.
			graphics.drawImage(buttonNormalImage, 2 + 58 * idx, 163,
					Graphics.TOP|Graphics.LEFT);
		}
		// 绘制动作按钮文字
		drawClippedImage(graphics, 24, 167, this.actionImage, 0, 0, 27,
				13);
		drawClippedImage(graphics, 82, 167, this.actionImage, 0, 104,
				27, 13);
		drawClippedImage(graphics, 143, 167, this.actionImage, 0, 130,
				27, 13);

		// 绘制当前位置的被选中Icon
		graphics.drawImage(this.buttonSelectedImage, 2 + 58 * (this.cursor % 3),
				163 + 22 * (this.cursor / 3), Graphics.TOP|Graphics.LEFT);
		graphics.drawImage(this.starImage, 6 + 58 * (this.cursor % 3),
				166 + 22 * (this.cursor / 3), Graphics.TOP|Graphics.LEFT);
		if (this.cursor == 0) {
			this.drawClippedImage(graphics, 24, 167, this.selectedActionImage,
					0, 0, 27, 13);
		} else if (this.cursor == 1) {
			this.drawClippedImage(graphics, 82, 167, this.selectedActionImage,
					0, 104, 27, 13);
		} else if (this.cursor == 2) {
			this.drawClippedImage(graphics, 143, 167, this.selectedActionImage,
					0, 130, 27, 13);
		}
	}

	/*
	 * 画面:事件，对话中
	 */
	private void drawDialogue(Graphics graphics) {
		// 底部面板背景
		graphics.setColor(0xFA9D58);
		graphics.fillRect(0, 160, SCREEN_WIDTH, 60);
		// 文本已显示完时结束对话
		if ((this.dialogText.length() - 1) / 18 < this.cursor) {
			// Finishes once cursor passes the last page index (length - 1) / 18: a 40-character
			// text has pages 0..2 and ends when cursor becomes 3. Clearing dialogActive lets the
			// waiting runEvent continue.
			this.changeScreen(this.pendingState);
			this.dialogActive = false;
			this.effectIndex = 0;
			this.speakerIndex = 0;
		}
		// 画面背景上面画人
		if (this.speakerIndex != 0) {
			// Speaker 1 stands at x 93 on the right, the others at x 20.
			graphics.drawImage(this.speakerImages[this.speakerIndex - 1],
					this.speakerIndex == 1 ? 93 : 20, 74, Graphics.TOP|Graphics.LEFT);
		}
		// 说话人序号=1
		if (this.speakerIndex == 1 && this.effectIndex != 0) {
			// Effect overlays line up with speaker 1's portrait only.
			graphics.drawImage(this.effectImages[this.effectIndex - 1], 93, 74,
					Graphics.TOP|Graphics.LEFT);
		}
		// 每页18个字，分两行显示
		String string = this.dialogText.substring(this.cursor * 18);
		if (string.length() > 18) {
			string = string.substring(0, 18);
		}
		if (string.length() > 9) {
			this.drawOutlinedText(graphics, string.substring(0, 9), 5, 167,
					0xFFFA00, 0xffffff);
			this.drawOutlinedText(graphics, string.substring(9), 5, 167 + 19,
					0xFFFA00, 0xffffff);
		} else {
			this.drawOutlinedText(graphics, string, 5, 167,
					0xFFFA00, 0xffffff);
		}
	}

	/*
	 * 画面：出门菜单，选择去学校、咖啡屋、家或商店
	 */
	private void drawActionMenu(Graphics graphics) {
		// Draws the scene matching screen with mode 1, so the bottom panel is left as it was, then
		// the destination menu over a translucent panel.
		if (this.screen == SCREEN_HOME) {
			this.drawDayScene(graphics, this.homeImage, 0, 0, 1);
		} else if (this.screen == SCREEN_SCHOOL) {
			this.drawDayScene(graphics, this.schoolImage, 0, 0, 1);
		} else if (this.screen == SCREEN_STORE) {
			this.drawDayScene(graphics, this.storeImage, 0, 0, 1);
		} else if (this.screen == SCREEN_CAFE) {
			this.drawDayScene(graphics, this.coffeeImage, 0, 0, 1);
		}
		// DirectUtils fillPolygon takes an ARGB color, so the top byte 0x9F gives a partly
		// transparent panel over the scene.
		DirectUtils.getDirectGraphics(graphics).fillPolygon(
				new int[] { 14, 14, 81, 81 }, 0, new int[] { 42, 146, 146, 42 },
				0, 4, 0x9FF2E7E6);
		graphics.drawImage(this.goImage, 33, 61, Graphics.TOP|Graphics.LEFT);
		// cursor picks one of five 13-pixel rows in handleOutingKeys order, 0 school, 1 cafe, 2
		// home, 3 store, 4 back; only that row is cut from the highlighted image.
		this.drawClippedImage(graphics, 33, 61 + 13 * this.cursor,
				this.goSelectedImage, 0, 13 * this.cursor, 37, 13);
		graphics.drawImage(this.starImage, 16, 61 + 13 * this.cursor,
				Graphics.TOP|Graphics.LEFT);
	}

	/*
	 * 画面：事件，做饭
	 */
	private void drawCookEvent(Graphics graphics) {
		// Up to frame 40 the heroine slides right by frameCounter pixels with mode 1; after that
		// she stays at x 135 and the activity animation and cost text appear over a translucent
		// panel.
		this.drawDayScene(graphics, this.homeImage, this.frameCounter > 40 ? 40
				: this.frameCounter, 0, this.frameCounter > 40 ? 0 : 1);
		if (this.frameCounter > 40) {
			DirectUtils.getDirectGraphics(graphics).fillPolygon(
					new int[] { 0, 0, SCREEN_WIDTH, SCREEN_WIDTH }, 0,
					new int[] { HEADER_HEIGHT, 160, 160, HEADER_HEIGHT }, 0, 4,
					0x9FF2E7E6);
			this.drawHeroine(graphics, 135, 6);
			// frameCounter moves by 2 per tick, so frameCounter % 4 alternates the two cook images
			// every tick.
			if (this.frameCounter % 4 < 2) {
				graphics.drawImage(cook0Image, 23, 44, Graphics.TOP|Graphics.LEFT);
			} else {
				graphics.drawImage(cook1Image, 23, 44, Graphics.TOP|Graphics.LEFT);
			}
			drawClippedImage(graphics, 70, 167, activityNameImage, 0, 39, 36, 13);
			String string = "知识+1   体力-30   自信+1";
			this.drawOutlinedText(graphics, string,
					88 - GameCanvas.font.stringWidth(string) / 2, 186, 0xff,
					0xffffff);
		}

		// 动画后加值到知识和自信的数值
		if (this.frameCounter == EVENT_FRAMES) {
			// EVENT_FRAMES is matched exactly; frameCounter reaches 100 from 0 after 50 ticks of
			// 2. The gain is applied here in paint, then the action bar returns with cursor 1 on
			// the cook button; the stamina cost was taken when the action started.
			this.frameCounter = 0;
			this.gameData.attributes[3]++;
			this.gameData.attributes[4]++;
			if (this.gameData.attributes[3] > 200) {
				this.gameData.attributes[3] = 200;
			}
			if (this.gameData.attributes[4] > 200) {
				this.gameData.attributes[4] = 200;
			}
			this.subScreen = 0;
			this.cursor = 1;
		}
	}

	/*
	 * 画面：事件 ，睡觉
	 */
	private void drawSleepEvent(Graphics graphics) {
		// Sleep runs the same slide and animation, then a new-day message, then the real effects
		// at frame 120.
		drawDayScene(graphics, this.homeImage, this.frameCounter > 40 ? 40
				: this.frameCounter, 0, this.frameCounter > 40 ? 0 : 1);
		if (this.frameCounter > 40) {
			DirectUtils.getDirectGraphics(graphics).fillPolygon(
					new int[] { 0, 0, SCREEN_WIDTH, SCREEN_WIDTH }, 0,
					new int[] { HEADER_HEIGHT, 160, 160, HEADER_HEIGHT }, 0, 4,
					0xBF505050);
			this.drawHeroine(graphics, 135, 6);
			if (this.frameCounter % 10 < 5) {
				graphics.drawImage(sleep0Image, 28, 55, Graphics.TOP|Graphics.LEFT);
			} else {
				graphics.drawImage(sleep1Image, 28, 55, Graphics.TOP|Graphics.LEFT);
			}
			// Activity name strips in activityNameImage are 13 pixels apart: read 0, swim 13, show
			// 26, cook 39, sleep 52.
			this.drawClippedImage(graphics, 70, 167, activityNameImage, 0, 52, 36, 13);
			String string = "魅力-2   体力+100   艺术-2";
			this.drawOutlinedText(graphics, string,
					88 - GameCanvas.font.stringWidth(string) / 2, 186, 0xff,
					0xffffff);
		}
		// Between frames 100 and 120, exclusive, the screen is black with the new-day message.
		if ((this.frameCounter > EVENT_FRAMES) && (this.frameCounter < 120)) {
			graphics.setColor(0);
			graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			String string = "新的一天开始了，要继续努力……";
			this
					.drawOutlinedText(graphics, string,
							88 - GameCanvas.font.stringWidth(string) / 2,
							110 - GameCanvas.fontHeight, 0xff, 0xffffff);
		} else if (this.frameCounter >= 120) {
			// From frame 120 the day advances; the home bar is drawn straight away in this same
			// paint, so no blank frame appears.
			this.subScreen = 0;
			this.frameCounter = 0;
			this.cursor = 0;
			this.drawHomeScreen(graphics);
			// Sleep sets stamina to 100 and takes 2 from attributes[1] and attributes[6] only if they
			// are at least 2. It then advances the day and queues the first eligible event.
			this.gameData.attributes[0] = 100;
			if (this.gameData.attributes[1] >= 2) {
				this.gameData.attributes[1] -= 2;
			}
			if (this.gameData.attributes[6] >= 2) {
				this.gameData.attributes[6] -= 2;
			}
			this.dayCount++;
			// checkEventConditions can mark an event done when an exact-day condition matches,
			// even if it then returns false on a later condition.
			for (int idx = 0; idx < this.eventCount; ++idx) {
				if (!this.eventDone[idx] && checkEventConditions(idx)) {
					this.eventPending = true;
					this.pendingEventIndex = (byte) idx;
					break;
				}
			}
		}
	}

	/*
	 * 画面：物品栏
	 */
	private void drawInventory(Graphics graphics) {
		graphics.setFont(font);
		// usedSlots counts filled slots; with none the page shows an empty description area and a
		// single placeholder label.
		if (this.gameData.usedSlots != 0) {
			// A slot holds an item index; its range picks the tab to highlight: below 10 clothes,
			// below 21 accessories, otherwise cosmetics and tools.
			if (this.gameData.slots[this.cursor] < 10) {
				this.drawItemDescription(graphics, 0,
						this.gameData.slots[this.cursor]);
			} else if (this.gameData.slots[this.cursor] < 21) {
				this.drawItemDescription(graphics, 1,
						this.gameData.slots[this.cursor]);
			} else {
				this.drawItemDescription(graphics, 2,
						this.gameData.slots[this.cursor]);
			}

			// Only four rows fit. With cursor on slots 0..3 the first four slots are listed; with
			// cursor on slot 4 the list shifts to slots 1..4 and the tag sits on the last row, 34
			// + 108 = 142.
			if (this.cursor != 4) {
				// With five items the loop stops at four rows; fewer items list exactly usedSlots
				// rows.
				for (int idx = 0; idx < (this.gameData.usedSlots == 5 ? 4 : this.gameData.usedSlots); ++idx) {
					if (this.gameData.slots[idx] < 10) {
						// Icon by item index range: 0-9 the clothes icon at that index, 10-20 the
						// accessory icon at index - 10, 21-27 the cosmetics icon, 28 and above the
						// tool icon.
						graphics.drawImage(clothesImages[this.gameData.slots[idx]],
								17, 25 + idx * 35, Graphics.TOP|Graphics.LEFT);
						graphics.setColor(0x043669);
						graphics.drawString(itemNames[this.gameData.slots[idx]], 55,
								32 + idx * 36, Graphics.TOP|Graphics.LEFT);
					} else if (this.gameData.slots[idx] < 21) {
						graphics.drawImage(accessoryImages[this.gameData.slots[idx] - 10],
								17, 25 + idx * 35, Graphics.TOP|Graphics.LEFT);
						graphics.setColor(0x043669);
						graphics.drawString(itemNames[this.gameData.slots[idx]], 55,
								32 + idx * 36, Graphics.TOP|Graphics.LEFT);
					} else if (this.gameData.slots[idx] < 28) {
						graphics.drawImage(cosmeticsImage, 17,
								25 + idx * 35, Graphics.TOP|Graphics.LEFT);
						graphics.setColor(0x043669);
						graphics.drawString(itemNames[this.gameData.slots[idx]], 55,
								32 + idx * 36, Graphics.TOP|Graphics.LEFT);
					} else {
						graphics.drawImage(toolImage, 17,
								25 + idx * 35, Graphics.TOP|Graphics.LEFT);
						graphics.setColor(0x043669);
						graphics.drawString(itemNames[this.gameData.slots[idx]], 55,
								32 + idx * 36, Graphics.TOP|Graphics.LEFT);
					}
				}
				// The tag follows the cursor at a 36-pixel pitch.
				graphics.drawImage(tagImage, 3, 34 + this.cursor * 36, Graphics.TOP|Graphics.LEFT);
			} else {
				for (int idx = 1; idx < 5; ++idx) {
					if (this.gameData.slots[idx] < 10) {
						graphics.drawImage(clothesImages[this.gameData.slots[idx]],
								17, 25 + (idx - 1) * 35, Graphics.TOP|Graphics.LEFT);
						graphics.setColor(0x043669);
						graphics.drawString(itemNames[this.gameData.slots[idx]], 55,
								32 + (idx - 1) * 36, Graphics.TOP|Graphics.LEFT);
					} else if (this.gameData.slots[idx] < 21) {
						graphics.drawImage(accessoryImages[this.gameData.slots[idx] - 10],
								17, 25 + (idx - 1) * 35, Graphics.TOP|Graphics.LEFT);
						graphics.setColor(0x043669);
						graphics.drawString(itemNames[this.gameData.slots[idx]], 55,
								32 + (idx - 1) * 36, Graphics.TOP|Graphics.LEFT);
					} else if (this.gameData.slots[idx] < 28) {
						graphics.drawImage(cosmeticsImage, 17,
								25 + (idx - 1) * 35, Graphics.TOP|Graphics.LEFT);
						graphics.setColor(0x043669);
						graphics.drawString(itemNames[this.gameData.slots[idx]], 55,
								32 + (idx - 1) * 36, Graphics.TOP|Graphics.LEFT);
					} else {
						graphics.drawImage(toolImage, 17,
								25 + (idx - 1) * 35, Graphics.TOP|Graphics.LEFT);
						graphics.setColor(0x043669);
						graphics.drawString(itemNames[this.gameData.slots[idx]], 55,
								32 + (idx - 1) * 36, Graphics.TOP|Graphics.LEFT);
					}
				}
				graphics.drawImage(tagImage, 3, 34 + 108, Graphics.TOP|Graphics.LEFT);
			}
		} else {
			// type -1 and slot -1 skip the tab highlight and the description text.
			this.drawItemDescription(graphics, -1, -1);
			this.drawOutlinedText(graphics, "无", 83, 40, 0xffffff,
					0xFFFA00);
		}
		graphics.drawImage(backImage, 175, 219, Graphics.BOTTOM|Graphics.RIGHT);
	}

	/*
	 * 画面：属性
	 */
	private void drawStats(Graphics graphics) {
		// Stats page: body and clothing on the right, eight bars with their values on the left.
		graphics.drawImage(frameImage, 0, 0, Graphics.TOP|Graphics.LEFT);
		graphics.setColor(0xFF9385);
		graphics.fillRect(0, HEADER_HEIGHT, 103, 199);
		graphics.setColor(0xDCFFBF);
		graphics.fillRect(103, HEADER_HEIGHT, 73, 199);
		graphics.setColor(0xFFD2D1);
		graphics.fillRect(3, 24, 98, 139);
		graphics.drawImage(propertyImage, 9, 27, Graphics.TOP|Graphics.LEFT);
		graphics.setColor(0xff00ff);
		graphics.fillRect(109, 39, 48, 154);
		graphics.drawImage(bodyImage, 109, 39, Graphics.TOP|Graphics.LEFT);
		graphics.drawImage(heroineImage, 109, 39, Graphics.TOP|Graphics.LEFT);
		for (int idx = 0; idx < 8; ++idx) {
			graphics.setColor(0);
			graphics.drawRect(44, 31 + idx * 17, 51, 8);
			graphics.setColor(0xFF6014);
			graphics.fillRect(45, 32 + idx * 17, 50, 7);
		}
		graphics.setColor(0x80FF70);
		// Start as zeros, so an empty clothes or accessory slot adds nothing.
		byte[] clothesEffects = new byte[8];
		byte[] accessoryEffects = new byte[8];
		// wornClothes and wornAccessory hold item indexes with -1 for none; their bonuses are
		// added only for this display and never written back to attributes.
		if (this.gameData.wornClothes != -1) {
			clothesEffects = getItemEffects(itemEffectIds[this.gameData.wornClothes]);
		}
		if (this.gameData.wornAccessory != -1) {
			accessoryEffects = getItemEffects(itemEffectIds[this.gameData.wornAccessory]);
		}
		int[] attrs = new int[8];
		for (int idx = 0; idx < 8; idx++) {
			// The shown value is the base attribute plus both worn bonuses, clamped to 0..200.
			attrs[idx] = this.gameData.attributes[idx] + clothesEffects[idx] + accessoryEffects[idx];
			if (attrs[idx] < 0) {
				attrs[idx] = 0;
			}
			if (attrs[idx] > 200) {
				attrs[idx] = 200;
			}
		}
		// Bar widths: stamina uses half scale, so 100 fills the 50-pixel bar; the other seven use
		// quarter scale, so 200 fills it and 120 gives a 30-pixel bar.
		graphics.fillRect(45, 32, attrs[0] / 2, 7);
		graphics.fillRect(45, 49, attrs[1] / 4, 7);
		graphics.fillRect(45, 66, attrs[2] / 4, 7);
		graphics.fillRect(45, 83, attrs[3] / 4, 7);
		graphics.fillRect(45, 100, attrs[4] / 4, 7);
		graphics.fillRect(45, 117, attrs[5] / 4, 7);
		graphics.fillRect(45, 134, attrs[6] / 4, 7);
		graphics.fillRect(45, 151, attrs[7] / 4, 7);

		// 属性数值
		graphics.setFont(GameCanvas.font);
		// Each number is centered on x 70 inside its bar.
		for (int idx = 0; idx < 8; idx++) {
			this
					.drawOutlinedText(graphics,
							Integer.toString(attrs[idx]), 70
									- GameCanvas.font.stringWidth(Integer
											.toString(attrs[idx])) / 2,
							30 + idx * 17, 0xffffff, 0xFF9385);
		}
		graphics.drawImage(backImage, 175, 219, Graphics.BOTTOM|Graphics.RIGHT);
	}

	// 画面场景：使用物品(使用、出售、返回)
	private void drawUseItemPrompt(Graphics graphics) {
		// Three answers at x 45, 88 and 131: choice 0 use, 1 sell, 2 back; the filled box marks
		// the current one.
		graphics.setColor(0x80B2FF);
		graphics.drawRoundRect(5, 66, 166, 70, 8, 8);
		graphics.setColor(0xEDF4FF);
		graphics.fillRoundRect(6, 67, 165, 69, 8, 8);
		// cursor is the chosen inventory slot; the name is looked up through itemTypes.
		String string = "确定使用" + itemNames[itemTypes[this.gameData.slots[this.cursor]]]
				+ "吗？";
		this.drawOutlinedText(graphics, string,
						88 - GameCanvas.font.stringWidth(string) / 2, 70,
						0x2F56B1, 0xffffff);
		if (this.choice == 0) {
			graphics.setColor(0x80B2FF);
			graphics.drawString("出售", 88 - GameCanvas.font.stringWidth("是否")
					/ 2, 118, Graphics.TOP|Graphics.LEFT);
			graphics.drawString("返回", 131 - GameCanvas.font.stringWidth("是否")
					/ 2, 118, Graphics.TOP|Graphics.LEFT);
			graphics.fillRect(25, 115, 43, 20);
			this.drawOutlinedText(graphics, "使用", 45 - GameCanvas.font.stringWidth("是否")
					/ 2, 118, 0x2F56B1, 0xffffff);

		} else if (this.choice == 1) {
			graphics.setColor(0x80B2FF);
			graphics.drawString("使用", 45 - GameCanvas.font.stringWidth("是否")
					/ 2, 118, Graphics.TOP|Graphics.LEFT);
			graphics.drawString("返回", 131 - GameCanvas.font.stringWidth("是否")
					/ 2, 118, Graphics.TOP|Graphics.LEFT);
			graphics.fillRect(68, 115, 43, 20);
			this.drawOutlinedText(graphics, "出售", 88 - GameCanvas.font.stringWidth("是否")
					/ 2, 118, 0x2F56B1, 0xffffff);
		} else {
			graphics.setColor(0x80B2FF);
			graphics.drawString("使用", 45 - GameCanvas.font.stringWidth("是否")
					/ 2, 118, Graphics.TOP|Graphics.LEFT);
			graphics.drawString("出售", 88 - GameCanvas.font.stringWidth("是否")
					/ 2, 118, Graphics.TOP|Graphics.LEFT);
			graphics.fillRect(111, 115, 43, 20);
			this.drawOutlinedText(graphics, "返回",
							131 - GameCanvas.font.stringWidth("是否") / 2, 118,
							0x2F56B1, 0xffffff);
		}
	}

	/*
	 * 画面：事件，看书
	 */
	private void drawReadEvent(Graphics graphics) {
		// Reading at school: slide, animation, then knowledge and art each gain 1.
		drawDayScene(graphics, schoolImage, this.frameCounter > 40 ? 40
				: this.frameCounter, 0, this.frameCounter > 40 ? 0 : 1);
		if (frameCounter > 40) {
			DirectUtils.getDirectGraphics(graphics).fillPolygon(
					new int[] { 0, 0, SCREEN_WIDTH, SCREEN_WIDTH }, 0,
					new int[] { HEADER_HEIGHT, 160, 160, HEADER_HEIGHT }, 0, 4,
					0x9FF2E7E6);
			drawHeroine(graphics, 135, 6);
			if (frameCounter % 10 < 5) {
				graphics.drawImage(read0Image, 28, 55, Graphics.TOP |Graphics.LEFT);
			} else {
				graphics.drawImage(read1Image, 28, 55, Graphics.TOP |Graphics.LEFT);
			}
			drawClippedImage(graphics, 70, 167, activityNameImage, 0, 0, 36, 13);
			String string = "知识+1   体力-30   艺术+1";
			this.drawOutlinedText(graphics, string,
					88 - GameCanvas.font.stringWidth(string) / 2, 186, 0xff,
					0xffffff);
		}
		// Gains apply only while the value is at most 198, so these attributes stop rising from
		// this activity at 199. cursor 1 puts the highlight back on the read button.
		if (this.frameCounter == EVENT_FRAMES) {
			this.frameCounter = 0;
			this.subScreen = 0;
			this.cursor = 1;
			if (this.gameData.attributes[3] <= 198) {
				this.gameData.attributes[3]++;
			}
			if (this.gameData.attributes[6] <= 198) {
				this.gameData.attributes[6]++;
			}
		}
	}

	/*
	 * 画面：事件，游泳
	 */
	private void drawSwimEvent(Graphics graphics) {
		drawDayScene(graphics, schoolImage, this.frameCounter > 40 ? 40
				: this.frameCounter, 0, this.frameCounter > 40 ? 0 : 1);
		if (this.frameCounter > 40) {
			DirectUtils.getDirectGraphics(graphics).fillPolygon(
					new int[] { 0, 0, SCREEN_WIDTH, SCREEN_WIDTH }, 0,
					new int[] { HEADER_HEIGHT, 160, 160, HEADER_HEIGHT }, 0, 4,
					0x9FF2E7E6);
			this.drawHeroine(graphics, 135, 6);
			if (this.frameCounter % 8 < 4) {
				graphics.drawImage(swim0Image, 28, 55, Graphics.TOP|Graphics.LEFT);
			} else {
				graphics.drawImage(swim1Image, 28, 55, Graphics.TOP|Graphics.LEFT);
			}
			this.drawClippedImage(graphics, 70, 167, activityNameImage, 0, 13, 36, 13);
			String string = "魅力+1   体力-30   运动+1";
			this.drawOutlinedText(graphics, string,
					88 - GameCanvas.font.stringWidth(string) / 2, 186, 0xff,
					0xffffff);
		}
		// 动画结束后加值到魅力和运动
		if (this.frameCounter == EVENT_FRAMES) {
			// Swim returns with cursor 2 on its button and raises charm and sport under the same
			// 198 limit.
			this.frameCounter = 0;
			this.subScreen = 0;
			this.cursor = 2;
			if (this.gameData.attributes[1] <= 198) {
				this.gameData.attributes[1]++;
			}
			if (this.gameData.attributes[7] <= 198) {
				this.gameData.attributes[7]++;
			}
		}
	}

	/*
	 * 画面：事件，表演
	 */
	private void drawShowEvent(Graphics graphics) {
		// Shared by the school and cafe show buttons; screen picks the background.
		if (this.screen == SCREEN_SCHOOL) {
			this.drawDayScene(graphics, this.schoolImage,
					this.frameCounter > 40 ? 40 : this.frameCounter, 0,
					this.frameCounter > 40 ? 0 : 1);
		} else {
			this.drawDayScene(graphics, this.coffeeImage,
					this.frameCounter > 40 ? 40 : this.frameCounter, 0,
					this.frameCounter > 40 ? 0 : 1);
		}
		if (this.frameCounter > 40) {
			DirectUtils.getDirectGraphics(graphics).fillPolygon(
					new int[] { 0, 0, SCREEN_WIDTH, SCREEN_WIDTH }, 0,
					new int[] { HEADER_HEIGHT, 160, 160, HEADER_HEIGHT }, 0, 4,
					0x9FF2E7E6);
			this.drawHeroine(graphics, 135, 6);
			if (this.frameCounter % 8 < 4) {
				graphics.drawImage(show0Image, 28, 55, Graphics.TOP|Graphics.LEFT);
			} else {
				graphics.drawImage(show1Image, 28, 55, Graphics.TOP|Graphics.LEFT);
			}
			this.drawClippedImage(graphics, 70, 167, activityNameImage, 0, 26, 36, 13);
			String string = "魅力+1   体力-30  艺术+1";
			this.drawOutlinedText(graphics, string,
					88 - GameCanvas.font.stringWidth(string) / 2, 186, 0xff,
					0xffffff);
		}
		if (this.frameCounter == EVENT_FRAMES) {
			this.frameCounter = 0;
			this.subScreen = 0;
			// Restores the highlight on the button that started the show, index 1 in the cafe and
			// 3 at school; the show also pays 20 money.
			if (this.screen == SCREEN_CAFE) {
				this.cursor = 1;
			} else {
				this.cursor = 3;
			}
			if (this.gameData.attributes[1] <= 198) {
				this.gameData.attributes[1]++;
			}
			if (this.gameData.attributes[6] <= 198) {
				this.gameData.attributes[6]++;
			}

			// 表演赚取金钱
			this.money += 20;
		}
	}

	/*
	 * 画面：菜单列表
	 */
	private void drawMenuList(Graphics graphics, String title,
			String[] menuList) {
		// Generic list page, used here for the store categories; rows are 20 pixels apart and
		// cursor picks the highlighted row.
		graphics.setColor(0x8BBAFF);	// 背景色改为天蓝色
		graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

		// 标题
		this.drawOutlinedText(graphics, title,
				88 - graphics.getFont().stringWidth(title) / 2, 3, 0xffffff,
				0x5681E2);
		// No color is set just before this, so the panel takes the text color left by
		// drawOutlinedText, 0x5681E2.
		graphics.fillRoundRect(13,	// 左上角x
				20,	// 左上角y
				150,	// 宽度
				186,	// 高度
				10,
				10);	// 边界圆角

		// Four 40-pixel bands, each a white and a pale blue 18-pixel stripe, give alternating row
		// backgrounds.
		for (int idx = 0; idx < 4; ++idx) {
			graphics.setColor(0xffffff);	// 背景：白色
			graphics.fillRect(33, 36 + idx * 40, 112, 18);
			graphics.setColor(0xECF4FF);	// 背景：水色
			graphics.fillRect(33, 56 + idx * 40, 112, 18);
		}

		// 各种边界线的颜色
		for (int idx = 0; idx < 9; ++idx) {
			graphics.setColor(0xAACFFF);	// 边界：水蓝
			graphics.drawLine(33, 33 + idx * 20, 145, 33 + idx * 20);
		}
		graphics.setColor(0xffffff);	// 周边白色线
		graphics.drawLine(33, 32, 145, 32);
		graphics.drawLine(33, 195, 145, 195);
		graphics.setColor(0x486BBB);	// 阴影部分的背景色
		graphics.fillRect(33, 196, 112, 3);

		// 选中项的背景和各选项
		graphics.setColor(0x8BBAFF);
		graphics.fillRect(33, 36 + this.cursor * 20, 112, 18);
		for (int idx = 0; idx < menuList.length; ++idx) {
			if (idx == this.cursor) {
				this.drawOutlinedText(graphics, menuList[idx], 88
					- graphics.getFont().stringWidth(menuList[idx]) / 2, 37
					+ 20 * idx, 0x5681E2, 0xffffff);
			} else {
				this.drawOutlinedText(graphics, menuList[idx], 88
						- graphics.getFont().stringWidth(menuList[idx]) / 2, 37
						+ 20 * idx, 0xffffff, 0x5681E2);
			}
		}
		graphics.drawImage(backImage, 174, 218, Graphics.BOTTOM|Graphics.RIGHT);
	}

	/**
	 * 画面：衣服购买列表
	 * 
	 * @param graphics
	 */
	private void drawClothesShop(Graphics graphics) {
		// The clothes list shows four rows of items 0-9. For cursor 0..5 the window starts at the
		// cursor item with the tag on the top row; for 6..9 the window holds items 6-9 and the tag
		// moves, so cursor 8 puts it at y 106.
		this.drawItemDescription(graphics, 0, this.cursor);
		graphics.setColor(0xffffff);
		graphics.setFont(GameCanvas.font);
		if (this.cursor < 6) {
			for (int idx = 0; idx < 4; ++idx) {
				graphics.drawImage(clothesImages[this.cursor + idx], 17,
						25 + idx * 35, Graphics.TOP|Graphics.LEFT);
				graphics.setColor(0x043669);
				graphics.drawString(itemNames[this.cursor + idx], 55, 32 + idx
						* 36, Graphics.TOP|Graphics.LEFT);
				graphics.setColor(0x87740D);
				graphics.drawString(Integer.toString(itemPrices[this.cursor
						+ idx]), 142, 32 + idx * 36, Graphics.TOP|Graphics.LEFT);
			}
			graphics.drawImage(tagImage, 3, 34, Graphics.TOP|Graphics.LEFT);
		} else {
			for (int idx = 0; idx < 4; ++idx) {
				graphics.drawImage(clothesImages[6 + idx], 17, 25 + idx * 35,
						Graphics.TOP|Graphics.LEFT);
				graphics.setColor(0x043669);
				graphics.drawString(itemNames[6 + idx], 55, 32 + idx * 36,
						Graphics.TOP|Graphics.LEFT);
				graphics.setColor(0x87740D);
				graphics.drawString(Integer.toString(itemPrices[6 + idx]), 142,
						32 + idx * 36, Graphics.TOP|Graphics.LEFT);
			}
			graphics.drawImage(tagImage, 3, 34 + (this.cursor - 6) * 36,
					Graphics.TOP|Graphics.LEFT);
		}
		graphics.drawImage(backImage, 175, 219, Graphics.BOTTOM|Graphics.RIGHT);
	}

	/*
	 * 饰品购买列表
	 */
	private void drawAccessoryShop(Graphics graphics) {
		// Accessory rows are items 10-20: for cursor 0..6 the window starts at item 10 + cursor,
		// for 7..10 it is fixed at items 17-20.
		this.drawItemDescription(graphics, 1, 10 + this.cursor);
		graphics.setColor(0xffffff);
		graphics.setFont(GameCanvas.font);
		if (this.cursor < 7) {
			for (int idx = 0; idx < 4; ++idx) {
				graphics.drawImage(accessoryImages[this.cursor + idx], 17,
						25 + idx * 35, Graphics.TOP|Graphics.LEFT);
				graphics.setColor(0x043669);
				graphics
						.drawString(itemNames[10 + this.cursor + idx], 55, 32
								+ idx * 36, Graphics.TOP|Graphics.LEFT);
				graphics.setColor(0x87740D);
				graphics.drawString(Integer
						.toString(itemPrices[10 + this.cursor + idx]), 142,
						32 + idx * 36, Graphics.TOP|Graphics.LEFT);
			}
			graphics.drawImage(tagImage, 3, 34, Graphics.TOP|Graphics.LEFT);
		} else {
			for (int idx = 0; idx < 4; ++idx) {
				graphics.drawImage(accessoryImages[7 + idx], 17, 25 + idx * 35,
						Graphics.TOP|Graphics.LEFT);
				graphics.setColor(0x043669);
				graphics.drawString(itemNames[17 + idx], 55, 32 + idx * 36,
						Graphics.TOP|Graphics.LEFT);
				graphics.setColor(0x87740D);
				graphics.drawString(Integer.toString(itemPrices[17 + idx]), 142,
						32 + idx * 36, Graphics.TOP|Graphics.LEFT);
			}
			graphics.drawImage(tagImage, 3, 34 + (this.cursor - 7) * 36,
					Graphics.TOP|Graphics.LEFT);
		}
		graphics.drawImage(backImage, 175, 219, Graphics.BOTTOM|Graphics.RIGHT);
	}

	/*
	 * 化妆品/道具购买列表
	 */
	private void drawCosmeticsShop(Graphics graphics) {
		// Cosmetics and tools are items 21-36 for cursor 0..15: below 12 the window starts at item
		// 21 + cursor, from 12 it is fixed at items 33-36.
		this.drawItemDescription(graphics, 2, 21 + this.cursor);
		graphics.setColor(0xffffff);
		graphics.setFont(GameCanvas.font);
		if (this.cursor < 12) {
			for (int idx = 0; idx < 4; ++idx) {
				// cursor + idx up to 6 means items 21-27, which get the cosmetics icon; later rows
				// get the tool icon.
				if (this.cursor + idx <= 6) {
					graphics.drawImage(cosmeticsImage, 17,
							25 + idx * 35, Graphics.TOP|Graphics.LEFT);
				} else {
					graphics.drawImage(toolImage, 17,
							25 + idx * 35, Graphics.TOP|Graphics.LEFT);
				}
				graphics.setColor(0x043669);
				graphics.drawString(itemNames[21 + this.cursor + idx], 55,
						32 + idx * 36, Graphics.TOP|Graphics.LEFT);
				graphics.setColor(0x87740D);
				graphics.drawString(Integer.toString(itemPrices[21 + this.cursor
						+ idx]), 142, 32 + idx * 36, Graphics.TOP|Graphics.LEFT);
			}
			graphics.drawImage(tagImage, 3, 34, Graphics.TOP|Graphics.LEFT);
		} else {
			for (int idx = 0; idx < 4; ++idx) {
				if (this.cursor + idx <= 6) {
					graphics.drawImage(cosmeticsImage, 17,
							25 + idx * 35, Graphics.TOP|Graphics.LEFT);
				} else {
					graphics.drawImage(toolImage, 17,
							25 + idx * 35, Graphics.TOP|Graphics.LEFT);
				}
				graphics.setColor(0x043669);
				graphics.drawString(itemNames[33 + idx], 55, 32 + idx * 36,
						Graphics.TOP|Graphics.LEFT);
				graphics.setColor(0x87740D);
				graphics.drawString(Integer.toString(itemPrices[33 + idx]), 142,
						32 + idx * 36, Graphics.TOP|Graphics.LEFT);
			}
			graphics.drawImage(tagImage, 3, 34 + (this.cursor - 12) * 36,
					Graphics.TOP|Graphics.LEFT);
		}
		graphics.drawImage(backImage, 175, 219, Graphics.BOTTOM|Graphics.RIGHT);
	}

	/*
	 * 画面：物品列表背景、分类标签、物品说明和金钱
	 */
	private void drawItemDescription(Graphics graphics, int type, int slot) {
		// 背景图
		graphics.drawImage(frameImage, 0, 0, Graphics.TOP|Graphics.LEFT);
		// Four bands 36 pixels apart in two alternating colors, with white separator lines, form
		// the list area above the description panel.
		for (int idx = 0; idx < 4; ++idx) {
			graphics.setColor(0xffffff);
			graphics.drawLine(0, 21 + 36 * idx, SCREEN_WIDTH, 21 + 36 * idx);
			if (idx % 2 == 0) {
				graphics.setColor(0xFF9BEC);
			} else {
				graphics.setColor(0xFFCFFD);
			}
			graphics.fillRect(0, 22 + idx * 36, SCREEN_WIDTH, 35);
		}
		graphics.setColor(0xEA9100);
		graphics.fillRect(0, 162, SCREEN_WIDTH, 58);
		if (slot != -1) {
			// slot here is an item index; its effect id picks the description text, which is split
			// after 18 characters onto a second line.
			String string = itemDescriptions[itemEffectIds[slot]];
			if (string.length() > 18) {
				this.drawOutlinedText(graphics, string.substring(0, 18), 3,
						167, 0x623403, 0xffffff);
				this.drawOutlinedText(graphics, string.substring(18), 3,
						167 + 19, 0x623403, 0xffffff);
			} else {
				this.drawOutlinedText(graphics, string, 3, 167,
						0x623403, 0xffffff);
			}
		}

		if (type != -1) {
			// type 0, 1 or 2 highlights clothes, accessories or cosmetics by shifting the tab
			// image one tab width per type.
			graphics.drawImage(tabImage, 1 + tabImage.getWidth() * type, 1,
					Graphics.TOP|Graphics.LEFT);
		}
		this.drawClippedImage(graphics, 8, 4, this.itemIconImage, 0, 0, 16, 16);
		this.drawClippedImage(graphics, 37, 4, this.itemIconImage, 0, 16,
				16, 16);
		this.drawClippedImage(graphics, 65, 4, this.itemIconImage, 0, 32,
				16, 16);
		// Money is drawn at the top right of every list page.
		this.drawOutlinedText(graphics, "金钱:", 100, 4, 0xffffff, 0x043669);
		graphics.setColor(0x87740D);
		graphics.drawString(Integer.toString(this.money),
				105 + GameCanvas.font.stringWidth("金钱:"), 5,
				Graphics.TOP|Graphics.LEFT);
	}

	/*
	 * 画面:咖啡屋
	 */
	private void drawCafeScreen(Graphics graphics) {
		// 画面整体框架
		drawDayScene(graphics, this.coffeeImage, 0, 0, 0);

		// 画面底部的按钮背景
		for (int idx = 0; idx < 3; ++idx) {
			// Cafe bar: outing, show and save, in one row of three.
			graphics.drawImage(buttonNormalImage, 2 + 58 * idx, 163,
					Graphics.TOP|Graphics.LEFT);
		}
		// 画面底部字
		drawClippedImage(graphics, 24, 167, this.actionImage, 0, 0, 27,
				13);
		drawClippedImage(graphics, 82, 167, this.actionImage, 0, 91,
				27, 13);
		drawClippedImage(graphics, 143, 167, this.actionImage, 0, 130,
				27, 13);
		// 选中按钮背景
		graphics.drawImage(buttonSelectedImage, 2 + 58 * (this.cursor % 3),
				163 + 22 * (this.cursor / 3), Graphics.TOP|Graphics.LEFT);
		// 选中标记星
		graphics.drawImage(this.starImage, 6 + 58 * (this.cursor % 3),
				166 + 22 * (this.cursor / 3), Graphics.TOP|Graphics.LEFT);
		// 选中的按钮文字
		if (this.cursor == 0) {
			this.drawClippedImage(graphics, 24, 167, this.selectedActionImage,
					0, 0, 27, 13);
		} else if (this.cursor == 1) {
			this.drawClippedImage(graphics, 82, 167, this.selectedActionImage,
					0, 91, 27, 13);
		} else if (this.cursor == 2) {
			this.drawClippedImage(graphics, 143, 167, this.selectedActionImage,
					0, 130, 27, 13);
		}
	}

	/**
	 * 画面框绘制
	 * 
	 * @param graphics
	 * @param image
	 * @param offsetX
	 * @param offsetY
	 * @param mode 0:重绘底部面板 1:不重绘底部面板 2:不画主角
	 */
	private void drawDayScene(Graphics graphics, Image image, int offsetX,
			int offsetY, int mode) {
		// Common frame for scene screens: header frame, scene image, optional bottom panel,
		// heroine and the day label.
		graphics.drawImage(this.frameImage, 0, 0, Graphics.TOP|Graphics.LEFT);
		if (image != null) {
			graphics.drawImage(image, 0, HEADER_HEIGHT, Graphics.TOP|Graphics.LEFT);
		}
		// A pending dirty redraw is used up here as well, so a mode-1 caller still repaints the
		// bottom panel once after the canvas is shown again.
		if ((mode == 0) || this.dirty) {
			this.dirty = false;
			graphics.setColor(0xFA9D58);
			graphics.fillRect(0, 160, SCREEN_WIDTH, 60);
		}
		// offsetX and offsetY move the heroine from her resting place at (95, 6); activity screens
		// slide her up to x 135.
		if (mode != 2) {
			this.drawHeroine(graphics, 95 + offsetX, 6 + offsetY);
		}
		this.drawOutlinedText(graphics, "第" + Integer.toString(this.dayCount)
				+ "天", 10, 3, 0x2F56B1, 0xffffff);
	}

	/*
	 * 画面:绘制主角(身体和服装)
	 */
	private void drawHeroine(Graphics graphics, int offsetX, int offsetY) {
		// The body is drawn first so the clothing layer lands on top of it.
		graphics.drawImage(this.bodyImage, offsetX, offsetY, Graphics.TOP|Graphics.LEFT);
		graphics.drawImage(this.heroineImage, offsetX, offsetY, Graphics.TOP|Graphics.LEFT);
	}

	// 绘制带轮廓的文字
	private void drawOutlinedText(Graphics graphics, String text, int x, int y,
			int outlineColor, int textColor) {
		// Draws the text four times, offset by one pixel, in the outline color, then once on top;
		// the color stays set to textColor afterwards.
		graphics.setFont(GameCanvas.font);
		graphics.setColor(outlineColor);	// 轮廓颜色
		graphics.drawString(text, x, y - 1, Graphics.TOP|Graphics.LEFT);	// 上下左右各偏移1像素描出轮廓
		graphics.drawString(text, x, y + 1, Graphics.TOP|Graphics.LEFT);
		graphics.drawString(text, x + 1, y, Graphics.TOP|Graphics.LEFT);
		graphics.drawString(text, x - 1, y, Graphics.TOP|Graphics.LEFT);

		// 文字本身
		graphics.setColor(textColor);
		graphics.drawString(text, x, y, Graphics.TOP|Graphics.LEFT);
	}

	/*
	 * 画面：从图片中截取一个区域绘制
	 */
	private static void drawClippedImage(Graphics graphics, int x, int y,
			Image source, int sourceX, int sourceY, int width, int height) {
		// Saves the clip, narrows it to the target rectangle, draws the whole source shifted so
		// that (sourceX, sourceY) lands on (x, y), then restores the clip; with sourceY 39 the
		// image is drawn 39 pixels higher and only one 13-pixel strip shows.
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipWidth = graphics.getClipWidth();
		int clipHeight = graphics.getClipHeight();
		graphics.clipRect(x, y, width, height);
		graphics.drawImage(source, x - sourceX, y - sourceY, Graphics.TOP|Graphics.LEFT);
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	/**
	 * 按键处理，左软键视为确定
	 */
	protected void keyPressed(int keyCode) {
		// keyCode is passed on for back-key checks and gameAction for directions and confirm; the
		// right soft key maps to action 0 so it never counts as FIRE.
		int gameAction = 0;
		if (keyCode == KEY_LEFT_SOFT) {	//左软键
			gameAction = Canvas.FIRE;
		} else if (keyCode == KEY_RIGHT_SOFT) {
			gameAction = 0;
		} else {
			gameAction = this.getGameAction(keyCode);
		}

		// Dispatch mirrors paint: the same screen and subScreen pair selects a handler. Logo and
		// street ignore keys, and activity subScreens have no handler, so keys do nothing while
		// animations play.
		switch (screen) {
		case SCREEN_LOGO:
			break;
		case SCREEN_TITLE:
			if (subScreen == 0) {
				handleMenuKeys(keyCode, gameAction);
			} else if (subScreen == 2) {
				handleSettingsKeys(keyCode, gameAction);
			} else if (subScreen == 3) {
				handleHelpKeys(keyCode, gameAction);
			} else if (subScreen == 4) {
				handleAboutKeys(keyCode, gameAction);
			}
			break;
		case SCREEN_HOME:
			if (subScreen == 0) {
				handleHomeKeys(keyCode, gameAction);
			} else if (subScreen == 1) {
				handleOutingKeys(keyCode, gameAction);
			} else if (subScreen == 4) {
				handleInventoryKeys(keyCode, gameAction);
			} else if (subScreen == 5) {
				handleStatsKeys(keyCode, gameAction);
			} else if (subScreen == 7) {
				handleUseItemKeys(keyCode, gameAction);
			}
			break;
		case SCREEN_SCHOOL:
			if (subScreen == 0) {
				handleSchoolKeys(keyCode, gameAction);
			} else if (subScreen == 1) {
				handleOutingKeys(keyCode, gameAction);
			}
			break;
		case SCREEN_STREET:
			break;
		case SCREEN_CAFE:
			if (subScreen == 0) {
				handleCafeKeys(keyCode, gameAction);
			} else if (subScreen == 1) {
				handleOutingKeys(keyCode, gameAction);
			}
			break;
		case SCREEN_STORE:
			if (subScreen == 0) {
				handleStoreKeys(keyCode, gameAction);
			} else if (subScreen == 1) {
				handleOutingKeys(keyCode, gameAction);
			} else if (subScreen == 2) {
				handleSubMenuKeys(keyCode, gameAction);
			} else if (subScreen == 4) {
				handleClothesShopKeys(keyCode, gameAction);
			} else if (subScreen == 5) {
				handleAccessoryShopKeys(keyCode, gameAction);
			} else if (subScreen == 6) {
				handleCosmeticsShopKeys(keyCode, gameAction);
			}
			break;
		case SCREEN_DIALOGUE:
			handleEventKeys(keyCode, gameAction);
			break;
		case SCREEN_INTRO:
			if (gameAction == Canvas.FIRE) {
				changeScreen(SCREEN_HOME);
			}
			break;
		case SCREEN_BUY_PROMPT:
			if (this.pendingState == 0) {
				handleBuyKeys(keyCode, gameAction);
			} else {
				handleBuyResultKeys(keyCode, gameAction);
			}
			break;
		case SCREEN_RESULT:
			// FIRE is ignored for the first five frames of the result screen.
			if ((gameAction == Canvas.FIRE) && (this.frameCounter > 5)) {
				changeScreen(SCREEN_TITLE);
			}
			break;
		case SCREEN_SAVE_PROMPT:
			handleConfirmKeys(keyCode, gameAction);
			break;
		case SCREEN_RESTART_PROMPT:
			handleGameOverKeys(keyCode, gameAction);
			break;
		}
	}

	/**
	 * DOWN or FIRE advances one page; drawDialogue ends the dialogue once the page index passes
	 * the text.
	 */
	private void handleEventKeys(int keyCode, int gameAction) {
		switch (gameAction) {
		case Canvas.DOWN:
		case Canvas.FIRE:
			++this.cursor;
			break;
		}
	}

	/**
	 * Right soft returns to the title with cursor 1 on the load entry. FIRE deletes the save and
	 * starts a new game with 1000 money on day 1, beginning with the intro.
	 */
	private void handleGameOverKeys(int keyCode, int gameAction) {
		if (keyCode == KEY_RIGHT_SOFT) {
			this.changeScreen(SCREEN_TITLE);
			this.cursor = 1;
		} else if (gameAction == Canvas.FIRE) {
			try {
				RecordStore.deleteRecordStore("chapter");	// 删除记录
			} catch (RecordStoreException exception) {
				exception.printStackTrace();
			}
			this.heroineImage = null;
			try {
				this.heroineImage = Image.createImage("/y0.png");	//主角图片
			} catch (IOException exception) {
				exception.printStackTrace();
			}
			this.gameData = new GameState();
			this.money = 1000;
			this.dayCount = 1;
			this.changeScreen(SCREEN_INTRO);
		}
	}

	/**
	 * Main menu entries 0..5: new game, load, sound, help, about, exit; the cursor stops at both
	 * ends. subScreen is 0 on this page, so the right soft key just moves the cursor to the top.
	 */
	private void handleMenuKeys(int keyCode, int gameAction) {
		if (keyCode == KEY_RIGHT_SOFT) {
			this.cursor = this.subScreen;
			if (this.subScreen != 0) {
				this.subScreen = 0;
			}
		} else {
			switch (gameAction) {
			case Canvas.UP:
				if (this.cursor != 0) {
					--this.cursor;
				}
				break;
			case Canvas.DOWN:
				if (this.cursor < 5) {
					++this.cursor;
				}
				break;
			case Canvas.FIRE:
				// New game: changeScreen runs first, then clothing, state, money and day are reset
				// before the intro starts ticking.
				if (this.cursor == 0) {
					this.changeScreen(SCREEN_INTRO);
					this.heroineImage = null;
					try {
						this.heroineImage = Image.createImage("/y0.png");
					} catch (IOException e) {
						e.printStackTrace();
					}
					this.gameData = new GameState();
					this.money = 1000;
					this.dayCount = 1;
				} else if (this.cursor == 1) {
					loadGame();
				} else if (this.cursor == 2) {
					this.subScreen = 2;
					// The sound page opens with the star on the current setting, 0 for on and 1
					// for off.
					this.cursor = this.soundOn ? 0 : 1;
				} else if (this.cursor == 3) {
					this.subScreen = 3;
					this.cursor = 0;
				} else if (this.cursor == 4) {
					this.subScreen = 4;
				} else if (this.cursor == 5) {
					// Exit goes through the MIDlet's destroyApp.
					MainMidlet.instance.destroyApp(false);
				}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Back and FIRE both commit the setting, cursor 0 meaning on. The cursor returns to 2, the
	 * sound entry of the main menu.
	 */
	private void handleSettingsKeys(int keyCode, int gameAction) {
		if (keyCode == KEY_RIGHT_SOFT) {
			this.soundOn = (this.cursor == 0);
			this.cursor = 2;
			this.subScreen = 0;
		} else {
			switch (gameAction) {
			case Canvas.LEFT:
			case Canvas.RIGHT:
				this.cursor = (this.cursor == 0) ? 1 : 0;
				break;
			case Canvas.FIRE:
				this.soundOn = (this.cursor == 0);
				this.cursor = 2;
				this.subScreen = 0;
				break;
			}
		}
	}

	/**
	 * Tabs 0..2 wrap in both directions; leaving puts the main menu cursor on help, entry 3.
	 */
	private void handleHelpKeys(int keyCode, int gameAction) {
		if (keyCode == KEY_RIGHT_SOFT) {
			this.subScreen = 0;
			this.cursor = 3;
		} else {
			switch (gameAction) {
			case Canvas.LEFT:
				this.cursor = (this.cursor == 0) ? 2 : this.cursor - 1;
				break;
			case Canvas.RIGHT:
				this.cursor = (this.cursor == 2) ? 0 : this.cursor + 1;
				break;
			case Canvas.FIRE:
				this.subScreen = 0;
				this.cursor = 3;
				break;
			}
		}
	}

	/**
	 * Leaves cursor as it was, still 4, the about entry.
	 */
	private void handleAboutKeys(int keyCode, int gameAction) {
		if (keyCode == KEY_RIGHT_SOFT) {
			this.subScreen = 0;
		} else {
			switch (gameAction) {
			case Canvas.FIRE:
				this.subScreen = 0;
				break;
			}
		}
	}

	/**
	 * Right soft goes back to the screen saved in pendingState. FIRE on cursor 0 saves first;
	 * either answer then goes to the title screen.
	 */
	private void handleConfirmKeys(int keyCode, int gameAction) {
		if (keyCode == KEY_RIGHT_SOFT) {
			this.changeScreen(this.pendingState);
		} else {
			switch (gameAction) {
			case Canvas.LEFT:
			case Canvas.RIGHT:
				this.cursor = (this.cursor == 0) ? 1 : 0;
				break;
			case Canvas.FIRE:
				if (this.cursor == 0) {
					this.saveGame();
					this.changeScreen(SCREEN_TITLE);
				} else {
					this.changeScreen(SCREEN_TITLE);
				}
				break;
			}
		}
	}

	/**
	 * Home bar: LEFT and RIGHT wrap over 0..5, UP and DOWN switch rows by adding or subtracting 3.
	 */
	private void handleHomeKeys(int keyCode, int gameAction) {
		switch (gameAction) {
		case Canvas.LEFT:
			if (this.cursor != 0) {
				--this.cursor;
			} else {
				this.cursor = 5;
			}
			break;
		case Canvas.RIGHT:
			if (this.cursor != 5) {
				++this.cursor;
			} else {
				this.cursor = 0;
			}
			break;
		case Canvas.UP:
		case Canvas.DOWN:
			if (this.cursor < 3) {
				this.cursor += 3;
			} else {
				this.cursor -= 3;
			}
			break;
		case Canvas.FIRE:
			// Every button but save first scans events; the first unfinished event whose
			// conditions hold is queued and the key press does nothing else, so the action does
			// not start.
			if (this.cursor != 5) {
				for (int idx = 0; idx < this.eventCount; ++idx) {
					if (!this.eventDone[idx] && checkEventConditions(idx)) {
						this.eventPending = true;
						this.pendingEventIndex = (byte) idx;
						return;
					}
				}
			}

			// Button order maps to subScreen: 0 outing menu, 1 cook, 2 sleep, 3 inventory, 4
			// stats, 5 save prompt.
			this.subScreen = this.cursor + 1;
			if (this.subScreen == 1) {
				// The outing menu opens on destination 2, home.
				this.cursor = 2;
			} else if (this.subScreen == 2) { // 做饭事件,要减体力
				// Cooking costs 30 stamina; if that leaves less than 10 she is sent to sleep
				// instead, so 35 becomes 5 and the sleep screen starts. changeScreen resets
				// subScreen, so 3 is set after it.
				this.gameData.attributes[0] -= 30;
				if (this.gameData.attributes[0] < 10) {
					this.changeScreen(SCREEN_HOME);
					this.subScreen = 3;
				}
			} else if (this.subScreen == 3) {
				// 睡觉事件
			} else if (this.subScreen == 4) {
				this.cursor = 0;
			} else if (this.subScreen == 5) {
				// 查看属性
			} else if (this.subScreen == 6) {
				// 进行存盘
				this.pendingState = this.screen;
				// pendingState records where to return if the save prompt is backed out of.
				this.changeScreen(SCREEN_SAVE_PROMPT);
			}
			break;
		}
	}

	/**
	 * Destination menu shared by home, school, cafe and store: 0 school, 1 cafe, 2 home, 3 store,
	 * 4 back, wrapping up and down.
	 */
	private void handleOutingKeys(int keyCode, int gameAction) {
		switch (gameAction) {
		case Canvas.UP:
			if (this.cursor == 0) {
				this.cursor = 4;
			} else {
				--this.cursor;
			}
			break;
		case Canvas.DOWN:
			if (this.cursor == 4) {
				this.cursor = 0;
			} else {
				++this.cursor;
			}
			break;
		case Canvas.FIRE:
			// Going anywhere but back costs 10 stamina. The check after it applies to every
			// choice: below 15 sends her home to sleep, so 24 becomes 14 and forces sleep, and
			// with stamina already below 15 even back leads to sleep.
			if (this.cursor != 4) {
				this.gameData.attributes[0] -= 10;
			}
			if (this.gameData.attributes[0] < 15) {
				this.changeScreen(SCREEN_HOME);
				this.subScreen = 3;
			} else {
				if (this.cursor != 4) {
					// Events are scanned after paying stamina, while subScreen is still 1 and
					// cursor is on the destination, which is what a type-3 condition tests; a
					// queued event cancels the trip.
					for (int idx = 0; idx < this.eventCount; ++idx) {
						if (!this.eventDone[idx] && checkEventConditions(idx)) {
							this.eventPending = true;
							this.pendingEventIndex = (byte) idx;
							return;
						}
					}
					if (this.cursor == 0) {
						this.changeScreen(SCREEN_SCHOOL);
					} else if (this.cursor == 1) {
						this.changeScreen(SCREEN_CAFE);
					} else if (this.cursor == 2) {
						this.changeScreen(SCREEN_HOME);
					} else if (this.cursor == 3) {
						this.changeScreen(SCREEN_STORE);
					}
				} else {
					this.subScreen = 0;
					this.cursor = 0;
				}
			}
			break;
		}
	}

	/**
	 * Category list: UP and DOWN wrap over 0..2 and FIRE opens shop subScreen 4, 5 or 6 with
	 * cursor on the first row. Back returns to the store bar with cursor 2.
	 */
	private void handleSubMenuKeys(int keyCode, int gameAction) {
		if (keyCode == KEY_RIGHT_SOFT) {
			this.subScreen = 0;
			this.cursor = 2;
		} else {
			switch (gameAction) {
			case Canvas.UP:
				if (this.cursor == 0) {
					this.cursor = 2;
				} else {
					--this.cursor;
				}
				break;
			case Canvas.DOWN:
				if (this.cursor == 2) {
					this.cursor = 0;
				} else {
					++this.cursor;
				}
				break;
			case Canvas.FIRE:
				this.subScreen = this.cursor + 4;
				this.cursor = 0;
				this.frameCounter = 0;
				break;
			}
		}
	}

	/**
	 * Back returns to the home bar on the inventory button, 3. Movement and FIRE need at least one
	 * item; FIRE opens the use prompt with choice 0.
	 */
	private void handleInventoryKeys(int keyCode, int gameAction) {
		if (keyCode == KEY_RIGHT_SOFT) {
			this.subScreen = 0;
			this.cursor = 3;
		} else if (this.gameData.usedSlots > 0) {
			switch (gameAction) {
			case Canvas.UP:
				if (this.cursor == 0) {
					this.cursor = this.gameData.usedSlots - 1;
				} else {
					--this.cursor;
				}
				break;
			case Canvas.DOWN:
				// Wraps within the filled slots only. usedSlots is the item count.
				if (this.cursor == this.gameData.usedSlots - 1) {
					this.cursor = 0;
				} else {
					++this.cursor;
				}
				break;
			case Canvas.FIRE:
				this.subScreen = 7;
				this.choice = 0;
				break;
			}
		}
	}

	/**
	 * Only the right soft key leaves; cursor is still 4, the stats button.
	 */
	private void handleStatsKeys(int keyCode, int gameAction) {
		if (keyCode == KEY_RIGHT_SOFT) {
			this.subScreen = 0;
		}
	}

	/**
	 * choice wraps over use, sell and back. Clothes and accessories are equipped and stay in their
	 * slot; any other kind is consumed.
	 */
	private void handleUseItemKeys(int keyCode, int gameAction) {
		byte[] itemEffects;
		switch (gameAction) {
		case Canvas.LEFT:
			this.choice = (this.choice == 0) ? 2 : this.choice - 1;
			break;
		case Canvas.RIGHT:
			this.choice = (this.choice == 2) ? 0 : this.choice + 1;
			break;
		case Canvas.FIRE:
			if (this.choice == 0) {
				// itemKinds 1 is clothes and 2 an accessory; the slot value is the item index used
				// throughout.
				if (this.itemKinds[this.gameData.slots[this.cursor]] == 1) {
					// 换上服装
					this.heroineImage = null;
					try {
						this.heroineImage = Image.createImage("/y"
								+ Integer
										.toString(this.itemTypes[this.gameData.slots[this.cursor]] + 1) + ".png");
					} catch (IOException e) {
						e.printStackTrace();
					}
					this.gameData.wornClothes = this.gameData.slots[this.cursor];
				} else if (this.itemKinds[this.gameData.slots[this.cursor]] == 2) {
					this.gameData.wornAccessory = this.gameData.slots[this.cursor];
				} else {
					// 使用后消耗，属性直接加到人物身上
					this.lastItemType = this.itemTypes[this.gameData.slots[this.cursor]];
					// A consumed item adds its effects and each attribute is clamped to 0..200.
					itemEffects = getItemEffects(this.gameData.slots[this.cursor]);
					for (int idx = 0; idx < 8; ++idx) {
						this.gameData.attributes[idx] += itemEffects[idx];
						if (this.gameData.attributes[idx] < 0) {
							this.gameData.attributes[idx] = 0;
						}
						if (this.gameData.attributes[idx] > 200) {
							this.gameData.attributes[idx] = 200;
						}
					}
					// Removal shifts later slots left and writes -1 into the last one: slots [3,
					// 12, 25, -1, -1] with usedSlots 3 and cursor 1 become [3, 25, -1, -1, -1]
					// with usedSlots 2. Filled slots therefore stay packed from index 0, which
					// handleBuyKeys relies on.
					int count = this.cursor;
					for (; count < this.gameData.usedSlots; ++count) {
						if (count < 4) {
							this.gameData.slots[count] = this.gameData.slots[count + 1];
						} else {
							this.gameData.slots[4] = -1;
						}
					}
					// cursor is pulled back onto the last remaining item, or to 0 when the
					// inventory is now empty.
					--this.gameData.usedSlots;
					if (this.cursor >= this.gameData.usedSlots) {
						this.cursor = this.gameData.usedSlots - 1;
					}
					if (this.cursor < 0) {
						this.cursor = 0;
					}
					// A used item can fire a script event (condition type 4) on this list.
					this.subScreen = 4;
					// subScreen is already 4 here, so a type-4 condition on the home inventory can
					// match the item just used.
					for (int idx = 0; idx < this.eventCount; ++idx) {
						if (!this.eventDone[idx] && checkEventConditions(idx)) {
							this.eventPending = true;
							this.pendingEventIndex = (byte) idx;
							break;
						}
					}
				}
				this.subScreen = 4;
			} else if (this.choice == 1) {
				// 半价出售
				this.money += this.itemPrices[this.gameData.slots[this.cursor]] / 2;
				// Selling pays half the price rounded down, so a price of 75 gives 37, and
				// unequips the item if it was worn, restoring the default clothing layer for
				// clothes.
				if (this.gameData.slots[this.cursor] == this.gameData.wornClothes) {
					this.gameData.wornClothes = -1;
					try {
						this.heroineImage = Image.createImage("/y0.png");
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else if (this.gameData.slots[this.cursor] == this.gameData.wornAccessory) {
					this.gameData.wornAccessory = -1;
				}
				// Same left shift and cursor clamp as for a consumed item.
				int count = this.cursor;
				for (; count < this.gameData.usedSlots; ++count) {
					if (count < 4) {
						this.gameData.slots[count] = this.gameData.slots[count + 1];
					} else {
						this.gameData.slots[4] = -1;
					}
				}
				--this.gameData.usedSlots;
				if (this.cursor >= this.gameData.usedSlots) {
					this.cursor = this.gameData.usedSlots - 1;
				}
				if (this.cursor < 0) {
					this.cursor = 0;
				}
				this.subScreen = 4;
				break;
			} else {
				this.subScreen = 4;
				break;
			}
		}
	}

	/**
	 * Clothes list: UP and DOWN stop at rows 0 and 9 without wrapping. Back returns to the
	 * category menu with cursor on clothes.
	 */
	private void handleClothesShopKeys(int keyCode, int gameAction) {
		if (keyCode == KEY_RIGHT_SOFT) {
			this.subScreen = 2;
			this.frameCounter = 0;
			this.cursor = 0;
			this.choice = 0;
		} else {
			switch (gameAction) {
			case Canvas.UP:
				this.cursor = (this.cursor == 0) ? 0 : this.cursor - 1;
				break;
			case Canvas.DOWN:
				this.cursor = (this.cursor == 9) ? 9 : this.cursor + 1;
				break;
			case Canvas.FIRE:
				// Affordability is decided here: pendingState 0 shows the yes/no prompt, 1 the
				// not-enough-money message. changeScreen clears subScreen and cursor, so both are
				// set again after it to keep the shop and row.
				if (this.money >= this.itemPrices[this.cursor]) {
					this.pendingState = 0;
				} else {
					this.pendingState = 1;
				}
				int lastCursor = this.cursor;
				this.changeScreen(SCREEN_BUY_PROMPT);
				this.subScreen = 4;
				this.cursor = lastCursor;
				break;
			}
		}
	}

	/**
	 * Accessory rows 0..10 map to items 10..20; back returns with the category cursor on
	 * accessories.
	 */
	private void handleAccessoryShopKeys(int keyCode, int gameAction) {
		if (keyCode == KEY_RIGHT_SOFT) {
			this.subScreen = 2;
			this.frameCounter = 0;
			this.cursor = 1;
			this.choice = 0;
		} else {
			switch (gameAction) {
			case Canvas.UP:
				this.cursor = (this.cursor == 0) ? 0 : this.cursor - 1;
				break;
			case Canvas.DOWN:
				this.cursor = (this.cursor == 10) ? 10 : this.cursor + 1;
				break;
			case Canvas.FIRE:
				if (this.money >= this.itemPrices[10 + this.cursor]) {
					this.pendingState = 0;
				} else {
					this.pendingState = 1;
				}
				int lastCursor = this.cursor;
				this.changeScreen(SCREEN_BUY_PROMPT);
				this.subScreen = 5;
				this.cursor = lastCursor;
				break;
			}
		}
	}

	/**
	 * Cosmetics rows 0..15 map to items 21..36; back returns with the category cursor on
	 * cosmetics.
	 */
	private void handleCosmeticsShopKeys(int keyCode, int gameAction) {
		if (keyCode == KEY_RIGHT_SOFT) {
			this.subScreen = 2;
			this.frameCounter = 0;
			this.cursor = 2;
			this.choice = 0;
		} else {
			switch (gameAction) {
			case Canvas.UP:
				this.cursor = (this.cursor == 0) ? 0 : this.cursor - 1;
				break;
			case Canvas.DOWN:
				this.cursor = (this.cursor == 15) ? 15 : this.cursor + 1;
				break;
			case Canvas.FIRE:
				if (this.money >= this.itemPrices[21 + this.cursor]) {
					this.pendingState = 0;
				} else {
					this.pendingState = 1;
				}
				int lastCursor = this.cursor;
				this.changeScreen(SCREEN_BUY_PROMPT);
				this.subScreen = 6;
				this.cursor = lastCursor;
				break;
			}
		}
	}

	/**
	 * Yes buys unless five slots are full (result 2). Money was checked before the prompt opened,
	 * so the price is taken without another check. The item index goes into slot usedSlots, the
	 * first free one because slots stay packed, and result 3 is shown.
	 */
	private void handleBuyKeys(int keyCode, int gameAction) {
		switch (gameAction) {
		case Canvas.LEFT:
		case Canvas.RIGHT:
			this.choice = (this.choice == 0) ? 1 : 0;
			break;
		case Canvas.FIRE:
			if (this.choice == 0) {
				// 储物箱最多5件
				if (this.gameData.usedSlots >= 5) {
					this.pendingState = 2;
				} else {
					if (this.subScreen == 4) {
						this.money -= this.itemPrices[this.cursor];
						this.gameData.slots[this.gameData.usedSlots] = (byte) this.cursor;
					} else if (this.subScreen == 5) {
						this.money -= this.itemPrices[10 + this.cursor];
						this.gameData.slots[this.gameData.usedSlots] = (byte) (10 + this.cursor);
					} else if (this.subScreen == 6) {
						this.money -= this.itemPrices[21 + this.cursor];
						this.gameData.slots[this.gameData.usedSlots] = (byte) (21 + this.cursor);
					}
					this.gameData.usedSlots += 1;
					this.pendingState = 3;
				}
			} else {
				// No returns to the same shop list; changeScreen resets subScreen and cursor, so
				// both are saved and put back.
				int lastSubScreen = this.subScreen;
				int lastCursor = this.cursor;
				this.changeScreen(SCREEN_STORE);
				this.subScreen = lastSubScreen;
				this.cursor = lastCursor;
			}
			break;
		}
	}

	/**
	 * FIRE closes the message and restores the shop list and row, as a declined purchase does.
	 */
	private void handleBuyResultKeys(int keyCode, int gameAction) {
		switch (gameAction) {
		case Canvas.FIRE:
			int lastSubScreen = this.subScreen;
			int lastCursor = this.cursor;
			this.changeScreen(SCREEN_STORE);
			this.subScreen = lastSubScreen;
			this.cursor = lastCursor;
			break;
		}
	}

	/**
	 * Cafe bar wraps over 0..2: outing, show, save. Only the show costs 30 stamina and falls back
	 * to sleep below 10.
	 */
	private void handleCafeKeys(int keyCode, int gameAction) {
		switch (gameAction) {
		case Canvas.LEFT:
			this.cursor = (this.cursor == 0) ? 2 : this.cursor - 1;
			break;
		case Canvas.RIGHT:
			this.cursor = (this.cursor == 2) ? 0 : this.cursor + 1;
			break;
		case Canvas.FIRE:
			if (this.cursor == 1) {
				this.gameData.attributes[0] -= 30;
				if (this.gameData.attributes[0] < 10) {
					this.changeScreen(SCREEN_HOME);
					this.subScreen = 3;
					break;
				}
			}

			this.subScreen = this.cursor + 1;
			if (this.subScreen == 1) {
				this.cursor = 1;
			} else if (this.subScreen == 3) {
				this.pendingState = this.screen;
				this.changeScreen(SCREEN_SAVE_PROMPT);
			}
			break;
		}
	}

	/**
	 * Turns an item index into eight attribute deltas in attributes order: stamina, charm, poise,
	 * knowledge, confidence, courage, art, sport. The item's effect id selects a fixed case; an id
	 * without a case leaves all zeros.
	 */
	private byte[] getItemEffects(int itemIndex) {
		byte itemEffectId = itemEffectIds[itemIndex];
		byte[] effects = new byte[8];
		// Example: effect id 4 gives charm +20, poise +15, knowledge +5, confidence +10, art +10
		// and sport -10. Ids 28 and 30 share one case.
		switch (itemEffectId) {
		case 0:
			effects[1] = 4;
			effects[2] = 3;
			effects[4] = 5;
			break;
		case 1:
			effects[1] = 8;
			effects[4] = 3;
			effects[6] = 4;
			break;
		case 2:
			effects[1] = 3;
			effects[2] = 4;
			effects[5] = 3;
			effects[6] = 2;
			break;
		case 3:
			effects[1] = 10;
			effects[4] = 3;
			effects[6] = 3;
			effects[7] = 2;
			break;
		case 4:
			effects[1] = 20;
			effects[2] = 15;
			effects[3] = 5;
			effects[4] = 10;
			effects[6] = 10;
			effects[7] = -10;
			break;
		case 5:
			effects[1] = 30;
			effects[2] = 20;
			effects[4] = 15;
			effects[6] = 20;
			effects[7] = -5;
			break;
		case 6:
			effects[1] = 5;
			effects[2] = 5;
			effects[5] = 15;
			effects[7] = 20;
			break;
		case 7:
			effects[1] = 10;
			effects[2] = 9;
			effects[4] = 10;
			effects[6] = 5;
			effects[7] = -3;
			break;
		case 8:
			effects[1] = 10;
			effects[2] = 4;
			effects[4] = 10;
			effects[6] = 5;
			break;
		case 9:
			effects[1] = 10;
			effects[2] = 5;
			effects[4] = 15;
			effects[6] = 5;
			effects[7] = 5;
			break;
		case 10:
			effects[1] = 1;
			effects[2] = 1;
			effects[6] = 1;
			break;
		case 11:
			effects[1] = 1;
			effects[2] = 1;
			effects[3] = 5;
			effects[6] = 7;
			break;
		case 12:
			effects[1] = 3;
			effects[2] = 3;
			effects[3] = 3;
			effects[6] = 6;
			break;
		case 13:
			effects[1] = 9;
			effects[3] = 8;
			effects[6] = 15;
			break;
		case 14:
			effects[1] = 8;
			effects[2] = 9;
			effects[6] = 15;
			break;
		case 15:
			effects[1] = 6;
			effects[2] = 8;
			effects[3] = 8;
			effects[6] = 9;
			break;
		case 16:
			effects[1] = 12;
			effects[2] = 3;
			effects[3] = 10;
			effects[6] = 12;
			break;
		case 17:
			effects[1] = 10;
			effects[2] = 4;
			effects[3] = 10;
			effects[6] = 15;
			break;
		case 18:
			effects[1] = 15;
			effects[2] = 12;
			effects[3] = 5;
			effects[4] = 6;
			effects[5] = 10;
			effects[6] = 5;
			break;
		case 19:
			effects[1] = 12;
			effects[2] = 10;
			effects[3] = 8;
			effects[6] = 10;
			break;
		case 20:
			effects[1] = 5;
			effects[2] = 2;
			effects[3] = 4;
			effects[6] = 4;
			break;
		case 21:
			effects[1] = 2;
			effects[2] = 1;
			effects[4] = 2;
			break;
		case 22:
			effects[1] = 2;
			effects[2] = 1;
			effects[4] = 3;
			break;
		case 23:
			effects[1] = 1;
			effects[2] = 2;
			effects[4] = 2;
			break;
		case 24:
			effects[1] = 1;
			effects[2] = 1;
			effects[4] = 3;
			break;
		case 25:
			effects[1] = 5;
			effects[2] = 5;
			effects[4] = 10;
			break;
		case 26:
			effects[1] = 2;
			effects[2] = 1;
			effects[4] = 2;
			break;
		case 27:
			effects[1] = 1;
			effects[2] = 1;
			effects[4] = 2;
			break;
		case 28:
		case 30:
			effects[1] = 1;
			effects[4] = 1;
			break;
		case 29:
			effects[3] = 1;
			effects[4] = 1;
			break;
		case 31:
			effects[7] = 1;
			break;
		case 32:
			effects[7] = 2;
			break;
		case 33:
			effects[1] = 10;
			effects[2] = 10;
			effects[3] = 5;
			effects[4] = 10;
			effects[6] = 5;
			break;
		case 34:
			effects[4] = 1;
			effects[5] = 1;
			break;
		case 35:
			effects[4] = 1;
			break;
		case 36:
			effects[1] = 1;
			effects[2] = 1;
			effects[6] = 1;
			break;
		}
		return effects;
	}

	/**
	 * School bar: LEFT and RIGHT wrap over 0..4. UP and DOWN swap rows by 3 between 0/1 and 3/4,
	 * and leave 2 alone because no button sits under it.
	 */
	private void handleSchoolKeys(int keyCode, int gameAction) {
		switch (gameAction) {
		case Canvas.LEFT:
			if (this.cursor == 0) {
				this.cursor = 4;
			} else {
				--this.cursor;
			}
			break;
		case Canvas.RIGHT:
			if (this.cursor == 4) {
				this.cursor = 0;
			} else {
				++this.cursor;
			}
			break;
		case Canvas.UP:
		case Canvas.DOWN:
			if (this.cursor < 2) {
				this.cursor += 3;
			} else if (this.cursor > 2) {
				this.cursor -= 3;
			}
			break;
		case Canvas.FIRE:
			// Every button except save scans events first, as at home.
			if (this.cursor != 4) {
				for (int idx = 0; idx < this.eventCount; ++idx) {
					if (!this.eventDone[idx] && checkEventConditions(idx)) {
						this.eventPending = true;
						this.pendingEventIndex = (byte) idx;
						return;
					}
				}
			}
			// Read, swim and show cost 30 stamina; below 10 afterwards the activity is replaced by
			// sleep at home.
			if ((this.cursor == 1) || (this.cursor == 2) || (this.cursor == 3)) {
				this.gameData.attributes[0] -= 30;
				if (this.gameData.attributes[0] < 10) {
					this.changeScreen(SCREEN_HOME);
					this.subScreen = 3;
					return;
				}
			}
			// subScreen 1 is the outing menu, 2 to 4 the activities and 5 the save prompt.
			this.subScreen = this.cursor + 1;
			if (this.subScreen == 5) {
				this.pendingState = this.screen;
				this.changeScreen(SCREEN_SAVE_PROMPT);
			}
			break;
		}
	}

	/**
	 * Store bar: outing opens the destination menu on 3, store; shop opens the category list; save
	 * opens the prompt.
	 */
	private void handleStoreKeys(int keyCode, int gameAction) {
		switch (gameAction) {
		case Canvas.LEFT:
			if (this.cursor == 0) {
				this.cursor = 2;
			} else {
				--this.cursor;
			}
			break;
		case Canvas.RIGHT:
			if (this.cursor == 2) {
				this.cursor = 0;
			} else {
				++this.cursor;
			}
			break;
		case Canvas.FIRE:
			this.subScreen = this.cursor + 1;
			if (this.subScreen == 1) {
				this.cursor = 3;
			} else if (this.subScreen == 2) {
				this.cursor = 0;
			} else if (this.subScreen == 3) {
				this.pendingState = this.screen;
				this.changeScreen(SCREEN_SAVE_PROMPT);
			}
			break;
		}
	}

	/**
	 * 游戏主循环
	 */
	public void run() {
		// Game loop on its own thread; each pass takes at least about 100 ms by sleeping the rest
		// of the frame.
		Thread curThread = Thread.currentThread();
		try {
			while (curThread == gameThread) {
				long frameStart = System.currentTimeMillis();
				if (isShown()) {
					// Pending events start only past the title screen and not while one runs.
					// runEvent executes on this thread and can block in its dialogue loops, so
					// during it repainting happens only through pause.
					if ((this.screen > SCREEN_TITLE) && !this.inEvent && this.eventPending) {
						this.eventPending = false;
						this.runEvent(this.pendingEventIndex);
					}
					switch (this.screen) {
					case SCREEN_HOME:
						// Activity subScreens advance by 2 per tick and reach EVENT_FRAMES in 50
						// ticks, about 5 s; sleep goes on to 120.
						if ((this.subScreen == 2) || (this.subScreen == 3)) {
							this.frameCounter += 2;
						}
						break;
					case SCREEN_SCHOOL:
						if ((this.subScreen == 2) || (this.subScreen == 3)
								|| (this.subScreen == 4)) {
							this.frameCounter += 2;
						}
						break;
					case SCREEN_CAFE:
						if (this.subScreen == 2) {
							this.frameCounter += 2;
						}
						break;
					case SCREEN_INTRO:
					case SCREEN_RESULT:
						this.frameCounter++;
						// Intro and result end after 300 ticks, about 30 s.
						if (this.frameCounter >= 300) {
							if (this.screen == SCREEN_INTRO) {
								this.changeScreen(SCREEN_HOME);
							} else {
								this.cursor = 0;
								this.changeScreen(SCREEN_TITLE);
							}
						}
						break;
					}
					this.repaint();
					// serviceRepaints waits for paint to finish, so state changes made inside the
					// draw methods take effect within this tick.
					this.serviceRepaints();
				}
				long frameTime = System.currentTimeMillis() - frameStart;
				// A frame that took 30 ms sleeps 70 ms; one that took 100 ms or more only yields.
				if (frameTime < 100L) {
					Thread.sleep(100 - frameTime);
				} else {
					Thread.yield();
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	// 画面切换
	private void changeScreen(int nextState) {
		// Every screen change starts with frameCounter, cursor and subScreen at 0; callers that
		// need other values set them afterwards.
		this.frameCounter = 0;
		this.cursor = 0;
		this.screen = nextState;
		this.subScreen = 0;
		// Music stops and is released on the title screen, and starts on home only if sound is on
		// and no player exists, with loop count -1 for endless play.
		if (this.screen == SCREEN_TITLE) {
			if (this.player != null) {
				try {
					this.player.stop();
					this.player.close();
					this.player = null;
				} catch (MediaException e) {
					e.printStackTrace();
				}
			}
		} else if (this.screen == SCREEN_HOME) {
			if (this.soundOn && (this.player == null)) {
				try {
					this.player = Manager.createPlayer(this.getClass()
							.getResourceAsStream("/music.mid"), "audio/midi");
					this.player.setLoopCount(-1);
					this.player.start();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (MediaException e) {
					e.printStackTrace();
				}
			}
		}
		// Repaints and sleeps one 30 fps frame, about 33 ms, so the new screen is drawn before the
		// caller continues, and so before any subScreen or cursor the caller sets afterwards.
		pause(1000 / 30);
	}

	/**
	 * 开始游戏循环
	 */
	protected void startGame() {
		// Each call makes a new thread the current game thread.
		gameThread = new Thread(this);
		gameThread.start();
	}

	/**
	 * 停止游戏循环
	 */
	protected void stopGame() {
		// The running loop sees the change at its next check and ends; the thread is not
		// interrupted.
		gameThread = null;
	}

	/**
	 * 获取剧本里的文字
	 * 
	 * @param textIndex 从1开始的文字序号
	 * @return
	 */
	public String getText(int textIndex) {
		// textIndex is one-based: entry 1 reads textLengths[0] characters from textChars starting
		// at textOffsets[0].
		StringBuffer text = new StringBuffer();
		for (int idx = 0; idx < this.textLengths[textIndex - 1]; ++idx) {
			text.append(this.textChars[this.textOffsets[textIndex - 1]
					+ idx]);
		}
		return text.toString();
	}

	/**
	 * 读取事件、道具和剧本文字数据
	 * 
	 * @param fileName
	 * @throws Exception
	 */
	public void loadData(String fileName) throws Exception {
		// Reads the script resource: event count, then per event a condition list and an effect
		// list, then the item table, then all remaining bytes as text.
		InputStream inputStream = this.getClass().getResourceAsStream(fileName); 
		DataInputStream dataIn = new DataInputStream(
				inputStream);
		// Each count is one signed byte, and each condition or effect is a type byte followed by
		// argument bytes whose number the type switches below decide.
		this.eventCount = dataIn.readByte();
		this.eventConditions = new byte[this.eventCount][][];
		this.eventEffects = new byte[this.eventCount][][];
		this.eventDone = new boolean[this.eventCount];
		for (int idx = 0; idx < this.eventCount; ++idx) {
			this.eventDone[idx] = false;
			byte conditionCount = dataIn.readByte();
			this.eventConditions[idx] = new byte[conditionCount][];
			for (int idy = 0; idy < conditionCount; idy++) {
				byte conditionType = dataIn.readByte();
				// Argument counts per condition type: 1, 2, 3, 4 and 7 take one byte, 6 and 8 take
				// two, 5 takes three.
				switch (conditionType) {
				case 1:
				case 2:
				case 3:
				case 4:
				case 7:
					this.eventConditions[idx][idy] = new byte[2];
					this.eventConditions[idx][idy][0] = conditionType;
					this.eventConditions[idx][idy][1] = dataIn.readByte();
					break;
				case 5: // 属性范围
					this.eventConditions[idx][idy] = new byte[4];
					this.eventConditions[idx][idy][0] = conditionType;
					this.eventConditions[idx][idy][1] = dataIn.readByte();
					this.eventConditions[idx][idy][2] = dataIn.readByte();
					this.eventConditions[idx][idy][3] = dataIn.readByte();
					break;
				case 6:
				case 8:
					this.eventConditions[idx][idy] = new byte[3];
					this.eventConditions[idx][idy][0] = conditionType;
					this.eventConditions[idx][idy][1] = dataIn.readByte();
					this.eventConditions[idx][idy][2] = dataIn.readByte();
					break;
				}
			}
			byte effectCount = dataIn.readByte();
			this.eventEffects[idx] = new byte[effectCount][];
			for (int idy = 0; idy < effectCount; idy++) {
				byte effectType = dataIn.readByte();
				// Effect types 1, 3, 5, 6 and 7 take one argument byte, 2 and 4 take two, and 8
				// none.
				switch (effectType) {
				case 5:
				case 6:
				case 7:
				case 1:
				case 3:
					this.eventEffects[idx][idy] = new byte[2];
					this.eventEffects[idx][idy][0] = effectType;
					this.eventEffects[idx][idy][1] = dataIn.readByte();
					break;
				case 2:
				case 4:
					this.eventEffects[idx][idy] = new byte[3];
					this.eventEffects[idx][idy][0] = effectType;
					this.eventEffects[idx][idy][1] = dataIn.readByte();
					this.eventEffects[idx][idy][2] = dataIn.readByte();
					break;
				case 8:
					this.eventEffects[idx][idy] = new byte[1];
					this.eventEffects[idx][idy][0] = effectType;
					break;
				}
			}
		}
		// Each item record is six bytes: type, effect id, kind, flag and a two-byte price; the
		// first three are stored with a fixed offset added, which is subtracted here.
		this.itemCount = dataIn.readByte();
		this.itemTypes = new byte[this.itemCount];
		this.itemEffectIds = new byte[this.itemCount];
		this.itemKinds = new byte[this.itemCount];
		this.itemFlags = new byte[this.itemCount];
		this.itemPrices = new int[this.itemCount];
		for (int idx = 0; idx < this.itemCount; ++idx) {
			this.itemTypes[idx] = (byte) (dataIn.readByte() - 1);
			this.itemEffectIds[idx] = (byte) (dataIn.readByte() - 38);
			this.itemKinds[idx] = (byte) (dataIn.readByte() - 74);
			this.itemFlags[idx] = dataIn.readByte();
			byte temp = dataIn.readByte();
			// The price is little-endian: low byte unsigned, high byte times 256, so bytes 0xF4
			// 0x01 give 244 + 256 = 500.
			this.itemPrices[idx] = (temp & 0xff)
					+ dataIn.readByte() * 256;
		}
		int byteSize = 1024;
		byte[] byteBuffer = new byte[byteSize];
		int dataSize = 0;
		int bytesRead;
		// DataInputStream reads only what it is asked for, so the raw stream is positioned right
		// after the item table; the rest goes into a buffer that grows by 1024 bytes each time it
		// fills, so 2500 bytes end in a 3072-byte buffer.
		while ((bytesRead = inputStream.read(byteBuffer, dataSize, byteBuffer.length
				- dataSize)) != -1) {	// 读出剩余的剧本文字
			dataSize += bytesRead;
			if (dataSize == byteBuffer.length) {
				byte[] tempBuffer = new byte[byteBuffer.length + byteSize];
				System.arraycopy(byteBuffer, 0, tempBuffer, 0, dataSize);
				byteBuffer = tempBuffer;
			}
		}
		// Closing dataIn also closes the resource stream it wraps.
		dataIn.close();
		byte[] tempBuffer = new byte[dataSize];
		System.arraycopy(byteBuffer, 0, tempBuffer, 0, dataSize);
		// 文字为双字节大端编码，以'|'分隔
		this.textChars = new char[tempBuffer.length / 2];
		short[] textSeparators = new short[tempBuffer.length / 2];
		int separatorCount = 0;
		for (int idx = 0; idx < tempBuffer.length; idx += 2) {
			// Text is two bytes per character, high byte first. The high byte is signed, but the
			// cast to char wraps modulo 65536, so bytes 0x9F and 0x00 give -24832, which becomes
			// 0x9F00.
			this.textChars[idx / 2] = (char) (tempBuffer[idx] * 0x100
					+ (tempBuffer[idx + 1] & 0xff));
			// The position of every '|' is collected; text entries lie between consecutive
			// separators.
			if (this.textChars[idx / 2] == '|') {
				textSeparators[separatorCount] = (short) (idx / 2);
				++separatorCount;
			}
		}
		short[] finalSeparators = new short[separatorCount];
		System.arraycopy(textSeparators, 0, finalSeparators, 0, separatorCount);
		textSeparators = null;
		System.gc();
		// 第一个分隔符之前是文字条数
		short textEntryCount = (short) Integer.parseInt(new String(
				this.textChars, 0, finalSeparators[0]));
		// The characters before the first '|' are the decimal entry count. For "3|ab|c|def" the
		// separators are at 1, 4 and 6, giving entries at offset 2 length 2, offset 5 length 1,
		// and the last at offset 7 length 3.
		this.textOffsets = new short[textEntryCount];
		this.textLengths = new short[textEntryCount];
		for (int idx = 0; idx < finalSeparators.length - 1; ++idx) {
			this.textOffsets[idx] = (short) (finalSeparators[idx] + 1);
			this.textLengths[idx] = (short) (finalSeparators[idx + 1]
					- finalSeparators[idx] - 1);
		}
		// The last entry has no closing separator and runs to the final character.
		this.textOffsets[textEntryCount - 1] = (short) (finalSeparators[finalSeparators.length - 1] + 1);
		this.textLengths[textEntryCount - 1] = (short) (this.textChars.length
				- finalSeparators[finalSeparators.length - 1] - 1);
		tempBuffer = null;
		System.out.println("endloadfile");
	}

	/**
	 * 检查条件是否满足
	 * 
	 * @param eventIndex
	 * @return
	 */
	private boolean checkEventConditions(int eventIndex) {
		// All conditions must hold; the first failing one returns false, and an event with no
		// conditions always passes.
		for (int idx = 0; idx < this.eventConditions[eventIndex].length; idx++) {
			switch (this.eventConditions[eventIndex][idx][0]) {
			case 1: // 所在画面
				// Type 1 stores the screen value plus one, so 3 means home.
				if (this.screen != this.eventConditions[eventIndex][idx][1] - 1) {
					return false;
				}
				break;
			case 2: // 指定天数，触发后不再重复
				if (this.dayCount != this.eventConditions[eventIndex][idx][1]) {
					return false;
				}
				// Marks the event done as soon as the day matches, before later conditions are
				// checked, so a day-specific event is spent that day even if another condition
				// then fails.
				this.eventDone[eventIndex] = true;
				break;
			case 3: // 出门菜单中选择的目的地
				// Type 3 matches only in the outing menu (subScreen 1) and uses its own
				// destination codes: cursor 0 school is 2, 1 cafe is 4, 2 home is 1, 3 store is 5.
				if (!(this.subScreen == 1
						&& this.eventConditions[eventIndex][idx][1] != 3
						&& (((this.cursor == 0) && (this.eventConditions[eventIndex][idx][1] == 2))
							|| ((this.cursor == 1) && (this.eventConditions[eventIndex][idx][1] == 4))
							|| ((this.cursor == 2) && (this.eventConditions[eventIndex][idx][1] == 1))
							|| ((this.cursor == 3) && (this.eventConditions[eventIndex][idx][1] == 5))))) {
					return false;
				}
				break;
			case 4: // 在家里使用某类物品后
				// Type 4 matches on the home inventory page after a consumable of the given item
				// type was used.
				if ((this.subScreen != 4) || (this.screen != SCREEN_HOME)
						|| (this.lastItemType != this.eventConditions[eventIndex][idx][1])) {
					return false;
				}
				break;
			case 5: // 属性条件
				// Attribute code is 1-based into attributes. The range [min, max] is inclusive and
				// compared as signed bytes.
				if ((this.gameData.attributes[this.eventConditions[eventIndex][idx][1] - 1] < this.eventConditions[eventIndex][idx][2])
						|| (this.gameData.attributes[this.eventConditions[eventIndex][idx][1] - 1] > this.eventConditions[eventIndex][idx][3])) {
					return false;
				}
				break;
			case 6: // 天数范围
				// Type 6 is an inclusive day range; with 5 and 9, days 5 through 9 pass.
				if ((this.dayCount < this.eventConditions[eventIndex][idx][1])
						|| (this.dayCount > this.eventConditions[eventIndex][idx][2])) {
					return false;
				}
				break;
			case 7: // 在场景中选择的动作
				// Type 7 action codes per screen: at home cursor 0..4 match 1, 8, 2, 7, 9 and the
				// save button never matches; other screens use their own codes, and on any screen
				// not listed the condition passes.
				if (this.screen == SCREEN_HOME) {
					if (!((this.cursor == 0) && (this.eventConditions[eventIndex][idx][1] == 1))
							&& !((this.cursor == 1) && (this.eventConditions[eventIndex][idx][1] == 8))
							&& !((this.cursor == 2) && (this.eventConditions[eventIndex][idx][1] == 2))
							&& !((this.cursor == 3) && (this.eventConditions[eventIndex][idx][1] == 7))
							&& !((this.cursor == 4) && (this.eventConditions[eventIndex][idx][1] == 9))) {
						return false;
					}
				} else if (this.screen == SCREEN_SCHOOL) {
					if (!((this.cursor == 0) && (this.eventConditions[eventIndex][idx][1] == 1))
							&& !((this.cursor == 1) && (this.eventConditions[eventIndex][idx][1] == 3))
							&& !((this.cursor == 2) && (this.eventConditions[eventIndex][idx][1] == 4))
							&& !((this.cursor == 3) && (this.eventConditions[eventIndex][idx][1] == 5))) {
						return false;
					}
				} else if (this.screen == SCREEN_CAFE) {
					if (!((this.cursor == 0) && (this.eventConditions[eventIndex][idx][1] == 1))
							&& !((this.cursor == 1) && (this.eventConditions[eventIndex][idx][1] == 6))
							&& !((this.cursor == 2) && (this.eventConditions[eventIndex][idx][1] == 5))) {
						return false;
					}
				} else if (this.screen == SCREEN_STORE) {
					if (!((this.cursor == 0) && (this.eventConditions[eventIndex][idx][1] == 1))
							&& !((this.cursor == 1) && (this.eventConditions[eventIndex][idx][1] == 6))) {
						return false;
					}
				}
				break;
			case 8: // 随机概率(0-99之间的范围)
				// Shifting out the sign bit keeps the value non-negative, so it lands in 0..99; it
				// passes when within the inclusive range, so 0 and 29 accept 30 of the 100 values.
				int randomValue = (new Random().nextInt() >>> 1) % 100;
				if ((randomValue < this.eventConditions[eventIndex][idx][1])
						|| (randomValue > this.eventConditions[eventIndex][idx][2])) {
					return false;
				}
				break;
			}
		}
		return true;
	}

	/**
	 * 执行特定事件
	 * 
	 * @param eventNum
	 */
	private void runEvent(int eventNum) {
		// Applies an event's effects in order on the game thread; inEvent keeps the run loop from
		// starting another event meanwhile.
		this.inEvent = true;
		for (int idx = 0; idx < this.eventEffects[eventNum].length; idx++) {
			switch (this.eventEffects[eventNum][idx][0]) {
			case 1: // 播放效果
				// Type 1 sets the overlay used by the following dialogues with speaker 1.
				this.effectIndex = this.eventEffects[eventNum][idx][1];
				pause(1000 / 30);
				break;
			case 2: // 改变属性
				// Type 2 with code 0 sends her to sleep at home and goes on with the next effect;
				// otherwise it changes one attribute and shows the change as a narration page.
				if (this.eventEffects[eventNum][idx][1] == 0) {
					this.changeScreen(SCREEN_HOME);
					this.subScreen = 3;
					break;
				}
				this.pendingState = this.screen;
				this.dialogActive = true;
				this.speakerIndex = 0;
				String[] attributeNames = { "体力", "魅力", "气质", "知识", "自信", "勇气",
						"艺术", "运动" };
				// Codes 1-8 raise attributes[code-1]; codes 9 and above lower attributes[code-9].
				// Example: code 10 lowers attributes[1].
				if (this.eventEffects[eventNum][idx][1] < 9) { // 属性增加
					this.gameData.attributes[this.eventEffects[eventNum][idx][1] - 1] += this.eventEffects[eventNum][idx][2];
					// Code 5 (confidence, attributes[4]) is capped at 100. Every other raised
					// attribute is capped at 200.
					if (this.eventEffects[eventNum][idx][1] == 5) { // 自信
						if (this.gameData.attributes[this.eventEffects[eventNum][idx][1] - 1] > 100) { // 自信的上限是100
							this.gameData.attributes[this.eventEffects[eventNum][idx][1] - 1] = 100;
						}
					} else if (this.gameData.attributes[this.eventEffects[eventNum][idx][1] - 1] > 200) {
						this.gameData.attributes[this.eventEffects[eventNum][idx][1] - 1] = 200;
					}
					this.dialogText = attributeNames[this.eventEffects[eventNum][idx][1] - 1]
							+ "增加"
							+ Integer
									.toString(this.eventEffects[eventNum][idx][2]);
				} else { // 属性减少
					this.gameData.attributes[this.eventEffects[eventNum][idx][1] - 9] -= this.eventEffects[eventNum][idx][2];
					if (this.gameData.attributes[this.eventEffects[eventNum][idx][1] - 9] < 0) {
						this.gameData.attributes[this.eventEffects[eventNum][idx][1] - 9] = 0;
					}
					this.dialogText = attributeNames[this.eventEffects[eventNum][idx][1] - 9]
							+ "减少"
							+ Integer
									.toString(this.eventEffects[eventNum][idx][2]);
				}
				this.changeScreen(SCREEN_DIALOGUE);
				// Blocks until drawDialogue clears dialogActive; pause keeps repainting while the
				// run loop is held here.
				while (this.dialogActive) {
					this.pause(1000 / 30);
				}
				break;
			case 3: // 弹出对话框
				this.pendingState = this.screen;
				this.dialogActive = true;
				this.speakerIndex = 0;
				// Type 3 shows script text without a speaker.
				this.dialogText = this
						.getText(this.eventEffects[eventNum][idx][1]);
				this.changeScreen(SCREEN_DIALOGUE);
				while (this.dialogActive) {
					this.pause(1000 / 30);
				}
				break;
			case 4: // 人物对话
				this.pendingState = this.screen;
				this.dialogActive = true;
				this.speakerIndex = this.eventEffects[eventNum][idx][1];
				this.dialogText = this
						.getText(this.eventEffects[eventNum][idx][2]);

				// Type 4 prefixes the text with the speaker's name for speakers 1 to 3; any other
				// index gets the fourth name.
				if (this.speakerIndex == 1) { // 晓萌
					this.dialogText = "晓萌：" + this.dialogText;
				} else if (this.speakerIndex == 2) { // 男同学
					this.dialogText = "男同学：" + this.dialogText;
				} else if (this.speakerIndex == 3) { // 女同学
					this.dialogText = "女同学：" + this.dialogText;
				} else { // 老爷爷
					this.dialogText = "老爷爷：" + this.dialogText;
				}
				this.changeScreen(SCREEN_DIALOGUE);
				while (this.dialogActive) {
					this.pause(1000 / 30);
				}
				break;
			case 5: // 添加物品
				this.pendingState = this.screen;
				// Type 5 takes a one-based item argument and puts its itemTypes value into the
				// first free slot; nothing happens when all five slots are full.
				this.addItem(itemTypes[this.eventEffects[eventNum][idx][1] - 1]);
				break;
			case 6: // 增加money
				// Type 6 adds a signed byte, so money changes by -128..127 per step.
				this.money += this.eventEffects[eventNum][idx][1];
				break;
			case 7: // 跳转到其他画面
				// Type 7 stores the screen value minus one, so 1 goes to home.
				this.changeScreen(this.eventEffects[eventNum][idx][1] + 1);
				pause(1000 / 30);
				break;
			case 8: // 游戏结束，按最高属性评出结局
				// Picks the highest of attributes[1..7]. On a tie the lower index is kept, because
				// the comparison is strict. drawResult then reads attributes[choice] and
				// valueList[choice-1].
				this.choice = 1;
				// Example: attributes[1..7] of 50, 90, 30, 90, 10, 40, 20 give choice 2, since
				// index 4 only ties.
				for (int idx2 = 2; idx2 < 8; ++idx2) {
					if (this.gameData.attributes[idx2] > this.gameData.attributes[this.choice]) {
						this.choice = idx2;
					}
				}
				this.saveGame();
				this.changeScreen(SCREEN_RESULT);
				break;
			}
		}
		this.inEvent = false;
	}

	/**
	 * Fills the first -1 slot and counts it; with all five slots taken the item is not added.
	 */
	private void addItem(int itemType) {
		int idx;
		for (idx = 0; (idx < 5) && (this.gameData.slots[idx] != -1); ++idx) {
		}
		if (idx < 5) {
			this.gameData.slots[idx] = (byte) itemType;
			++this.gameData.usedSlots;
		}
	}

	/**
	 * 重绘并暂停
	 * 
	 * @param duration
	 */
	private void pause(int duration) {
		// Forces a paint right away and then sleeps, which lets runEvent show progress while the
		// run loop is blocked in it.
		this.repaint();
		this.serviceRepaints();
		try {
			Thread.sleep(duration);
		} catch (InterruptedException exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * 游戏存档
	 */
	private void saveGame() {
		// The old store is deleted and a new one created with a single record, so loadGame can
		// read record id 1, the first id RMS gives in a new store.
		RecordStore recordStore = null;
		if (hasRecordStore("chapter")) {
			try {
				RecordStore.deleteRecordStore("chapter");
			} catch (RecordStoreException exception) {
				exception.printStackTrace();
			}
		}
		try {
			recordStore = RecordStore.openRecordStore("chapter", true);
			// Layout is 63 bytes. Money at 0-3, eight attributes big-endian at 4-35, five slots at
			// 36-55, day at 56-59, then usedSlots, wornClothes and wornAccessory.
			byte[] saveData = new byte[63];
			saveData[0] = (byte) (money >> 24);
			saveData[1] = (byte) (money >> 16);
			saveData[2] = (byte) (money >> 8);
			saveData[3] = (byte) (money);
			for (int idx = 0; idx < 8; ++idx) {
				saveData[4 + idx * 4] = (byte) (gameData.attributes[idx] >> 24);
				saveData[4 + idx * 4 + 1] = (byte) (gameData.attributes[idx] >> 16);
				saveData[4 + idx * 4 + 2] = (byte) (gameData.attributes[idx] >> 8);
				saveData[4 + idx * 4 + 3] = (byte) (gameData.attributes[idx]);
			}
			for (int idx = 0; idx < 5; ++idx) {
				// Slots are bytes and sign-extend when shifted, so -1 is written as four 0xFF
				// bytes.
				saveData[36 + idx * 4] = (byte) (gameData.slots[idx] >> 24);
				saveData[36 + idx * 4 + 1] = (byte) (gameData.slots[idx] >> 16);
				saveData[36 + idx * 4 + 2] = (byte) (gameData.slots[idx] >> 8);
				saveData[36 + idx * 4 + 3] = (byte) (gameData.slots[idx]);
			}
			saveData[56] = (byte) (dayCount >> 24);
			saveData[57] = (byte) (dayCount >> 16);
			saveData[58] = (byte) (dayCount >> 8);
			saveData[59] = (byte) (dayCount);
			saveData[60] = gameData.usedSlots;
			saveData[61] = gameData.wornClothes;
			saveData[62] = gameData.wornAccessory;
			recordStore.addRecord(saveData, 0, 63);
			recordStore.closeRecordStore();
			saveData = null;
			System.gc();
		} catch (RecordStoreException exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * 读取存档
	 */
	private void loadGame() {
		// Loads record 1 if a save exists, otherwise starts a new game.
		RecordStore recordStore;
		if (hasRecordStore("chapter")) {
			try {
				recordStore = RecordStore.openRecordStore("chapter", false);
				byte[] loadedData = recordStore.getRecord(1);
				// Big-endian reconstruction with each byte masked, so bytes 00 00 01 2C give 300.
				dayCount = ((loadedData[56] << 24) & 0xff000000)
						+ ((loadedData[57] << 16) & 0xff0000)
						+ ((loadedData[58] << 8) & 0xff00)
						+ (loadedData[59] & 0xff);
				// A saved day below 80 resumes the game; 80 or more opens the restart prompt.
				if (dayCount < 80) {
					money = ((loadedData[0] << 24) & 0xff000000)
							+ ((loadedData[1] << 16) & 0xff0000)
							+ ((loadedData[2] << 8) & 0xff00)
							+ (loadedData[3] & 0xff);
					for (int idx = 0; idx < 8; ++idx) {
						gameData.attributes[idx] = ((loadedData[4 + idx * 4] << 24) & 0xff000000)
								+ ((loadedData[4 + idx * 4 + 1] << 16) & 0xff0000)
								+ ((loadedData[4 + idx * 4 + 2] << 8) & 0xff00)
								+ (loadedData[4 + idx * 4 + 3] & 255);
					}
					for (int idx = 0; idx < 5; ++idx) {
						// Truncating to a byte turns the four saved 0xFF bytes back into -1 for an
						// empty slot.
						gameData.slots[idx] = (byte) (((loadedData[36 + idx * 4] << 24) & 0xff000000)
								+ ((loadedData[36 + idx * 4 + 1] << 16) & 0xff0000)
								+ ((loadedData[36 + idx * 4 + 2] << 8) & 0xff00)
								+ (loadedData[36 + idx * 4 + 3] & 0xff));
					}
					gameData.usedSlots = loadedData[60];
					gameData.wornClothes = loadedData[61];
					gameData.wornAccessory = loadedData[62];

					heroineImage = null;

					// The clothing layer follows the saved worn clothes, or the default when none
					// are worn.
					if (gameData.wornClothes != -1) {
						heroineImage = Image.createImage("/y"
								+ Integer.toString(itemTypes[gameData.wornClothes] + 1)
								+ ".png");
					} else {
						heroineImage = Image.createImage("/y0.png");
					}
					recordStore.closeRecordStore();
					loadedData = null;
					System.gc();
					changeScreen(SCREEN_HOME);
				} else {
					// 已经通关过一次
					recordStore.closeRecordStore();
					loadedData = null;
					System.gc();
					changeScreen(SCREEN_RESTART_PROMPT);
				}
			} catch (RecordStoreException exception) {
				exception.printStackTrace();
			} catch (IOException e) {
			}
		} else {
			// No save: the same new-game setup as the menu's first entry.
			this.heroineImage = null;
			try {
				this.heroineImage = Image.createImage("/y0.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
			this.gameData = new GameState();
			this.money = 1000;
			this.dayCount = 1;
			this.changeScreen(SCREEN_INTRO);
		}
	}

	/**
	 * 检查记录仓库是否存在
	 * 
	 * @param recordName
	 * @return
	 */
	private boolean hasRecordStore(String recordName) {
		// listRecordStores returns null when the MIDlet has no record stores, which counts as not
		// found.
		String[] result = RecordStore.listRecordStores();
		if (result != null) {
			for (int idx = 0; idx < result.length; idx++) {
				if (result[idx].equals(recordName)) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * 恢复显示时重绘并继续播放音乐
	 */
	public void showNotify() {
		// Marks the screen dirty so the next paint redraws the view behind overlays, and restarts
		// paused music with endless looping.
		this.dirty = true;
		if ((this.player != null) && (this.player.getState() != Player.STARTED)) { // 设为循环播放
			this.player.setLoopCount(-1);
			try {
				this.player.start();
			} catch (MediaException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stops music when hidden without releasing the player, so showNotify can start it again.
	 */
	public void hideNotify() {
		if (this.player != null) {
			try {
				this.player.stop();
			} catch (MediaException e) {
				e.printStackTrace();
			}
		}
	}
}
