/*
 * Drives the menu screens, built as short-array node trees in which node[i + 1] holds a node's
 * opcode and node[i + 8] a per-node parameter. handleCommand(5) prepares what the nodes later
 * show: a snapshot of the menu background, the splash image and the application's name, version
 * and vendor. updateRecord styles and labels a node by opcode, executeScript and handleSelection
 * turn a chosen node into a state change, resource load or setting toggle, and layoutNode
 * positions a container's children. The code casts this to LevelScreen, PlayField, StateStack and
 * other types, so an instance must be all of them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Menu actions: what the menu nodes run when chosen, the texts and images they show, and the
 * assets the menus load.
 */
public abstract class ScriptScreen
extends HighScores
{
	/**
	 * Snapshot of the menu background, made once in handleCommand(5) and shown by the nodes with
	 * opcodes 0, 119, 131, 135, 139, 146, 151 and 156.
	 */
	private ImageHolder backBuffer;
	/**
	 * Shown by opcode 18 nodes; handleNavigation action 3 drops it together with the image of node
	 * 63.
	 */
	private ImageHolder splashImage;
	/**
	 * Filled from the MIDlet-Version property, or "?.?.?" when it is absent; combined with the
	 * name and vendor into text 65634 for opcode 102.
	 */
	private char versionText[];
	private char vendorText[];
	private char appNameText[];
	/**
	 * Whether the catalog URL property exists; it disables the opcode 30 node and decides what
	 * selecting opcode 106 does.
	 */
	private boolean hasCatalogUrl;
	/**
	 * Parameter of the last chosen opcode 2 node; opcodes -5, 55, 57 and 58 use it to pick texts
	 * and the achieved flag.
	 */
	private int selectedSlot = 0;

	/**
	 * True only with more than one language; it enables the opcode 63 entry that builds the
	 * language picker.
	 */
	public static boolean hasMultipleProfiles()
	{
		if (LangText.getLangCount() > 1)
		{
			return true;
		}
		return false;
	}

	/**
	 * Returns true for commands 5 and 22 and false for any other; only 5 does work.
	 */
	public final boolean handleCommand(int command)
	{
		boolean flag = true;
		if (command == 5)
		{
			// The collector runs before each large allocation. The view is painted into a
			// full-screen image before clearMenuBackground(), because after the release there is nothing
			// left to paint.
			System.gc();
			Image lImage = Image.createImage(((Screen)this).width, ((Screen)this).height);
			((LevelScreen)this).getMenuBackground().paintFrame(lImage.getGraphics(), 0, -1, 0, 0);
			backBuffer = new ImageHolder(lImage);

			((LevelScreen)this).clearMenuBackground();
			System.gc();
			splashImage = new ImageHolder(ResourceLoader.loadImage("/splash.png"));
			System.gc();
			// Each property falls back to placeholder text, so the char arrays below are never
			// null.
			hasCatalogUrl = AppHolder.midlet.getAppProperty("UNITYGAMECATALOGURL") != null;
			String str = AppHolder.midlet.getAppProperty("MIDlet-Version");
			if (str == null)
			{
				str = "?.?.?";
			}
			versionText = str.toCharArray();
			str = AppHolder.midlet.getAppProperty("MIDlet-Vendor");
			if (str == null)
			{
				str = "??";
			}
			vendorText = str.toCharArray();
			str = AppHolder.midlet.getAppProperty("MIDlet-Name");
			if (str == null)
			{
				str = "??";
			}
			appNameText = str.toCharArray();
			ComponentManager.init(this, this, this, ((ScorePanel)this).getSmallFont());
		}
		else if (command != 22)
		{
			flag = false;
		}
		return flag;
	}

	public static void goBackToMainMenu()
	{
		GameClock.setMode(1);
		Cutscenes.loadMenuGraph("/MainMenuGraph.twe");
	}

	public static void restart()
	{
		Cutscenes.reset();
		LangText.unloadTable(1);
	}

	/**
	 * Locked level entries (parameter above highestUnlockedLevel) lose their label, and the titles
	 * are rebuilt.
	 */
	public final void onNodeUpdate(short node[], int i)
	{
		if (i != -1)
		{
			SpriteFields.setScrollOffset(node, i, 0);
		}
		switch (node[i + 1])
		{
			case 1: // '\001'
				if (node[i + 8] > ((PlayField)this).highestUnlockedLevel)
				{
					SpriteFields.setLabel(node, i, null, 0);
					ComponentManager.updateTitles();
				}
				break;

			default:
				break;
		}
	}

	public final void executeScript(short node[], int i)
	{
		short sh = node[i + 1];
		// Opcodes 19 and -1 go straight to state 8; 159 pops the state stack; 71 goes back, saves
		// the state and loads resource 4.
		if (sh != 19 && sh != -1)
		{
			if (sh == 159)
			{
				((StateStack)this).pop(true);
			}
			else
			if (sh == 71)
			{
				goBack();
				((PersistentCanvas)this).writeState(-1);
				ComponentManager.loadResource(4);
			}
			else
			{
				switch (sh)
				{
					case 1: // '\001'
					{
						// A level starts only when it is unlocked: with highestUnlockedLevel 4, an
						// entry with parameter 5 does nothing. On start the current and selected
						// level are both set, the tutorial is on and the state becomes 8.
						short sh1 = node[i + 8];
						if (sh1 <= ((PlayField)this).highestUnlockedLevel)
						{
							((PlayField)this).currentLevel = sh1;
							((PlayField)this).selectedLevel = ((PlayField)this).currentLevel;
							((LevelScreen)this).setTutorialEnabled(true);
							((StateStack)this).changeState(8);
						}
						return;
					}

					case 2: // '\002'
						selectedSlot = node[i + 8];
						ComponentManager.loadResource(9);
						return;

					case 8: // '\b'
						GameCanvasScreen.soundEnabled = false;
						// Both setSoundFlag channels get the same value: on only when focus is on
						// item 184.
						int j = ComponentManager.getFocusIndex();
						((AudioPlayerPool)this).setSoundFlag(j == 184, true);
						((AudioPlayerPool)this).setSoundFlag(j == 184, false);
						ComponentManager.unload();
						return;

					case 24: // '\030'
						((StateStack)this).changeState(11);
						return;

					case 25: // '\031'
					case 27: // '\033'
					{
						// Opcodes 25 and 27 load resource 20 when the text buffer holds
						// characters, and resource 21 when it is empty.
						boolean flag = ((LevelScreen)this).getCharBuffer().length != 0;
						if (flag)
						{
							ComponentManager.loadResource(20);
						}
						else
						{
							ComponentManager.loadResource(21);
						}
						return;
					}

					case 33: // '!'
						ComponentManager.loadResource(19);
						return;

					case 38: // '&'
						// Opcodes 38, 39 and 40 map to the random-level types 0, 1 and 2.
						selectRandomPage(0);
						return;

					case 39: // '\''
						selectRandomPage(1);
						return;

					case 40: // '('
						selectRandomPage(2);
						return;

					case 63: // '?'
					{
						// Builds the language picker: fixed nodes at 0, 32, 59, 91 and 121, then
						// one 30-slot item per language starting at l + 121. With 3 languages, l
						// is 33, the array holds 33 + 121 + 90 = 244 shorts, and the items start
						// at 154, 184 and 214. Item ids are 164 + index, which the default branch
						// maps back.
						GameClock.setMode(1);
						int k = LangText.getLangCount();
						int l = k + 30;
						short node1[] = new short[l + 121 + k * 30];
						node1[7] = -1;
						SpriteData2.init(node1, 0, 160, 3, 1, 2);
						ImageCache.init(node1, 32, 4, 0, 1);
						SpriteData2.init(node1, 59, 161, 35, 3, 2);
						SpriteData2.setChild(node1, 0, 0, 32);
						SpriteData2.setChild(node1, 0, 1, 59);
						Sprites.init(node1, 91, 3, 162, 33);
						Sprites.setLabel(node1, 91, LangText.getText(65633));
						SpriteData2.init(node1, 121, 163, 67, 2, k);
						SpriteFields.setLabel(node1, 121, LangText.getText(10), -2);
						SpriteFields.setSubLabel(node1, 121, LangText.getText(8), 10);
						SpriteData2.setChild(node1, 59, 0, 91);
						SpriteData2.setChild(node1, 59, 1, 121);
						l += 121;
						// one language entry per installed language, 30 slots each
						for (int i1 = 0; i1 < k; i1++)
						{
							int j1 = l + i1 * 30;
							Sprites.init(node1, j1, 3, i1 + 164, 11);
							Sprites.setLabel(node1, j1, LangText.getLangString(i1));
							SpriteData2.setChild(node1, 121, i1, j1);
							SpriteFields.setAction(node1, j1, -1);
						}

						ComponentManager.loadNodes(node1);
						return;
					}

					case 64: // '@'
					case 125:
					{
						((AudioPlayerPool)this).setSoundFlag(!GameCanvasScreen.musicEnabled, true);
						((PersistentCanvas)this).writeSettings(-1);
						if (sh == 125)
						{
							if (GameCanvasScreen.musicEnabled)
							{
								((AudioPlayerPool)this).startPlayer(0, 0);
							}
						}
						else
						if (GameCanvasScreen.musicEnabled)
						{
							((AudioPlayerPool)this).startPlayer(0, 0);
						}
						updateRecord(node, i);
						ComponentManager.measureNode(node, 0, ((Screen)this).width, ((Screen)this).height, ((Screen)this).height);
						return;
					}

					case 65: // 'A'
					case 126:
					{
						((AudioPlayerPool)this).setSoundFlag(!GameCanvasScreen.fxEnabled, false);
						// Read before writeSettings. Effect player 5 plays only when effects were on at
						// this point.
						boolean flag1 = GameCanvasScreen.fxEnabled;
						((PersistentCanvas)this).writeSettings(-1);
						if (flag1)
						{
							((AudioPlayerPool)this).startPlayer(5, 0);
						}
						updateRecord(node, i);
						ComponentManager.measureNode(node, 0, ((Screen)this).width, ((Screen)this).height, ((Screen)this).height);
						return;
					}

					case 66: // 'B'
					case 127:
					{
						((BaseScreen)this).vibrationOn = !((BaseScreen)this).vibrationOn;
						((PersistentCanvas)this).writeSettings(-1);
						updateRecord(node, i);
						ComponentManager.measureNode(node, 0, ((Screen)this).width, ((Screen)this).height, ((Screen)this).height);
						return;
					}

					// Resets progress after loading resource 21 and saves the cleared state.
					case 109: // 'm'
						ComponentManager.loadResource(21);
						resetProgress();
						((PersistentCanvas)this).writeState(-1);
						return;

					case 117: // 'u'
						ComponentManager.loadResource(3);
						return;

					case 123: // '{'
					{
						((StateStack)this).pop(true);
						((LevelScreen)this).startMusic();
						return;
					}

					case 133: // '\205'
						((StateStack)this).pop(false);
						((StateStack)this).changeState(7);
						((LevelScreen)this).setTutorialEnabled(false);
						return;

					case 137: // '\211'
						((StateStack)this).pop(false);
						((StateStack)this).changeState(2);
						return;

					default:
						// Language items: an id of 166 selects language 2. In state 30 this leads
						// to state 10, in state 31 to state 9; in any other state the choice is
						// ignored.
						if (ComponentManager.getState() == 30)
						{
							LangText.setLangIndex(sh - 164);
							((PersistentCanvas)this).writeSettings(-1);
							((StateStack)this).changeState(10);
							return;
						}
						if (ComponentManager.getState() == 31)
						{
							LangText.setLangIndex(sh - 164);
							((PersistentCanvas)this).writeSettings(-1);
							((StateStack)this).changeState(9);
						}
						return;
				}
			}
		} else
		{
			((StateStack)this).changeState(8);
		}
	}

	public static void animateNode(short node[], int i)
	{
		short sh = node[i + 1];
		switch (sh)
		{
			case 114: // 'r'
			{
				// With a non-empty label it shows text 10; with an empty one it clears the label
				// with flag 0. The sub-label is always text 8.
				boolean flag = Sprites.getLabel(node, i).length != 0;
				SpriteFields.setLabel(node, i, flag ? LangText.getText(10) : null, flag ? -1 : 0);
				SpriteFields.setSubLabel(node, i, LangText.getText(8), -1);
				ComponentManager.updateTitles();
				break;
			}

			case -47: // '\321'
			{
				boolean flag1 = Sprites.getLabel(node, i).length != 0;
				SpriteFields.setLabel(node, i, flag1 ? LangText.getText(10) : null, flag1 ? -1 : 0);
				SpriteFields.setSubLabel(node, i, flag1 ? LangText.getText(9) : null, flag1 ? -1 : 0);
				ComponentManager.updateTitles();
				return;
			}

			case 16: // '\020'
			{
				// Clock 0 is reset by resetClockForState. After 10 s focus moves to 16; before
				// that, node 90 is shown for the first half of each second: at 1499 ms it is
				// shown, at 1700 ms hidden.
				long l = GameClock.elapsed(0);
				if (l >= 10000L)
					ComponentManager.moveFocus(16);
				else
				{
					// blink twice per second
					SpriteFields.setEnabled(node, 90, l % 1000L < 500L);
				}
				return;
			}

			case 9: // '\t'
				return;
		}
	}

	public final void updateRecord(short node[], int i)
	{
		short sh = node[i + 1];
		// Type-3 nodes get the title font and two wide values. The text-font check below then
		// runs, so opcode 3 ends with the text font.
		if (SpriteFields.hasType(node, i, 3))
		{
			Sprites.setFont(node, i, ((ScorePanel)this).getTitleFont());
			SpriteFields.setWideValue(node, i, -1708033, 4);
			SpriteFields.setWideValue(node, i, -16777216, 2);
		}
		if (isInteractiveOpcode(sh) || isOpcode58(sh) || isTypeThree(sh))
		{
			Sprites.setFont(node, i, ((ScorePanel)this).getTextFont());
		}
		// Sprite references at offsets 24 and 23 are registered with the menu sprites and the
		// shared sprites, and the returned values replace them.
		node[i + 24] = ComponentManager.registerItem(((LevelScreen)this).getMenuSprites(), node[i + 24]);
		node[i + 23] = ComponentManager.registerItem(BaseScreen.sprites, node[i + 23]);
		switch (sh)
		{
			case 9: // '\t'
			{
				Sprites.setLabel(node, i, LangText.formatText(LangText.getText(((Engine)this).hasFullAccess() ? 65625 : 65624), null));
				return;
			}

			case 29: // '\035'
				return;

			case 1: // '\001'
			{
				// Shows the level as index + 1 through text 55, so index 0 reads "1". Locked
				// levels get a suffix character, clear flag bit 2 at offset 2 and drop labelCache.
				// Indices 45 and up are disabled whether locked or not.
				short sh5 = node[i + 8];
				char ac[][] = {
					(Integer.toString(sh5 + 1)).toCharArray()
				};
				char ac6[] = LangText.formatText(LangText.getText(55), ac);
				String s1 = new String(ac6);
				if (sh5 > ((PlayField)this).highestUnlockedLevel)
				{
					s1 = s1 + " \u2560";
					node[i + 2] &= -3;
				}
				Sprites.setLabel(node, i, s1.toCharArray());
				if (sh5 > ((PlayField)this).highestUnlockedLevel)
					((Screen)this).labelCache = null;
				if (sh5 >= 45)
					SpriteFields.setEnabled(node, i, false);
				return;
			}

			case 2: // '\002'
			{
				short sh6 = node[i + 8];
				// Achievement text 40 + index, with the suffix while not yet achieved.
				char ac7[] = LangText.getText(40 + sh6);
				String s2 = new String(ac7);
				if (!((ScorePanel)this).achieved[sh6])
					s2 = s2 + " \u2560";
				Sprites.setLabel(node, i, s2.toCharArray());
				return;
			}

			case 3: // '\003'
			{
				// High-score row: rank index + 1, the name and the score are put into text 65653.
				// In state 14 the row equal to currentRank is highlighted.
				short sh7 = node[i + 8];
				char ac8[][] = new char[3][];
				ac8[0] = (Integer.toString(sh7 + 1)).toCharArray();
				ac8[1] = super.names[sh7];
				ac8[2] = (Integer.toString(super.scores[sh7])).toCharArray();
				char ac9[] = LangText.formatText(LangText.getText(65653), ac8);
				if (ComponentManager.getState() == 14 && super.currentRank == sh7)
				{
					SpriteFields.setWideValue(node, i, -1708033, 0);
				}
				Sprites.setLabel(node, i, ac9);
				return;
			}

			case -5: // '\373'
				SpriteFields.setEnabled(node, i, !((ScorePanel)this).achieved[selectedSlot]);
				return;

			case 0: // '\0'
			case 119:
			case 131:
			case 135:
			case 139:
			case 146:
			case 151:
			case 156:
				ImageCache.setImage(node, i, backBuffer);
				return;

			case 18: // '\022'
				ImageCache.setImage(node, i, splashImage);
				return;

			case 30: // '\036'
				if (!hasCatalogUrl)
					SpriteFields.setEnabled(node, i, false);
				return;

			case 67: // 'C'
				if (((Engine)this).hasFullAccess())
					SpriteFields.setEnabled(node, i, false);
				return;

			case 58: // ':'
				Sprites.setLabel(node, i, LangText.getText(56 + selectedSlot));
				return;

			case -36: // '\334'
				SpriteFields.setEnabled(node, i, false);
				return;

			case 98: // 'b'
			case 154: // '\232'
				// Texts 1 and 37 are formatted with the character names.
				Sprites.setLabel(node, i, LangText.formatText(LangText.getText(37), GameCanvasScreen.charNames));
				return;

			case 15: // '\017'
				SpriteFields.setAction(node, i, 0);
				Sprites.setLabel(node, i, LangText.formatText(LangText.getText(1), GameCanvasScreen.charNames));
				return;

			case -1:
			case 19: // '\023'
				Sprites.setLabel(node, i, LangText.formatText(LangText.getText(1), GameCanvasScreen.charNames));
				if (((Engine)this).hasFullAccess())
				{
					// With full access, the -1 and 19 entries also get action -1.
					SpriteFields.setAction(node, i, -1);
				}
				return;

			case -48: // '\320'
			case 114: // 'r'
			{
				// The text is cleared before the label is rebuilt from getCharBuffer().
				setCharBuffer("".toCharArray());
				Sprites.setLabel(node, i, ((LevelScreen)this).getCharBuffer());
				ListComponent.reset(node, i);
				break;
			}

			case -47: // '\321'
			{
				setCharBuffer("".toCharArray());
				Sprites.setLabel(node, i, ((LevelScreen)this).getCharBuffer());
				ListComponent.reset(node, i);
				break;
			}

			case -35: // '\335'
				return;

			case 102: // 'f'
				char ac1[][] = {
					appNameText, versionText, vendorText
				};
				Sprites.setLabel(node, i, LangText.formatText(LangText.getText(65634), ac1));
				return;

			case 31: // '\037'
				return;

			case 63: // '?'
				SpriteFields.setEnabled(node, i, hasMultipleProfiles());
				return;

			case 55: // '7'
				Sprites.setLabel(node, i, LangText.getText(40 + selectedSlot));
				return;

			case 25: // '\031'
				// Opcode 25 is enabled only with an empty text buffer, and 24 and 27 only with a
				// non-empty one, which matches the resource choice in executeScript.
				SpriteFields.setEnabled(node, i, ((LevelScreen)this).getCharBuffer().length == 0);
				return;

			case 24: // '\030'
				SpriteFields.setEnabled(node, i, ((LevelScreen)this).getCharBuffer().length != 0);
				return;

			case 27: // '\033'
				SpriteFields.setEnabled(node, i, ((LevelScreen)this).getCharBuffer().length != 0);
				return;

			case 117: // 'u'
				Sprites.setLabel(node, i, LangText.getText(65630));
				return;

			case 57: // '9'
			{
				boolean flag = ((ScorePanel)this).achieved[selectedSlot];
				// A new image is made from frame 0 when the slot is achieved and frame 1 when it
				// is not, on each call.
				Image lImage = SpriteSet.createFrameImage(ScorePanel.clickSprite, flag ? 0 : 1);
				ImageCache.setImage(node, i, new ImageHolder(lImage));
				return;
			}

			case 64: // '@'
			case 125:
				// Each toggle pair picks its on or off text (21/22, 23/24, 25/26) from the current
				// flag, so a refresh after a toggle shows the new value.
				Sprites.setLabel(node, i, LangText.getText(GameCanvasScreen.musicEnabled ? 21 : 22));
				return;

			case 65: // 'A'
			case 126:
				Sprites.setLabel(node, i, LangText.getText(GameCanvasScreen.fxEnabled ? 23 : 24));
				return;

			case 66: // 'B'
			case 127:
				Sprites.setLabel(node, i, LangText.getText(((BaseScreen)this).vibrationOn ? 25 : 26));
				return;

			case 159: // '\237'
				Sprites.setLabel(node, i, LangText.formatText(LangText.getText(1), GameCanvasScreen.charNames));
				return;

			default:
				return;
		}
	}

	public static void resetClockForState(int code)
	{
		// Codes 1 and 3 restart clock 0, which opcode 16 in animateNode times against.
		if (code == 1 || code == 3)
		{
			GameClock.reset(0);
		}
	}

	public final void handleNavigation(int action, short node[])
	{
		boolean flag = action != 0;
		switch (action)
		{
			case 3: // '\003'
				// Action 3 releases the splash image and the image of node 63.
				if (flag)
				{
					splashImage = null;
					ImageCache.setImage(node, 63, null);
				} else
				{
					return;
				}
				break;
			case 1: // '\001'
				if (!flag)
				{
					return;
				}
				// The result of writeSettings chooses between resource 3 and resource 22.
				if (((PersistentCanvas)this).writeSettings(-1))
					ComponentManager.loadResource(3);
				else
					ComponentManager.loadResource(22);
				break;
			default:
				return;
			case -25:
			case -26:
				((AudioPlayerPool)this).startPlayer(0, 0);
				break;
		}
	}

	protected static void showMainMenu()
	{
		ComponentManager.loadResource(3);
	}

	/**
	 * Every path sets a target and ends in ComponentManager.setFocus. For action 1 the target is
	 * 184 or 214, depending on hasFullAccess().
	 */
	public final void queueAction(int i, short node[])
	{
		int j;
		switch (i)
		{
			case 1:
				j = ((Engine)this).hasFullAccess() ? 184 : 214;
				break;
			case 3:
				j = 90;
				break;
			case -6:
				// Focuses the node that findNode returns for selectedLevel - 1 and turns quick
				// play off.
				j = SpriteFields.findNode(node, -1, ((PlayField)this).selectedLevel - 1, 1, 3);
				((LevelScreen)this).setQuickPlay(false);
				break;
			case 4:
				j = SpriteFields.findFirstFocusable(node);
				if (((Engine)this).hasFullAccess())
				{
					((AudioPlayerPool)this).startPlayer(0, 0);
				}
				break;
			default:
				j = SpriteFields.findFirstFocusable(node);
				break;
		}
		ComponentManager.setFocus(j);
	}

	public final void handleSelection(short node[], int i, char ac[])
	{
		int j;
		j = node[i + 1];
		// Mirrors executeScript for opcodes 122, 109, 137, 133, 2 and 1. Opcode 133 here also
		// turns randomization off when the play field mode is 6.
		if (j == 23)
		{
			return;
		}
		if (j == 122)
		{
			((StateStack)this).pop(true);
			((LevelScreen)this).startMusic();
			return;
		}

		if (j == 73)
		{
			((PersistentCanvas)this).writeSettings(-1);
			((PersistentCanvas)this).writeState(-1);
			// Settings and state are saved before the catalog URL opens and the thread stops.
			AppHolder.openUrl(AppHolder.midlet.getAppProperty("UNITYGAMECATALOGURL"));
			((GameThread)this).stop();
		}
		else
		{
			if (j == 12)
			{
				ComponentManager.moveFocus(16);
				return;
			}

			if (j == 16 || j == 117 || j == 8)
			{
				((GameThread)this).stop();
				return;
			}

			if (j == 106)
			{
				// With a catalog URL, the first selection sets catalogEnabled; without one, the
				// thread stops.
				if (hasCatalogUrl)
				{
					if (!ComponentManager.catalogEnabled)
					{
						ComponentManager.catalogEnabled = true;
					} else
					{
						System.out.println("inhere");
					}
				} else
				{
					((GameThread)this).stop();
				}
				return;
			}

			if (j == 71)
			{
				goBack();
			}
			else
			{
				if (j == -41)
				{
					ComponentManager.loadResource(10);
					return;
				}
				if (j == 109)
				{
					ComponentManager.loadResource(21);
					resetProgress();
					((PersistentCanvas)this).writeState(-1);
					return;
				}

				if (j == 137)
				{
					((StateStack)this).pop(false);
					((StateStack)this).changeState(2);
					return;
				}
				if (j == 133)
				{
					if (((PlayField)this).getMode() == 6)
					{
						((PlayField)this).setRandomized(false);
					}
					((StateStack)this).pop(false);
					((StateStack)this).changeState(7);
					((LevelScreen)this).setTutorialEnabled(false);
					return;
				}

				if (j == 2)
				{
					selectedSlot = node[i + 8];
					ComponentManager.loadResource(9);
					return;
				}
				if (j == 1)
				{
					short sh1 = node[i + 8];
					if (sh1 <= ((PlayField)this).highestUnlockedLevel)
					{
						((PlayField)this).currentLevel = sh1;
						((PlayField)this).selectedLevel = ((PlayField)this).currentLevel;
						((LevelScreen)this).setTutorialEnabled(true);
						((StateStack)this).changeState(8);
					}
					return;
				}

				if (j != 114)
				{
					return;
				}
				// This compares array references, not characters. When ac is the same array as
				// text 10, the buffer takes this node's label and the state becomes 11; otherwise
				// resource 4 loads below.
				if (ac == LangText.getText(10))
				{
					setCharBuffer(Sprites.getLabel(node, i));
					((StateStack)this).changeState(11);
					return;
				}
			}
		}
		// Reached by opcode 73, by 71 after goBack, and by 114 when the reference check fails.
		ComponentManager.loadResource(4);
	}

	private void selectRandomPage(int type)
	{
		((LevelScreen)this).setQuickPlay(true);
		int j = 0;
		// Collects the unlocked levels whose level data field 2 equals type. With
		// highestUnlockedLevel 4 and types 0,1,0,2,0, type 0 gives {0, 2, 4}, and randomIndex(3)
		// picks one.
		int ai[] = new int[((PlayField)this).highestUnlockedLevel + 1];
		switch (type)
		{
			default:
				break;

			case 2: // '\002'
				for (int i = 0; i <= ((PlayField)this).highestUnlockedLevel; i++)
				{
					if (BaseCanvas.getLevelData(i, 2) == 2)
						ai[j++] = i;
				}

				break;

			case 0: // '\0'
				for (int j1 = 0; j1 <= ((PlayField)this).highestUnlockedLevel; j1++)
				{
					if (BaseCanvas.getLevelData(j1, 2) == 0)
						ai[j++] = j1;
				}

				break;

			case 1: // '\001'
				for (int k1 = 0; k1 <= ((PlayField)this).highestUnlockedLevel; k1++)
				{
					if (BaseCanvas.getLevelData(k1, 2) == 1)
						ai[j++] = k1;
				}

				break;
		}
		if (j > 0)
		{
			((PlayField)this).currentLevel = ai[PlayField.randomIndex(j)];
			((StateStack)this).changeState(8);
		} else
		{
			// When no level matches, type 2 loads resource 7 and type 1 loads resource 6; type 0
			// loads nothing.
			if (type == 2)
			{
				ComponentManager.loadResource(7);
			}
			else
			{
				if (type == 1)
				{
					ComponentManager.loadResource(6);
					return;
				}

			}
		}
	}

	protected abstract void setCharBuffer(char ac[]);

	protected abstract void goBack();

	protected abstract void resetProgress();

	public static boolean isInteractiveOpcode(int code)
	{
		// True for the thirteen listed opcodes; updateRecord gives these the text font.
		if (code != 98 && code != 102 && code != 94 && code != -42 && code != 149 && code != -122 && code != 154 && code != 106
				&& code != 109 && code != 71 && code != 75 && code != 133 && code != 137)
		{
			return false;
		}
		return true;
	}

	public static boolean isOpcode79(int code)
	{
		if (code == 79)
		{
			return true;
		}
		return false;
	}

	public static boolean isTypeThree(int code)
	{
		if (code != 3)
		{
			return false;
		}
		return true;
	}

	public static boolean isOpcode56(int code)
	{
		if (code == 56)
		{
			return true;
		}
		return false;
	}

	public static boolean isOpcode58(int code)
	{
		if (code == 58)
		{
			return true;
		}
		return false;
	}

	public static boolean isSelectableOpcode(int code)
	{
		// True for the ten listed opcodes.
		if (code != 23 && code != 52 && code != 62 && code != 87 && code != 37 && code != 113 && code != -9 && code != 122 && code != 142
				&& code != 163)
		{
			return false;
		}
		return true;
	}

	/**
	 * Container layout for width j and a height from k to l. node[i + 25] picks it: 1 layers (each
	 * child centred on the whole area, children with flag 0x20 above the soft-key labels, which
	 * ComponentManager draws a bar higher than the bar it keeps free), 2 a
	 * list from the top, 3 a list centred in the height. Panels (opcodes 56 and 79) keep their
	 * border free. A scrolling container (flag 16) starts with the window of the children that fit.
	 */
	public final int layoutNode(short node[], int i, int j, int k, int l)
	{
		int count = node[i + 26];
		// Panel padding is the width of frame 6 plus 2, e.g. 8 for a 6-pixel frame.
		int pad = isOpcode56(node[i + 1]) || isOpcode79(node[i + 1]) ? BaseScreen.sprites.getFrameWidth(6) + 2 : 0;
		int bar = ((ScorePanel)this).getSmallFont().getHeight();
		int y = pad;
		Cutscenes.relabel(node, i);
		for (int c = 0; c < count; c++)
		{
			int child = SpriteData2.getChild(node, i, c);
			Cutscenes.relabel(node, child);
			if (node[i + 25] == 1)
			{
				int h = ComponentManager.measureNode(node, child, j, 0, l - ((node[child + 2] & 0x20) != 0 ? bar : 0));
				node[child + 3] = 0;
				// For a layered child of height 50 in l = 200 with a 12-pixel bar and flag 0x20, y
				// is (200 - 24 - 50) / 2 = 63, with a floor of 0.
				node[child + 4] = (short)Math.max(0, (l - ((node[child + 2] & 0x20) != 0 ? 2 * bar : 0) - h) / 2);
			}
			else
			{
				int h = ComponentManager.measureNode(node, child, j - 2 * pad, 0, l - y - pad);
				node[child + 3] = (short)pad;
				node[child + 4] = (short)y;
				// Disabled children still get a position, but they take no space.
				if (SpriteFields.isEnabled(node, child))
					y += h;
			}
		}
		// Lists use the content height y + pad, held between k and l. With k = 40, l = 200, y =
		// 120 and pad 8, the height is 128.
		int height = node[i + 25] == 1 ? l : Math.max(k, Math.min(y + pad, l));
		// Centring matters only when the height was raised to k: with k = 160 and content 128,
		// each child moves down 16.
		for (int c = 0; node[i + 25] == 3 && c < count; c++)
			node[SpriteData2.getChild(node, i, c) + 4] += (height - y - pad) / 2;
		if (SpriteFields.isScrollable(node, i) && count > 0)
		{
			int top = node[SpriteData2.getChild(node, i, 0) + 4];
			int shown = 0;
			int span = 0;
			for (; shown < count; shown++)
			{
				int child = SpriteData2.getChild(node, i, shown);
				// A child fits while its y plus the value at offset 6, measured from the first
				// child's y, stays within height. The visible count is at least 1, and the span of
				// the fitting children goes to offset 29.
				if (node[child + 4] + node[child + 6] - top > height)
					break;
				span = node[child + 4] + node[child + 6] - top;
			}
			SpriteFields.setScrollOffset(node, i, 0);
			SpriteFields.setVisibleCount(node, i, Math.max(1, shown));
			SpriteFields.setTotalCount(node, i, count);
			node[i + 29] = (short)span;
		}
		SpriteFields.setSize(node, i, j, height);
		return height;
	}

	public abstract void paintScrollBar(short node[], int i, Graphics g);

	public abstract void paintProgress(short node[], int i, Graphics g, int j, int k, int l, boolean flag);
}
